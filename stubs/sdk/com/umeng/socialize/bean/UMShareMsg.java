// Stand-in for the Umeng share SDK: UMShareMsg (a type the share service names).
package com.umeng.socialize.bean;

public class UMShareMsg {
}
