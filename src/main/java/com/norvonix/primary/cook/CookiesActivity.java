/*
 * Activity that only runs the BasicAppCompatActivity onCreate and adds no behaviour of its own.
 */
package com.norvonix.primary.cook;

import android.os.Bundle;

import com.norvonix.primary.common.base.BasicAppCompatActivity;

public class CookiesActivity extends BasicAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
