/*
 * Fans out refresh notifications to every registered Android Handler through one shared instance.
 * notifyRefresh builds a separate Message from the same what, arg1, arg2 and obj for each Handler
 * and queues it, so each runs on its own looper; unregisterHandler removes one. The list is
 * created lazily by whichever method runs first.
 */
package com.norvonix.primary.manager;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class NotifyManager {
	private static NotifyManager instance;

	private List<Handler> lstHandler;

	private NotifyManager() {
	}

	public static NotifyManager getInstance() {
		if (instance == null) {
			instance = new NotifyManager();
		}
		return instance;
	}
	
	public void registerHandler(Handler handler) {
		if (lstHandler == null) {
			lstHandler = new ArrayList<Handler>();
		}
		synchronized(lstHandler) {
			lstHandler.add(handler);
		}
	}
	
	public void unregisterHandler(Handler handler) {
		if (lstHandler ==null) {
			lstHandler = new ArrayList<Handler>();
			
		}
		else {
			synchronized(lstHandler) {
				lstHandler.remove(handler);
			}
		}
	}
	
	public void notifyRefresh(int msgType, int arg1, int arg2, Object obj) {
		if (lstHandler == null) {
			lstHandler = new ArrayList<Handler>();
		}
		else {
			synchronized(lstHandler) {
				if (lstHandler.size()==0) {
					return;
				}
				// Walks from the last registered Handler to the first, so the newest gets its
				// message queued first; each needs its own Message because one instance cannot be
				// queued twice.
				for (int i=lstHandler.size()-1; i>=0; i--) {
					Handler handler = lstHandler.get(i);
					Message msg = handler.obtainMessage(msgType, arg1, arg2, obj);
					handler.sendMessage(msg);
				}
			}
		}
	}
}
