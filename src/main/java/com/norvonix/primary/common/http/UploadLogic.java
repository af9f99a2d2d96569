package com.norvonix.primary.common.http;

import com.norvonix.primary.common.threadpool.TaskQueue;

/**
 * Upload logic. Use this class to add download task into queue.
 * 
 */
public final class UploadLogic {

	/**
	 * Instance
	 */
	private static UploadLogic instance;

	/**
	 * Request queue.
	 */
	private TaskQueue requestQueue = null;

	/**
	 * Constructor
	 */
	private UploadLogic() {
		// The queue is created with 1, the smallest value used by these queues. Every upload goes
		// through this single queue.
		requestQueue = new TaskQueue(1);
	}

	/**
	 * Get instance.
	 * 
	 * @return UploadLogic.
	 */
	public synchronized static UploadLogic getInstance() {
		// Synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			instance = new UploadLogic();
		}
		return instance;
	}

	/**
	 * Add request.
	 * 
	 * @param req
	 *            PostFileTask task
	 */
	public void addRequest(PostFileTask req) {
		if (requestQueue != null) {
			requestQueue.addTask(req);
		}

	}

}
