// Stand-in for the Umeng share SDK: ShareType (a type the share service names).
package com.umeng.socialize.bean;

public class ShareType {
}
