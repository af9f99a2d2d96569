/*
 * Callback that receives the list of file paths produced by a batch image compression.
 */
package com.norvonix.primary.bitmap;

import java.util.List;

public interface CompressPhotoListener {
    void onSuccess(List<String> filelist);
}
