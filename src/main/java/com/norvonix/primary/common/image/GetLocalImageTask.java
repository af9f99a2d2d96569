package com.norvonix.primary.common.image;

import android.graphics.Bitmap;
import android.os.Handler;

import com.norvonix.primary.common.file.FileMgr;
import com.norvonix.primary.common.threadpool.TaskObject;

/**
 * Get picture task. Use this class to get picture based on customer's request.
 * 
 */
public class GetLocalImageTask implements TaskObject {

    /**
     * Canceled flag.
     */
    private boolean canceled;

    /**
     * Handler.
     */
    private Handler handler;
    
    /**
     * Picture path.
     */
    private String path;
    
    /**
     * Passed unchanged to FileMgr.readImageFile.
     */
    private int scale;

    /**
     * Constructor
     * 
     * @param handler
     *            handler
     * @param path
     *            picture path.
     */
    public GetLocalImageTask(Handler handler, String path, int scale) {
        this.handler = handler;
        this.path = path;
        this.scale = scale;
    }

    /**
     * Run task.
     */
    public void runTask() {
        // Cancel is checked only before the read starts. A read already underway still posts its
        // result.
        if (!canceled) {
            try {
				Bitmap bitmap = FileMgr.readImageFile(path, scale);
			    // Sends 257 with the bitmap, or 260 with a null obj when nothing was read. If an
			    // exception is thrown, no message is sent.
			    if (bitmap != null) {
			        handler.sendMessage(handler.obtainMessage(257, bitmap));
			    } else {
			        handler.sendMessage(handler.obtainMessage(260, null));
			    }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cancel the task.
     */
    public void onCancelTask() {
    	canceled = true;
    }
}
