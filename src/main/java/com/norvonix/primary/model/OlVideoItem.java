/*
 * Models one video camera channel. parseOlVideoItem fills it from a server JSON object,
 * setDeviceInfo may later attach an EZDeviceInfo, and getCameraInfo turns the two into an
 * EZCameraInfo. Identity rests on the serial number plus the channel, and equals and hashCode
 * agree on those two fields only. The Parcel write and the Parcel constructor handle the same
 * thirteen values in the same order, which lets the item pass between Android components.
 */
package com.norvonix.primary.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.List;

import org.json.JSONObject;

public class OlVideoItem implements Parcelable {

	private String videoId;
	private String videoName;
	private String videoLoc;
	private String config;
	private String log_account;
	private String log_pwd;
	private String hkToken;
    private String hkSerialNum;
    /**
     * Null until setDeviceInfo is called; while it is null, getCameraInfo falls back to a camera
     * it builds itself.
     */
    private EZDeviceInfo deviceInfo;
    /**
     * Camera number within the device; getCameraInfo matches it against EZCameraInfo.getCameraNo.
     */
    private int channelId;
    private String groupName;
    private boolean intercom;
    private boolean playback;
    
    public String getGroupName() {
		return groupName;
	}
    
    /**
     * Overwrites every field except deviceInfo. optString gives an empty string for a missing key,
     * optBoolean gives false and channel_no defaults to 1, so a sparse object still yields a
     * usable item.
     */
    public void parseOlVideoItem(JSONObject jo){
    	String videoId = jo.optString("videoid");
		String videoName = jo.optString("videoname");
		String videoLoc = jo.optString("videolocation");
		String config = jo.optString("config");
		// An empty schedule becomes the full day, so a JSON object without config stores
		// 00:00-24:00.
		if(config==null||config.length()==0)
			config = "00:00-24:00";
		String account = jo.optString("account_no");
		String pwd = jo.optString("account_pwd");
    	String hkToken = jo.optString("hk_accesstoken", "");
	    String hkSerialNum = jo.optString("hk_deviceserial", "");
	    groupName = jo.optString("group_name");
	    int channel_no = jo.optInt("channel_no", 1);
	    intercom = jo.optBoolean("intercom");
	    playback = jo.optBoolean("playback");
	    setHkToken(hkToken);
		setHkSerialNum(hkSerialNum);
		setVideoId(videoId);
		setVideoName(videoName);
		setVideoLoc(videoLoc);
		setConfig(config);
		setLog_account(account);
		setLog_pwd(pwd);
		setChannelId(channel_no);
    }
    
    /**
     * Returns the device's camera whose number equals channelId. If no device info is attached,
     * the device lists no cameras, or none matches, it builds one from this item's name, serial
     * and channel, with video level 1 and shared flag 1. The built object is new on each call, so
     * changes to it are not kept.
     */
    public EZCameraInfo getCameraInfo(){
        if(deviceInfo!=null){
        	List<EZCameraInfo> cameraInfoList = deviceInfo.getCameraInfoList();
        	if(deviceInfo.getCameraNum() > 0 && cameraInfoList != null && cameraInfoList.size() > 0)
        		for(EZCameraInfo c:cameraInfoList){
        			if(c.getCameraNo()==channelId)
        				return c;
        		}
        }
        EZCameraInfo cameraInfo =new EZCameraInfo();
        cameraInfo.setCameraName(videoName);
        cameraInfo.setDeviceSerial(hkSerialNum);
        cameraInfo.setCameraNo(channelId);
        cameraInfo.setVideoLevel(1);
        cameraInfo.setIsShared(1);
		return cameraInfo;
    }
    
    public EZDeviceInfo getDeviceInfo() {
		return deviceInfo;
	}
	
    public void setDeviceInfo(EZDeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
    
    public String getHkToken() {
		return hkToken;
	}
    
    public void setHkToken(String hkToken) {
		this.hkToken = hkToken;
	}
    
    public String getHkSerialNum() {
		return hkSerialNum;
	}
    
    public void setHkSerialNum(String hkSerialNum) {
		this.hkSerialNum = hkSerialNum;
	}
    
    public int getChannelId() {
		return channelId;
	}
    
    public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public OlVideoItem() {
    }

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}


	public String getVideoLoc() {
		return videoLoc;
	}


	public void setVideoLoc(String videoLoc) {
		this.videoLoc = videoLoc;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public String getLog_account() {
		return log_account;
	}

	public void setLog_account(String log_account) {
		this.log_account = log_account;
	}

	public String getLog_pwd() {
		return log_pwd;
	}

	public void setLog_pwd(String log_pwd) {
		this.log_pwd = log_pwd;
	}

	public boolean isIntercom() {
		return intercom;
	}

	public void setIntercom(boolean intercom) {
		this.intercom = intercom;
	}

	public boolean isPlayback() {
		return playback;
	}

	public void setPlayback(boolean playback) {
		this.playback = playback;
	}

	@Override
	public boolean equals(Object o) {
	    if(o instanceof OlVideoItem)
	    {
	    	// Two items with equal serials (null equals null under TextUtils.equals) and equal
	    	// channels count as the same camera, even if their names or tokens differ.
	    	if(TextUtils.equals(((OlVideoItem) o).getHkSerialNum(), hkSerialNum) && ((OlVideoItem) o).getChannelId() == channelId)
	    		return true;
	    	else
	    		return super.equals(o);
	    }
	    else
	        return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Mixes the same two fields that equals uses, with a null serial counted as 0, so serial
		// null and channel 1 hash to 31 * 0 + 1 = 1.
		return 31 * (hkSerialNum == null ? 0 : hkSerialNum.hashCode()) + channelId;
	}
	
	@Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly; moving one write without its
     * matching read shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoId);
        dest.writeString(this.videoName);
        dest.writeString(this.videoLoc);
        dest.writeString(this.config);
        dest.writeString(this.log_account);
        dest.writeString(this.log_pwd);
        dest.writeInt(this.channelId);
        dest.writeString(this.hkSerialNum);
        dest.writeString(this.hkToken);
        dest.writeString(this.groupName);
        dest.writeParcelable(this.deviceInfo, flags);
        // Booleans go out as a single byte, 1 or 0, and are read back as true for any non-zero
        // byte.
        dest.writeByte((byte) (intercom?1:0));
        dest.writeByte((byte) (playback?1:0));
    }

    protected OlVideoItem(Parcel in) {
        this.videoId = in.readString();
        this.videoName = in.readString();
        this.videoLoc = in.readString();
        this.config = in.readString();
        this.log_account = in.readString();
        this.log_pwd = in.readString();
        this.channelId = in.readInt();
        this.hkSerialNum = in.readString();
        this.hkToken = in.readString();
        this.groupName = in.readString();
        // EZDeviceInfo's own class loader is passed so the unparcelling can find its Creator.
        this.deviceInfo = in.readParcelable(EZDeviceInfo.class.getClassLoader());
        this.intercom = in.readByte()!=0;
        this.playback = in.readByte()!=0;
    }

    public static final Parcelable.Creator<OlVideoItem> CREATOR = new Parcelable.Creator<OlVideoItem>() {
        @Override
        public OlVideoItem createFromParcel(Parcel source) {
            return new OlVideoItem(source);
        }

        @Override
        public OlVideoItem[] newArray(int size) {
            return new OlVideoItem[size];
        }
    };
}
