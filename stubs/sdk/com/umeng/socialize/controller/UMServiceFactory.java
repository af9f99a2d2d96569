// Stand-in for the Umeng share SDK: hands out one in-memory share service per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
    private static final Map<String, MemorySocialService> SERVICES = new HashMap<String, MemorySocialService>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        MemorySocialService s = SERVICES.get(descriptor);
        if (s == null) SERVICES.put(descriptor, s = new MemorySocialService());
        return s;
    }
}
