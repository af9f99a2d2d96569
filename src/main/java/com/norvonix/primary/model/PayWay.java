package com.norvonix.primary.model;

/** One way to pay: channel name, label, hint and icon. */
public class PayWay {
    private final String text, info;
    private final int img;

    public PayWay(String name, String text, String info, int img, boolean checked) {
        this.text = text;
        this.info = info;
        this.img = img;
    }

    public String getText() { return text; }

    public String getInfo() { return info; }

    public int getImg() { return img; }
}
