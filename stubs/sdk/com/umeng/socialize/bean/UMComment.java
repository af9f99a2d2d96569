// Stand-in for the Umeng share SDK: UMComment (a type the share service names).
package com.umeng.socialize.bean;

public class UMComment {
}
