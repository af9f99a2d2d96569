package com.norvonix.primary.common.image;

import com.norvonix.primary.common.threadpool.TaskQueue;

/**
 * Get photo logic. Use this class to add get photo task into queue.
 * 
 */
public final class GetPhotoLogic {

	/**
	 * Instance
	 */
	private static GetPhotoLogic instance;

	/**
	 * Request queue.
	 */
	private TaskQueue requestQueue = null;

	/**
	 * Constructor
	 */
	private GetPhotoLogic() {
		// Created with 3; only GetPhotoTask instances are queued here.
		requestQueue = new TaskQueue(3);
	}

	/**
	 * Get instance.
	 * 
	 * @return GetPhotoLogic.
	 */
	public synchronized static GetPhotoLogic getInstance() {
		// Synchronized, so concurrent first calls create only one instance.
		if (instance == null) {
			instance = new GetPhotoLogic();
		}
		return instance;
	}

	/**
	 * Add request.
	 * 
	 * @param req
	 *            GetPhotoTask task
	 */
	public void addRequest(GetPhotoTask req) {
		if (requestQueue != null) {
			requestQueue.addTask(req);
		}
	}
}
