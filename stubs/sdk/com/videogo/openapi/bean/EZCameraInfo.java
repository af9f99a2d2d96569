// Stand-in for the EZVIZ SDK: one camera (channel) of a device.
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EZCameraInfo implements Parcelable {
    private String cameraName, deviceSerial;
    private int cameraNo, videoLevel, isShared;

    public EZCameraInfo() {
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setCameraNo(int cameraNo) {
        this.cameraNo = cameraNo;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public String getCameraName() {
        return cameraName;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setVideoLevel(int videoLevel) {
        this.videoLevel = videoLevel;
    }

    public void setIsShared(int isShared) {
        this.isShared = isShared;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the five fields kept here go into the parcel, and createFromParcel must read them back
     * in this same order; the EZVIZ class carries more camera fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cameraName);
        dest.writeString(deviceSerial);
        dest.writeInt(cameraNo);
        dest.writeInt(videoLevel);
        dest.writeInt(isShared);
    }

    public static final Creator<EZCameraInfo> CREATOR = new Creator<EZCameraInfo>() {
        public EZCameraInfo createFromParcel(Parcel in) {
            EZCameraInfo c = new EZCameraInfo();
            c.cameraName = in.readString();
            c.deviceSerial = in.readString();
            c.cameraNo = in.readInt();
            c.videoLevel = in.readInt();
            c.isShared = in.readInt();
            return c;
        }

        public EZCameraInfo[] newArray(int size) {
            return new EZCameraInfo[size];
        }
    };
}
