package com.norvonix.primary.bitmap;

/**
 * 图片上传工具类
 */
public class UploadPicUtils {
}
