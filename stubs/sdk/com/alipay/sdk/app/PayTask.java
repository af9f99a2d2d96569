// Stand-in for the Alipay SDK's PayTask: no payment channel in-process, so every payment ends as cancelled (never paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocking, like the SDK; the answer is always status 6001 (cancelled by the user). */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
