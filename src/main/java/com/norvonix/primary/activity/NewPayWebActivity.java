package com.norvonix.primary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvonix.primary.config.AppRightConfig;
import com.norvonix.primary.config.AppRightUtil;

/**
 * Membership purchase opened by ListSettingVipActivity's pay button: the choice by terms when the
 * student's rights say the school charges per term, otherwise by months or years.
 */
public class NewPayWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppRightConfig right = AppRightUtil.getStudentRight();
        boolean term = right != null && right.is_term_pay;
        startActivity(new Intent(this, term ? PubTermPayActivity.class : PubVIPPayActivity.class));
        finish();
    }
}
