// Stand-in for the Umeng share SDK: a platform login/share handler (no platform app is reached in-process).
package com.umeng.socialize.sso;

public class UMSsoHandler {
    public boolean added;

    public void addToSocialSDK() {
        added = true;
    }
}
