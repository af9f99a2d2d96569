/*
 * A Parcelable with no state: writeToParcel writes nothing and CREATOR returns a new empty
 * instance without reading the Parcel, so it crosses intents as a bare marker.
 */
package com.norvonix.primary.notice;

import android.os.Parcel;
import android.os.Parcelable;

/** A pushed notice handed on as the Parcelable extra "notice". */
public class PushNoticeInfo implements Parcelable {
    public static final Creator<PushNoticeInfo> CREATOR = new Creator<PushNoticeInfo>() {
        @Override
        public PushNoticeInfo createFromParcel(Parcel in) { return new PushNoticeInfo(); }

        @Override
        public PushNoticeInfo[] newArray(int size) { return new PushNoticeInfo[size]; }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { }
}
