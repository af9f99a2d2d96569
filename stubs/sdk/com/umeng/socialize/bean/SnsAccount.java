// Stand-in for the Umeng share SDK: SnsAccount (a type the share service names).
package com.umeng.socialize.bean;

public class SnsAccount {
}
