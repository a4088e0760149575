package org.zenritec.sdk.toolkit.util.lang;

import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class StrUtil {

    private StrUtil() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static List<String> split(String str, char separator) {
        return split(str, String.valueOf(separator), UnaryOperator.identity());
    }

    /**
     * 分割字符串, 并去除每部分首尾的空白
     */
    public static List<String> splitTrim(String str, String separator) {
        return split(str, separator, String::trim);
    }

    private static List<String> split(String str, String separator, UnaryOperator<String> mapper) {
        return Arrays.stream(str.split(Pattern.quote(separator), -1)).map(mapper)
            .collect(Collectors.toList());
    }

}
