// Stand-in for the Umeng share SDK: its checked exception.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
