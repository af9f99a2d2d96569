/*
 * Broadcast receiver that reads the "sdkremind" and "CCBPARAM" string extras into local variables,
 * skipping both reads when the intent is null.
 */
package com.norvonix.primary.ccb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CCBCanclePayBroadcastReceiver extends BroadcastReceiver{

    public CCBCanclePayBroadcastReceiver(){

    }

    @Override
    public void onReceive(Context context, Intent intent){

        String reason = null;
        String result = null;

        if (intent!=null)
        {
            reason = intent.getStringExtra("sdkremind");

            result = intent.getStringExtra("CCBPARAM");
        }

    }


}
