/*
 * Gives wall-clock milliseconds since the epoch, straight from System.currentTimeMillis.
 */
package org.zenritec.sdk.toolkit.util;

public final class SystemClock {

    private SystemClock() {
    }

    public static long nowTimeMillis() {
        return System.currentTimeMillis();
    }

}
