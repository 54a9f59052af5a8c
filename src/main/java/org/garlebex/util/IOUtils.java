package org.garlebex.util;

public class IOUtils {
    /**
     * True for null and for the empty string, as TextUtils.isEmpty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
