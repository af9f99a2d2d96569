package com.norvonix.primary.common.image;

import com.norvonix.primary.common.threadpool.TaskObject;
import com.norvonix.primary.common.threadpool.TaskQueue;

/**
 * Get image logic. Use this class to add get image task into queue.
 * 
 */
public final class GetLocalImageLogic {

    /**
     * Instance
     */
	private static GetLocalImageLogic instance;

	/**
	 * Request queue.
	 */
    private TaskQueue requestQueue = null;

    /**
     * Constructor
     */
    private GetLocalImageLogic() {
    	// Created with 5, between the photo queue's 3 and the bitmap queue's 10.
    	requestQueue = new TaskQueue(5);
    }

    /**
     * Get instance.
     * 
     * @return GetLocalImageLogic.
     */
    public synchronized static GetLocalImageLogic getInstance() {
        // Synchronized, so concurrent first calls create only one instance.
        if (instance == null) {
            instance = new GetLocalImageLogic();
        }
        return instance;
    }

    /**
     * Add request.
     * 
     * @param req
     *            GetLocalImageTask task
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
