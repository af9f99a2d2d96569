/*
 * Describes one button entry: its title, message, icon, target class or web address, tag, type,
 * and flags for a dot marker and VIP status. The int overloads resolve string, drawable and color
 * resources through BbcApplication.context at the moment they are called, so the entity stores
 * resolved values. That context must be set before construction and before those setters run.
 */
package com.norvonix.primary.model;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;

import java.io.Serializable;

public class MainButtonEntity implements Serializable {

  private String name;

  private String message;

  private Drawable image;

  /**
   * This always holds a resolved color value. Needs BbcApplication.context to be set when the
   * entity is created.
   */
  private int textColor = BbcApplication.context.getResources().getColor(R.color.text_color_me);

  private Class<?> classname;

  private boolean showDot;

  private String TAG;

  private String httpImage;
  private String type;
  /**
   * 是否是vip功能
   */
  private boolean isVip;

  public String getWebUrl() {
    return webUrl;
  }

  public void setWebUrl(String webUrl) {
    this.webUrl = webUrl;
  }

  private String webUrl;

  public String getHttpImage() {
    return httpImage;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setHttpImage(String httpImage) {
    this.httpImage = httpImage;
  }

  public Class<?> getClassname() {
    return classname;
  }

  public void setClassname(Class<?> classname) {
    this.classname = classname;
  }

  public int getTextColor() {
    return textColor;
  }

  /**
   * Takes a color resource id, not a color value, and stores the resolved color, so getTextColor
   * returns a different number than was passed in. A color value passed here would be treated as a
   * resource id.
   */
  public void setTextColor(int textColor) {
    this.textColor = BbcApplication.context.getResources().getColor(textColor);
  }

  /**
   * Same effect as setImage with an int argument.
   */
  public void setImageById(@DrawableRes int id) {
    this.image = BbcApplication.context.getResources().getDrawable(id);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * For an int argument Java chooses this overload, so the id is looked up as a string resource
   * rather than turned into text.
   */
  public void setName(@StringRes int id) {
    this.name = BbcApplication.context.getResources().getString(id);
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * As with setName, an int argument is resolved through the string resources.
   */
  public void setMessage(@StringRes int id) {
    this.message = BbcApplication.context.getResources().getString(id);
  }

  public Drawable getImage() {
    return image;
  }

  public void setImage(Drawable image) {
    this.image = image;
  }

  public void setImage(@DrawableRes int id) {
    this.image = BbcApplication.context.getResources().getDrawable(id);
  }

  public boolean isShowDot() {
    return showDot;
  }

  public void setShowDot(boolean showDot) {
    this.showDot = showDot;
  }

  public String getTAG() {
    return TAG;
  }

  public void setTAG(String TAG) {
    this.TAG = TAG;
  }

  public boolean isVip() {
    return isVip;
  }

  public void setVip(boolean vip) {
    isVip = vip;
  }
}
