/*
 * String helpers: a null-or-empty check and splitting on a literal separator that keeps empty
 * parts.
 */
package org.zenritec.sdk.toolkit.util.lang;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class StrUtil {

    private StrUtil() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static List<String> split(String str, char separator) {
        // Quoting makes the separator literal, and limit -1 keeps trailing empties: "a,," split on
        // ',' gives a and two empty strings, in a fixed-size list.
        return Arrays.asList(str.split(Pattern.quote(String.valueOf(separator)), -1));
    }

    /**
     * 分割字符串, 并去除每部分首尾的空白
     */
    public static List<String> splitTrim(String str, String separator) {
        // Same splitting rules, then each part is trimmed: " a | b " on "|" gives a and b.
        return Arrays.stream(str.split(Pattern.quote(separator), -1)).map(String::trim)
            .collect(Collectors.toList());
    }

}
