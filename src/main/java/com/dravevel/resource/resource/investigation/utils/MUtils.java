/*
 * Treats null, blank text, or the literal text "null" as empty.
 */
package com.dravevel.resource.resource.investigation.utils;

public class MUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }
}
