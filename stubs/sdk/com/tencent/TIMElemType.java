// Stand-in for the Tencent IM SDK: message element kinds.
package com.tencent;

public enum TIMElemType { Text, Face, Image, Sound, Video, GroupTips, File, Custom }
