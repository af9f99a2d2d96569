// Stand-in for the Tencent IM SDK: told when the login is taken over or the user sig expires.
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
