/*
 * Both methods return the same 32-character lower-case hex MD5 of the string's UTF-8 bytes.
 */
package com.norvonix.primary.common.util;

/** MD5：与 Util.getMD5Str 相同的小写十六进制摘要 */
public class MD5Utils {
    /** 密码摘要（与登录时的摘要一致） */
    public static String compile(String s) {
        return Util.getMD5Str(s);
    }

    /** 签名摘要 */
    public static String md5(String s) {
        return Util.getMD5Str(s);
    }
}
