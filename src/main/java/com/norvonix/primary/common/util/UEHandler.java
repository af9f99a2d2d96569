/*
 * Uncaught-exception handler that logs the throwable's stack trace and its localized and plain
 * messages under the "bbclog" tag. It then calls AppManager.getInstance().killAppStoreProcess() to
 * end the app.
 */
package com.norvonix.primary.common.util;

import android.util.Log;

import com.norvonix.primary.manager.AppManager;

public class UEHandler implements Thread.UncaughtExceptionHandler {
		
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("bbclog", "bbcteacher uncaughtException occured.");
		ex.printStackTrace();
		Log.e("bbclog", "Caused by: java.com.bbc.teacher:" + ex.getLocalizedMessage());
		Log.e("bbclog", "bbcteacher exit." + ex.getMessage());

		AppManager.getInstance().killAppStoreProcess();
	}	
}
