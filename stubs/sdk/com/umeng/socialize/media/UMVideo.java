// Stand-in for the Umeng share SDK: a shared video link with title and thumbnail.
package com.umeng.socialize.media;

public class UMVideo {
    public final String url;
    public String title, thumb;

    public UMVideo(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
