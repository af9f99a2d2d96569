/*
 * Permission name strings, nested as permission inside Manifest; one is app-specific and one is a
 * platform permission.
 */
package com.norvonix.primary;

/**
 * 自定义一些权限
 * 
 */
public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.norvonix.primary.permission.MIPUSH_RECEIVE";
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }

}
