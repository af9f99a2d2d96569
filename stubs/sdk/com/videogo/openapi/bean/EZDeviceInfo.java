// Stand-in for the EZVIZ SDK: a device and its cameras.
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the camera list, while the EZVIZ class also carries the device's serial, name and
 * status.
 */
public class EZDeviceInfo implements Parcelable {
    private final List<EZCameraInfo> cameras = new ArrayList<EZCameraInfo>();

    public EZDeviceInfo(List<EZCameraInfo> cameras) {
        this.cameras.addAll(cameras);
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameras;
    }

    public int getCameraNum() {
        return cameras.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(cameras);
    }

    public static final Creator<EZDeviceInfo> CREATOR = new Creator<EZDeviceInfo>() {
        public EZDeviceInfo createFromParcel(Parcel in) {
            return new EZDeviceInfo(in.createTypedArrayList(EZCameraInfo.CREATOR));
        }

        public EZDeviceInfo[] newArray(int size) {
            return new EZDeviceInfo[size];
        }
    };
}
