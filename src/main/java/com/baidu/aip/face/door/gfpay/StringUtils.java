/*
 * Emptiness checks that accept null; isEmptyTrim also counts text of only whitespace as empty.
 */
package com.baidu.aip.face.door.gfpay;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmptyTrim(String str) {
        return str == null || str.trim().length() == 0;
    }
}
