// Stand-in for the Umeng share SDK: UMToken (a type the share service names).
package com.umeng.socialize.bean;

public class UMToken {
}
