/*
 * Runs a manual attendance sign-in screen for one class. onCreate takes the class id from the
 * "classid" extra, or from the user manager's current class, then builds the adapter over an empty
 * StudentListData, wires the views and fetches the class roster. The teacher selects students from
 * the adapter's getNotAtSchool list, either one cell at a time or with the select-all checkbox.
 * updateSelectCount, the checkbox listener and the one-shot ignoreChange flag keep the counter and
 * the checkbox in step. sign() posts the selected students, and on success marks them signed and
 * clears the selection.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.attendance.AttendanceWebViewActivity;
import com.norvonix.primary.attendance.StudentOrTeacherAttendanceGridAdapter;
import com.norvonix.primary.attendance.TeacherAttendanceData;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ImageItem;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.StudentListData;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentOrTeacherAttendanceActivity extends BasicAppCompatActivity {

    @BindView(R.id.public_head_back)ImageView mBtnBack;
    @BindView(R.id.public_head_title) TextView mTitle;
    @BindView(R.id.public_head_in)TextView mBtnHistroy;
    @BindView(R.id.grid_view) GridView mGridView;
    @BindView(R.id.layout_progress) RelativeLayout mLayoutProgress;
    @BindView(R.id.stu_tea_attendance_textview_date) TextView stuTeaAttendanceTextviewDate;
    @BindView(R.id.stu_tea_attendance_textview_class) TextView stuTeaAttendanceTextviewClass;
    @BindView(R.id.stu_tea_attendance_textview_count) TextView stuTeaAttendanceTextviewCount;
    @BindView(R.id.stu_tea_attendance_checkBox)CheckBox mCheckBox;
    @BindView(R.id.stu_tea_attendance_btn_sign) TextView stuTeaAttendanceBtnSign;
    @BindView(R.id.bottom_layout) RelativeLayout bottomLayout;
    @BindView(R.id.stu_tea_attendance_textview_selectCount) TextView stuTeaAttendanceTextviewSelectCount;

    /**
     * Created in initData over mStudentListData; it gets the same object again through setData
     * after each successful fetch.
     */
    private StudentOrTeacherAttendanceGridAdapter mAdapter;
    private TeacherAttendanceData mTeacherAttendanceData;
    /**
     * Cleared and reparsed in place on every successful fetch; onEnd treats null or a zero count
     * as an empty class.
     */
    private StudentListData mStudentListData=null;
    /**
     * -1 means the "classid" extra was absent; initData then replaces it with the user manager's
     * current class id.
     */
    private long mClassId;
    // Skips the select-all handler once when the checkbox is unchecked from code
    private boolean ignoreChange = false;
    /**
     * Attached to each cell's select control; it expects the adapter to have set the view tag to
     * the item's Integer position, and the (int) cast unboxes that tag.
     */
    private View.OnClickListener mAdapterCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // The adapter updates the item at that position; the counter and checkbox are then
            // recomputed from the whole list.
            mAdapter.updateItem(position);

            updateSelectCount();
        }
    };

    /**
     * Counts selected items among those not at school, shows the count and syncs the checkbox.
     * Example: 3 of 5 selected shows "3" and unchecks the box if it was checked; 5 of 5 checks it.
     * An empty list gives 0 == 0, so the box is checked.
     */
    private void updateSelectCount(){
        int count = 0;
        List<ImageItem> list = mAdapter.getNotAtSchool();
        for (ImageItem item : list){
            if (item.isSelect()){
                count++;
            }
        }
        stuTeaAttendanceTextviewSelectCount.setText(String.valueOf(count));
        // Checking an unchecked box fires the select-all listener, which reselects every item;
        // nothing changes because all of them are already selected.
        if( count == list.size()){
            mCheckBox.setChecked(true);
        } else {
            // The flag is set only when the box is really checked, because CompoundButton calls
            // the listener only when the state changes. A flag left set after a no-op
            // setChecked(false) would swallow the user's next real toggle.
            if(mCheckBox.isChecked()) {
                ignoreChange = true;
                mCheckBox.setChecked(false);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bind must run before initData, because the adapter is built with mGridView; initView
        // needs the adapter that initData creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_teacher_attendance);

        ButterKnife.bind(this);

        initData();
        initView();

        requestStudentInfo(mClassId);
    }
    /**
     * The student count first comes from the user manager's cached roster, and the fetch response
     * replaces it.
     */
    private void initView(){
        mTitle.setText(pageTitle);
        mBtnHistroy.setText("历史记录");
        mBtnHistroy.setVisibility(View.GONE);
        String time = Util.getTime();
        String xingqi = Util.getCurrentWeekDay();
        stuTeaAttendanceTextviewDate.setText(time+" "+xingqi);
        stuTeaAttendanceTextviewClass.setText(UserDataManager.getInstance().getClassiterm().class_name);
        stuTeaAttendanceTextviewCount.setText("学生数："+UserDataManager.getInstance().getStudentListData().getCount());

        mGridView.setAdapter(mAdapter);
        mAdapter.setSelectClickListener(mAdapterCheckListener);

        // Tapping a cell opens that student's history page, passing the cell object's student_id
        // as "studentId".
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StudentOrTeacherAttendanceActivity.this, AttendanceWebViewActivity.class);
                intent.putExtra("showhistroy", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                long user_id = ((StudentItem)mAdapter.getItem(position).getObject()).student_id;
                intent.putExtra("studentId",user_id);
                intent.putExtra("title", "学生考勤");
                startActivity(intent);
            }
        });
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Consumes the flag set by updateSelectCount, so unchecking the box because one
                // item was deselected does not deselect every other item.
                if( ignoreChange ){
                    ignoreChange = false;
                }
                else{
                    List<ImageItem> list = mAdapter.getNotAtSchool();
                    if (list != null) {
                        for (ImageItem item : list) {
                            item.setSelect(isChecked);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    // The counter mirrors the bulk change: the list size when checked (4 items not
                    // at school shows "4"), and "0" when unchecked.
                    if(!isChecked ) {
                        stuTeaAttendanceTextviewSelectCount.setText("0");
                    }else{
                        stuTeaAttendanceTextviewSelectCount.setText(String.valueOf(list.size()));
                    }
                }
            }
        });
    }
    private void initData(){
        mClassId = getIntent().getLongExtra("classid", -1);
        if( mClassId == -1 ){
            mClassId = UserDataManager.getInstance().getCurrentClassid();
        }
        mStudentListData = new StudentListData();
        // The grid view is passed in here, so this must run after ButterKnife has bound mGridView.
        mAdapter = new StudentOrTeacherAttendanceGridAdapter(this,mStudentListData,mGridView);

    }

    @OnClick({R.id.public_head_back,R.id.public_head_in,R.id.stu_tea_attendance_btn_sign})
    public void onClick(View view){
        // The history button is hidden in initView but stays bound; if shown, it opens the
        // class-level history page.
        switch (view.getId()){
            case R.id.public_head_back:
                finish();
                break;
            case R.id.public_head_in:
                Intent intent = new Intent(this, AttendanceWebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("isclass", true);
                intent.putExtra("classId", mClassId);
                startActivity(intent);
                break;
            case R.id.stu_tea_attendance_btn_sign:
                sign();
            default:

                break;
        }
    }

    /**
     * Sends a GET to classStudentsUrl with the class id and attnd_time_flag=true. The progress
     * layout is shown in onStart and hidden in onEnd.
     */
    private void requestStudentInfo(@NonNull long classid) {
        MyAsyncHttpClient.get(getApplicationContext(), Macro.classStudentsUrl + "?class_id=" + classid+"&attnd_time_flag="+true, new MyJsonResponse() {

            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                if(mStudentListData == null)
                    mStudentListData = new StudentListData();
                // The list is cleared before parsing so that a second response replaces the roster
                // rather than appending to it.
                mStudentListData.clearData();
                mStudentListData.parseStudentListData(response);
                mAdapter.setData(mStudentListData);
                mAdapter.notifyDataSetChanged();
                // Copies the fetched roster into the user manager's shared list. Other code
                // reading that list then sees this class's students.
                UserDataManager.getInstance().getStudentListData().clearData();
                UserDataManager.getInstance().getStudentListData().getDataList().addAll(mStudentListData.getDataList());
                stuTeaAttendanceTextviewCount.setText("学生数："+mStudentListData.getCount());
            }

            @Override
            public void onStart() {
                super.onStart();
                mLayoutProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                Toast.makeText(getApplicationContext(), "获取学生信息失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                mLayoutProgress.setVisibility(View.GONE);

                // Checked at the end of every request, so any outcome that leaves the list empty
                // shows the empty-class message.
                if( mStudentListData == null || mStudentListData.getCount() == 0 ){
                    showErrorLayout("暂无学生");
                }
            }
        });
    }
    /**
     * Builds one JSON object per selected not-at-school item and posts them with the class id, the
     * current user's account_id as teacher_id, and type 6.
     */
    private void sign(){
        long creatorId = UserDataManager.getInstance().getUser().account_id;
        List<ImageItem> list = mAdapter.getNotAtSchool();
        // Records whether any item was selected; with none, only a toast is shown and no request
        // is sent.
        boolean temp = false;
        JSONArray jsonArray = new JSONArray();
        for (ImageItem item : list){
            if ( item.isSelect() ) {
                temp = true;
                // The sign time is set locally only after the server accepts the request.
                buildStudent(item,jsonArray);
            }
        }
        if ( !temp ){
            Toast.makeText(getApplicationContext(),"您还未选择任何学生，请选择学生",Toast.LENGTH_SHORT).show();
        }
        else{
            // The students array is sent as a JSON string inside a form field of the form
            // {"students":[...]}, not as nested parameters.
            String studentresult = "{\"students\":"+jsonArray.toString()+"}";
            String[] key = {"class_id","teacher_id","students","type"};
            Object[] value = {mClassId,creatorId,studentresult,6};
            // key and value are paired by index, so the two arrays must stay the same length and
            // in the same order.
            RequestParams params = Util.buildPostParams(key,value);
            MyAsyncHttpClient.post(getApplicationContext(),Macro.uploadInoutUrl,params,new MyJsonResponse(){
                @Override
                public void onMySuccess(JSONObject response) {
                    super.onMySuccess(response);
                    Toast.makeText(getApplicationContext(),"签到成功!",Toast.LENGTH_SHORT).show();
                    // Every item is deselected, but only the items that were selected get the
                    // adapter's YJQIANDAO sign time.
                    for (ImageItem imageItem : mAdapter.getNotAtSchool()){
                        if (imageItem.isSelect()) {
                            imageItem.setSignTime(StudentOrTeacherAttendanceGridAdapter.YJQIANDAO);
                        }
                        imageItem.setSelect(false);
                    }
                    mAdapter.notifyDataSetChanged();
                    // If the box was checked, this fires the select-all listener with false, which
                    // deselects everything again and writes "0".
                    mCheckBox.setChecked(false);
                    stuTeaAttendanceTextviewSelectCount.setText("0");
                }

                @Override
                public void onStart() {
                    super.onStart();
                    mLayoutProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onMyFailure(JSONObject response) {
                    super.onMyFailure(response);
                    Toast.makeText(getApplicationContext(),"签到失败!",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    mLayoutProgress.setVisibility(View.GONE);
                }
            });
        }

    }
    /**
     * Reads the item's object as a StudentItem and adds its id and first parent's id and name. A
     * null item is skipped; a JSONException stops before jsonArray.put, so that student is left
     * out.
     */
    private void buildStudent(ImageItem image, JSONArray jsonArray){
        if( image == null )
            return;
        else{
            JSONObject object = new JSONObject();
            try {
                StudentItem student = (StudentItem)image.getObject();
                object.put("student_id",student.student_id);
                object.put("parent_id",student.first_parent_id);
                object.put("parent_name",student.first_parent_name);
                jsonArray.put(object);
            } catch (JSONException e) {

            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPause so the analytics page start and
        // end pair up.
        MobclickAgent.onPageStart("手动签到");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("手动签到");
        MobclickAgent.onPause(this);
    }
}
