/*
 * Membership-benefit row holding an icon resource, a name and a description.
 */
package com.norvonix.primary.model;

/** 会员权益列表项 */
public class VIPListItem {
    private final String url;
    private final int img;
    private final String name;
    private final String info;

    public VIPListItem(String url, int img, String name, String info) {
        this.url = url;
        this.img = img;
        this.name = name;
        this.info = info;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }
}
