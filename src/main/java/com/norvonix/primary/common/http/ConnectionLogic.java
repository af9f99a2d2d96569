/*
 * Process-wide singleton, created lazily under a class lock, that passes each ConnectionTask to
 * one TaskQueue built with argument 8.
 */
package com.norvonix.primary.common.http;

import com.norvonix.primary.common.threadpool.TaskQueue;

public final class ConnectionLogic {
	private static ConnectionLogic instance = null;
	private TaskQueue requestQueue = null;
	
	private ConnectionLogic() {
		requestQueue = new TaskQueue(8);
	}

	public synchronized static ConnectionLogic getInstance() {
		if (instance == null)
			instance = new ConnectionLogic();
		return instance;
	}
	
	public void addRequest(ConnectionTask req) {
		if(requestQueue!=null){
			requestQueue.addTask(req);
		}		
	}

}
