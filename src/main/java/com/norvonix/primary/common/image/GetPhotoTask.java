package com.norvonix.primary.common.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.common.threadpool.TaskObject;

/**
 * Get photo task. Use this class to get photo based on customer's request.
 * 
 */
public class GetPhotoTask implements TaskObject {
	/**
	 * Canceled flag.
	 */
	private boolean canceled;

	/**
	 * Handler.
	 */
	private Handler handler;

	/**
	 * Media store image id.
	 */
	private int bitmapId;

	/**
	 * Constructor
	 * 
	 * @param handler
	 *            handler
	 * @param bitmapId
	 *            media store image id.
	 */
	public GetPhotoTask(Handler handler, int bitmapId) {
		this.handler = handler;
		this.bitmapId = bitmapId;
	}

	/**
	 * Run task.
	 */
	public void runTask() {
		// Cancel is checked only before the thumbnail is fetched.
		if (!canceled) {
			try {
				// getThumbnail can return null, and 274 is sent even then, so receivers must allow
				// a null obj. If an exception is thrown, no message is sent.
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(BbcApplication.context.getContentResolver(), bitmapId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
				handler.sendMessage(handler.obtainMessage(274, bitmap));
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
