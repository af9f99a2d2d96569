// Stand-in for the Umeng share SDK: SocializeEntity (a type the share service names).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
