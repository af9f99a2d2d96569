/*
 * Static holders for screen metrics and the server session cookie; the cookie starts as null.
 */
package com.norvonix.primary;

public class AppConfig {

    // 手机参数
    public static float density;
    public static int screenWidth;
    public static int screenHeight;

    // cookie会话标识
    // 首页初始化App之后应该获取到服务器返回的cookie
    public static String cookie = null;
}
