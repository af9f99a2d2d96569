/*
 * Shows a list of a student's guardians fetched from the server, leaving out the signed-in user's
 * own account. onCreate reads the student id from the launching intent, sets up the header bar and
 * starts an HTTP GET. The response callbacks show and hide a progress overlay, turn a successful
 * reply into GuardianBean items and hand them to the ListView through ContactStinglAdapter. The
 * parents list and the adapter are shared between the parse step and the display step, so parsing
 * has to finish before the list is shown.
 */
package com.norvonix.primary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvonix.primary.R;
import com.norvonix.primary.adapter.ContactStinglAdapter;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.GuardianBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListContactStinglPearent extends BasicAppCompatActivity{

    @BindView(R.id.public_head_back)
    ImageView publicHeadBack;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.public_head_in)
    TextView publicHeadIn;
    @BindView(R.id.listview)
    ListView listview;
    /**
     * Holds -1 when the intent carried no "studentId" extra; that value is still sent in the
     * request query.
     */
    private long studentId;

    @BindView(R.id.layout_progress)
    RelativeLayout layoutProgress;

    /**
     * Stays null until the first reply whose code is 0; each such reply replaces it with a new
     * list.
     */
    private ArrayList<GuardianBean> parents;
    /**
     * Created on the first display and reused afterwards.
     */
    private ContactStinglAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_contact_stingl_pearent);
        ButterKnife.bind(this);

        // Must run before getParentsByStudentId, which reads studentId to build the URL.
        setStudentId();
        setTitleView();
        getParentsByStudentId();
    }

    private void setTitleView(){
        publicHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        publicHeadTitle.setText("联系家长");
        publicHeadIn.setVisibility(View.GONE);
    }

    private void setStudentId(){
        // The -1 default marks a missing extra; the toast only warns, and onCreate goes on to
        // fetch anyway.
        studentId = getIntent().getLongExtra("studentId", -1);
        if (studentId==-1) {
            Toast.makeText(this, "学生id获取异常", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 获取学生的家长列表
     */
    private void getParentsByStudentId(){
        // The student id travels as a student_id query parameter, e.g. "?student_id=1001" for id
        // 1001.
        MyAsyncHttpClient.get(this, Macro.getStudentParentsUrl + "?student_id="+studentId,
                new MyJsonResponse() {
                    @Override
                    public void onStart() {
                        super.onStart();

                        // onStart and onEnd bracket the request, so the progress overlay covers
                        // exactly the time it is in flight.
                        showLoad();
                    }
                    @Override
                    public void onEnd() {
                        super.onEnd();

                        dissLoad();
                    }

                    @Override
                    public void onMySuccess(JSONObject response) {
                        super.onMySuccess(response);

                        // Parsing must come first because setListVIew reads the parents field it
                        // fills.
                        parseTeachersJsonObject(response);
                        setListVIew();
                    }

                    @Override
                    public void onMyFailure(JSONObject response) {
                        super.onMyFailure(response);

                        Toast.makeText(ListContactStinglPearent.this, "家长获取失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void setListVIew(){
        // The first call builds the adapter around the current parents list; later calls only ask
        // it to redraw.
        if (adapter==null) {
            adapter = new ContactStinglAdapter(this, parents);
            listview.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    private void showLoad(){
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dissLoad(){
        layoutProgress.setVisibility(View.GONE);
    }

    private void parseTeachersJsonObject(JSONObject jsonObject){
        if (jsonObject != null) {
            // optInt gives 0 when "code" is absent, so a reply without that field is treated as
            // success.
            int code = jsonObject.optInt("code");
            if (code == 0) {
                parents = new ArrayList<>();
                JSONArray array = jsonObject.optJSONArray("target");
                if (array!=null) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        // Entries that are not JSON objects come back as null and are skipped.
                        JSONObject teacherJsonObject = array.optJSONObject(i);
                        if (teacherJsonObject != null) {
                            GuardianBean item = new GuardianBean();
                            item.student_id = teacherJsonObject.optLong("student_id");
                            item.account_name = teacherJsonObject.optString("account_name");
                            item.account_id = teacherJsonObject.optLong("account_id");
                            item.picture_id = teacherJsonObject.optLong("picture_id");
                            item.picture_url = teacherJsonObject.optString("picture_url");
                            item.account_no = teacherJsonObject.optString("account_no");
                            item.is_first = teacherJsonObject.optBoolean("is_first");
                            item.relation = teacherJsonObject.optString("relation");
                            item.inout = teacherJsonObject.optBoolean("parent_inout");
                            item.imId = teacherJsonObject.optString("im_id");
                            // Drops the signed-in user's own entry: if the user's account id is 42
                            // and the entries have 42 and 57, only 57 is kept.
                            if (item.account_id.compareTo(
                                    Long.valueOf(UserDataManager.getInstance().getUser()
                                    .getAccount_id())) != 0) {
                                parents.add(item);
                            }
                        }
                    }
                }
            }
        }
    }
}
