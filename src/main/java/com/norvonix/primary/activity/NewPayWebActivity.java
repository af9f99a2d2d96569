package com.norvonix.primary.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.UserDataManager;

/**
 * Membership payment page opened from ListSettingVipActivity with no extras: the web pay page of
 * ActivityPayWebView, pointed at the backend's pay address for the current student and account
 * unless the intent already names "url" and "postData".
 */
public class NewPayWebActivity extends ActivityPayWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getStringExtra("url") == null) {
            UserDataManager user = UserDataManager.getInstance();
            intent.putExtra("url", Macro.payUrl);
            intent.putExtra("postData", "terminate_type=1&buyer_id=" + user.getUser().account_id
                    + "&student_id=" + (user.getStudentiterm() == null ? 0 : user.getStudentiterm().student_id));
        }
        super.onCreate(savedInstanceState);
    }
}
