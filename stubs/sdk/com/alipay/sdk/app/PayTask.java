// Stand-in for the Alipay SDK's PayTask: no payment channel in-process, so every payment ends as cancelled (never paid); only a test may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** What pay answers: status 6001 (cancelled by the user). Test code alone changes it. */
    public static String answer = "resultStatus={6001};memo={用户中途取消};result={}";

    public PayTask(Activity activity) {
    }

    /** Blocking, like the SDK. */
    public String pay(String orderInfo) {
        return answer;
    }
}
