/*
 * Confirmation screen with two buttons: cancel closes it, and apply opens
 * ModifyStudentInfoActivity with the current StudentItem from UserDataManager as the "item" extra,
 * then closes this screen. A touch that reaches the Activity itself, outside views that consume
 * it, also closes it.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.StudentItem;

public class ActivityInitConfirmActivity extends BasicAppCompatActivity {
	private Button btn_apply, btn_cancle;
	private View.OnClickListener mOnCLickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_cancle:
				finish();
				break;
			case R.id.btn_apply:
				StudentItem item = UserDataManager.getInstance().getStudentiterm();
				intent.putExtra("item", item);
				intent.setClass(ActivityInitConfirmActivity.this, ModifyStudentInfoActivity.class);
				startActivity(intent);
				// Finishing after startActivity removes this screen from the back stack, so going
				// back from the editor skips it.
				ActivityInitConfirmActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_init_confirm);
		btn_apply = (Button) findViewById(R.id.btn_apply);
		btn_apply.setOnClickListener(mOnCLickListener);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(mOnCLickListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event that reaches here, starting with the first down, finishes the screen;
		// returning true marks it handled.
		finish();
		return true;
	}
	

}
