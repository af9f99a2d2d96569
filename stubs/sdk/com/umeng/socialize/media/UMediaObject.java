// Stand-in for the Umeng share SDK: anything that can be handed to setShareMedia.
package com.umeng.socialize.media;

public interface UMediaObject {
}
