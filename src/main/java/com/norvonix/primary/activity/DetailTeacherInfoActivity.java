/*
 * Shows one staff member's details fetched from the server. onCreate reads the TeacherItem passed
 * as "item", sets up the header, and asks HttpRequest for the details with tag 1016, giving it the
 * EventHandler. The handler sends a matching JSON reply to pareseDetailTeacher, which builds a
 * fresh TeacherItem. initData then fills the views and wires the call button to that item's phone
 * number.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.model.TeacherItem;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DetailTeacherInfoActivity extends BasicAppCompatActivity {
    private ImageView mBtnBack;
    /**
     * Must exist before getDetailTeacher runs, since HttpRequest posts its result to it.
     */
    private EventHandler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new EventHandler(this);
        setContentView(R.layout.detail_teacher_info);
        // The extra must be present. Only its teacher_id is used, to request the full record.
        TeacherItem item = (TeacherItem) getIntent().getSerializableExtra("item");

        initView(item);
        getDetailTeacher(item.teacher_id);


    }

    public void initView(TeacherItem item) {
        super.initLayout("职工详情",true,false,"发布通知");
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    public void getDetailTeacher(Long teacherid) {
        // The tag 1016 is what EventHandler compares with msg.arg1 to route the reply.
        HttpRequest request = new HttpRequest(handler, Macro.getDetailTeacher + "?teacher_id=" + teacherid, 1016);
        request.getRequest();

    }

    private void pareseDetailTeacher(JSONObject json) {
        if (json != null) {
            // A missing code defaults to 1, so only an explicit code of 0 fills the views.
            int code = json.optInt("code", 1);
            if (code == 0) {
                JSONObject data = json.optJSONObject("target");
                TeacherItem teacher = new TeacherItem();
                teacher.teacher_name = data.optString("account_name");
                teacher.teacher_id = data.optLong("account_id");
                teacher.picture_id = data.optLong("picture_id");
                teacher.picture_url = data.optString("picture_url");
                teacher.telephone = data.optString("account_no");

                teacher.position = data.optString("position");
                teacher.employ_date = data.optString("employ_date");
                // The numeric sex is turned into a label in initData.
                teacher.sex = data.optInt("sex");

                teacher.birth = data.optString("birth");
                teacher.salary = data.optString("salary");
                teacher.address = data.optString("address");
                teacher.note = data.optString("note");
                initData(teacher);
            }
        }
    }

    private void initData(TeacherItem item) {
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(item.teacher_name + "老师详情");
        TextView teacher_phone = (TextView) findViewById(R.id.teacher_phone);
        teacher_phone.setText(item.telephone);
        ImageView head = (ImageView) findViewById(R.id.teacher_head);
        GlideUtil.showImage( this , item.picture_url , head );


        TextView accountname = (TextView) findViewById(R.id.teacher_name);
        accountname.setText(item.teacher_name);
        TextView sex = (TextView) findViewById(R.id.teacher_sex);
        // Only 1 shows 男; every other value, including 0 when the field was absent, shows 女.
        if (item.sex == 1) {
            sex.setText("男");
        } else {
            sex.setText("女");
        }

        TextView position = (TextView) findViewById(R.id.teacher_position);
        position.setText(item.position);
        TextView jointime = (TextView) findViewById(R.id.teacher_jointime);
        jointime.setText(item.employ_date);
        TextView birth = (TextView) findViewById(R.id.teacher_birth);
        birth.setText(item.birth);
        TextView salary = (TextView) findViewById(R.id.teacher_salary);
        salary.setText(item.salary);
        TextView address = (TextView) findViewById(R.id.teacher_address);
        address.setText(item.address);
        TextView note = (TextView) findViewById(R.id.teacher_note);
        note.setText(item.note);

        Button phone = (Button) findViewById(R.id.use_phone);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL dials the number directly rather than opening the dialer, which on
                // Android needs the CALL_PHONE permission.
                Uri uri = Uri.parse("tel:" + item.telephone);
                Intent intent = new Intent();
                intent = new Intent(Intent.ACTION_CALL, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    public void openPhone(View v) {

    }

    public void openMessage(View v) {

    }

    /**
     * Static with a weak reference so a late HTTP reply does not keep the activity alive.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<DetailTeacherInfoActivity> mActivity;

        public EventHandler(DetailTeacherInfoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DetailTeacherInfoActivity activity = mActivity.get();
            // If the activity has been collected, the message is ignored.
            if (activity != null) {
                switch (msg.what) {
                    // Messages with what 272 carry the JSON reply in obj; only those tagged 1016
                    // are parsed.
                    case 272: {
                        JSONObject root = (JSONObject) msg.obj;
                        if (msg.arg1 == 1016) {  //获取老师详情
                            activity.pareseDetailTeacher(root);
                        }
                    }
                    break;
                    // Shows the net_error string, then runs on into default, which just breaks.
                    case 259:
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    default:
                        break;
                }
            }
        }
    }

}
