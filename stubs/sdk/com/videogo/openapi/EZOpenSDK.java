// Stand-in for the EZVIZ SDK: device cloud answering from the serial alone (one camera, channel 1); needs an access token.
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.Collections;

public class EZOpenSDK {
    private static final EZOpenSDK INSTANCE = new EZOpenSDK();
    private String accessToken;

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public static void enableP2P(boolean enable) {
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Built locally as one camera on channel 1, named after the serial, while the EZVIZ SDK
     * fetches the device's real cameras from its cloud.
     */
    public EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        if (accessToken == null || accessToken.isEmpty()) throw new BaseException("no access token");
        if (deviceSerial == null || deviceSerial.isEmpty()) throw new BaseException("device serial is empty");
        EZCameraInfo camera = new EZCameraInfo();
        camera.setCameraName(deviceSerial);
        camera.setDeviceSerial(deviceSerial);
        camera.setCameraNo(1);
        return new EZDeviceInfo(Collections.singletonList(camera));
    }
}
