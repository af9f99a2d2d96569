/*
 * Collects one menu entry and returns it to the screen that opened it. The day number arrives in
 * the "add" extra, with 0 when it is missing, and is copied into the entry's belong field. Publish
 * needs both text fields filled, then returns the entry as RESULT_OK under the extra "key". Cancel
 * finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.norvonix.primary.cook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;

/**
 * 新建食谱条目
 */
public class NewSubCookActivity extends BasicAppCompatActivity {


    private Button mBtnPublish;
    private Button btnCancle;
    private EditText beginTime;
    private EditText contentView;

    private Integer addtype;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sub_cook);
        // Read once at creation and stamped onto the returned item, which tells the caller which
        // day's list receives it.
        addtype = this.getIntent().getIntExtra("add", 0);
        initView();
    }

    public void initView() {

        mBtnPublish = (Button) findViewById(R.id.publish_courese);
        mBtnPublish.setOnClickListener(mPublishListener);

        btnCancle = (Button) findViewById(R.id.btn_cancle);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        beginTime = (EditText) findViewById(R.id.begin_time_value);
        contentView = (EditText) findViewById(R.id.courese_content);

    }

    /** 发布事件监听 **/
    private View.OnClickListener mPublishListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String begin = beginTime.getText().toString();
            String content = contentView.getText().toString();

            // Either field being empty stops publish with a toast, and the screen stays open.
            if (TextUtils.isEmpty(begin) || TextUtils.isEmpty(content)) {
                Toast.makeText(NewSubCookActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();
                return;
            }

            CookSubItem courseItem = new CookSubItem();
            // The first field becomes desc and the second becomes value; the caller's list rows
            // show them in that order.
            courseItem.desc = begin;
            courseItem.value = content;
            courseItem.belong = addtype; //1-7为周几，0为默认

            Intent intent = new Intent();
            intent.putExtra("key", courseItem);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

}
