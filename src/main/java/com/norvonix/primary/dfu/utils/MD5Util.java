package com.norvonix.primary.dfu.utils;

import com.norvonix.primary.common.util.Util;

public class MD5Util {
    /** Lower-case hex MD5 of the bytes (Util.getMD5Str); "" for no bytes read. */
    public static String MD5(byte[] data) {
        return data == null ? "" : Util.getMD5Str(data);
    }
}
