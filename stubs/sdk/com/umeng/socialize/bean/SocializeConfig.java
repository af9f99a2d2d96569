// Stand-in for the Umeng share SDK: share configuration (platforms offered, SSO handlers).
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {
    public final List<UMSsoHandler> handlers = new ArrayList<UMSsoHandler>();
    public SHARE_MEDIA[] platforms = SHARE_MEDIA.values();

    public void setSsoHandler(UMSsoHandler handler) {
        handlers.add(handler);
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
    }
}
