package com.norvonix.primary.common.image;

import com.norvonix.primary.common.threadpool.TaskObject;
import com.norvonix.primary.common.threadpool.TaskQueue;

/**
 * Get image logic. Use this class to add get image task into queue.
 * 
 */
public final class GetBitmapLogic {

    /**
     * Instance
     */
	private static GetBitmapLogic instance;

	/**
	 * Request queue.
	 */
    private TaskQueue requestQueue = null;

    /**
     * Constructor
     */
    private GetBitmapLogic() {
    	// Created with 10, the largest of the image queues.
    	requestQueue = new TaskQueue(10);
    }

    /**
     * Get instance.
     * 
     * @return GetBitmapLogic.
     */
    public synchronized static GetBitmapLogic getInstance() {
        // Synchronized, so concurrent first calls create only one instance.
        if (instance == null) {
            instance = new GetBitmapLogic();
        }
        return instance;
    }

    /**
     * Add request.
     * 
     * @param req
     *            task
     */
    public void addRequest (TaskObject req) {
        if (requestQueue != null) {
           	 requestQueue.addTask(req);
        }
    }
    
    /**
     * Terminate all thread.
     */
    public void terminateAllRequest() {
        if (requestQueue != null) {
        	requestQueue.terminateAllThread();
        }
    }
}
