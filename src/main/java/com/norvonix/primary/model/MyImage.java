package com.norvonix.primary.model;

import android.graphics.Bitmap;

/**
 * 关于图片的封装类
 *
 */
public class MyImage {

  /**
   * 图片的编号
   */
  public int id;
  /**
   * 有服务器接口返回的图片id
   */
  public long picture_id;
  /**
   * 图片的压缩比
   */
  public int scaling = 100;

  /**
   * 图片的类型  是有相机拍照 还是有现有相册 还是 网络图片
   *
   * 1是相册 0是相机拍摄
   */
  public int type = 0;

  /**
   * 相片压缩比
   */
  public int showScaling = 100;

  public String imgUrl = null;

  public String describe = null;

  public Bitmap bitmap = null;

  /**
   * By default scaling and showScaling are both 100, and type is 0, which the field comment marks
   * as camera.
   */
  public MyImage() {

  }

}
