// Stand-in for the EZVIZ SDK: its checked exception.
package com.videogo.exception;

public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }
}
