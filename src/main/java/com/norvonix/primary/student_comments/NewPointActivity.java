/*
 * Lets a user write one comment text and post it for one or more students, then updates the
 * locally held comment count and time of each. With role value 3 the single student comes from
 * UserDataManager. Otherwise the student comes from an Intent extra or is picked in a multi-choice
 * dialog over the shared StudentListData, which is fetched by HTTP first if it is empty. Network
 * replies arrive on EventHandler, where msg.arg1 tells a publish reply apart from a student-list
 * reply. A publish reply with code 0 ends the activity with RESULT_OK.
 */
package com.norvonix.primary.student_comments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.StudentListData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPointActivity extends BasicActivity {
    private Button mBtnPublish;
    private ImageView mBtnBack;
    private EditText pubinfo_title_value;// 意见内容
    private ImageButton add_student;
    private TextView point_selects_student;
    private ListView studentCheckListView;
    private StudentListData studentlist;
    /**
     * Request tag handed to HttpRequest for publishing and compared with msg.arg1 in EventHandler,
     * so it must differ from TEACHER_TEACHERS (4).
     */
    private int PUBLISH = 0x01;
    /**
     * Students the comment is posted for; publish sends one request per entry.
     */
    private List<StudentItem> students = new ArrayList<StudentItem>();
    /**
     * Filled and emptied by addTag from the tag strings of clicked checkboxes.
     */
    private List<String> tags = new ArrayList<String>();
    /**
     * Request tag for the class student-list fetch, matched against msg.arg1 to route the reply to
     * parseStudentsJsonObject.
     */
    public final int TEACHER_TEACHERS = 4;
    public View mProgress;
    /**
     * Created in onCreate before initView runs, because initView may start a request that posts
     * its reply here.
     */
    private EventHandler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_point);
        // Must come before initView, which may call getStudentInfoByClass and pass this handler to
        // HttpRequest.
        handler = new EventHandler(this);
        initView();
    }

    public void initView() {
        super.initLayout("新建点评", true, false,"发布");
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnPublish = (Button) findViewById(R.id.submit);
        pubinfo_title_value = (EditText) findViewById(R.id.point_title_value);
        if (Macro.getCurrentAppRole() == 3){
            pubinfo_title_value.setHint("家长寄语");}
        else
            pubinfo_title_value.setHint("老师寄语");
        point_selects_student = (TextView) findViewById(R.id.point_selects_student);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard from the comment field before the activity closes.
                Util.hideKeyBoard(BbcApplication.context, pubinfo_title_value);
                finish();
            }
        });

        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        mProgress = findViewById(R.id.progress_record_create);

        // Both lists start empty here; only this activity's code fills them afterwards.
        students.clear();
        tags.clear();
        add_student = (ImageButton)findViewById(R.id.add_student);
        add_student.setOnClickListener(new CheckBoxClickListener());
        // For role 3 the recipient is fixed to the current student from UserDataManager, so the
        // picker button is hidden.
        if (Macro.getCurrentAppRole() == 3 ){
            add_student.setVisibility(View.GONE);
            students.add(UserDataManager.getInstance().getStudentiterm());
            point_selects_student.setText(UserDataManager.getInstance().getStudentiterm().student_name);
        }else{
            studentlist = UserDataManager.getInstance().getStudentListData();
            // An empty shared list starts a fetch by class id; the progress view stays visible
            // until EventHandler gets any reply.
            if (studentlist.getCount() == 0){
                showObtaining();
                getStudentInfoByClass();
            }
            Intent intent = getIntent();
            // A student passed in the launching Intent is preselected and the picker is hidden, so
            // only that student receives the comment.
            StudentItem item = (StudentItem) intent.getSerializableExtra("item");
            if (item != null) {
                students.add(item);
                point_selects_student.setText(item.student_name);
                add_student.setVisibility(View.GONE);
            }
        }
    }

    private void showObtaining() {
        mProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Holds the activity through a WeakReference so a pending reply does not keep a closed
     * activity in memory; a reply that arrives after it has been collected is dropped.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<NewPointActivity> mActivity;

        public EventHandler(NewPointActivity activity) {
            mActivity = new WeakReference<NewPointActivity>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            NewPointActivity activity = mActivity.get();
            if (activity != null) {
                int what = msg.what;
                // Every reply hides the progress view, whatever its type.
                activity.dismissObtaining();
                switch (what) {


                    // What 272 carries a JSONObject in obj; arg1 is compared with the tags this
                    // activity passes to HttpRequest, 1 for publish and 4 for the student list.
                    case 272:
                        JSONObject result = (JSONObject) msg.obj;
                        if (msg.arg1 == activity.PUBLISH) {
                            activity.parsePublishsonObject(result);
                        } else if (msg.arg1 == activity.TEACHER_TEACHERS) {
                            activity.dismissObtaining();
                            activity.parseStudentsJsonObject(result);
                        }
                        break;
                    // What 259 shows the network-error toast.
                    case 259:
                        activity.dismissObtaining();
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT)
                                .show();
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Checks the shared list again so a request goes out only while it is still empty; the reply
     * reaches handler with tag TEACHER_TEACHERS.
     */
    private void getStudentInfoByClass() {
        StudentListData mstudentlist = UserDataManager.getInstance().getStudentListData();
        if (mstudentlist.getCount() == 0) {
            HttpRequest r = new HttpRequest(handler, Macro.classStudentsUrl
                    + "?class_id="
                    + UserDataManager.getInstance().getCurrentClassid(),
                    TEACHER_TEACHERS);
            r.getRequest();
        }
    }

    /**
     * Parses the reply into the object returned by UserDataManager.getStudentListData and keeps
     * that object in studentlist, which the picker dialog reads.
     */
    private void parseStudentsJsonObject(JSONObject result) {
        studentlist = UserDataManager.getInstance().getStudentListData();
        studentlist.parseStudentListData(result);
    }

    /**
     * Adds to students each student whose checked state in rel2 differs from rel1, looked up by
     * index in studentlist. Example: rel1 {false,true,false} and rel2 {true,true,false} add only
     * item 0. The picked students are then shown in the label using the list's toString text. rel1
     * and studentlist must have at least rel2.length entries.
     */
    public void dealRel(List<StudentItem>  studentlist1, boolean[] rel1, boolean[] rel2){
        for(int i =0;i<rel2.length;i++){
            if(rel1[i]!=rel2[i]){
                StudentItem student = studentlist.getItem(i);
                students.add(student);
            }
        }
        point_selects_student.setText(students.toString());
    }

    /**
     * Click handler for checkboxes: the view's tag string is added when the box is checked and one
     * equal entry is removed when it is unchecked.
     */
    public void addTag(View v){
        CheckBox box = (CheckBox)v;
        String tag = (String)v.getTag();
        if(box.isChecked())
            tags.add(tag);
        else
            tags.remove(tag);
    }


    /**
     * Needs at least one student and non-empty text; otherwise it shows a toast and sends nothing.
     * It then posts one request per student with the same title, content, class id and account id.
     * Each student's point_number and point_time are raised right away, before any reply arrives.
     */
    public void publish() {
        if (students.isEmpty()) {
            Toast.makeText(this, R.string.select_student, Toast.LENGTH_SHORT).show();
        }else{
            String title = pubinfo_title_value.getText().toString();
            if (TextUtils.isEmpty(title)) {
                Toast.makeText(this, "请输入点评内容", Toast.LENGTH_SHORT).show();
            } else {
                showObtaining();
                // The same content value is sent with every comment.
                String content = "0x16";
                Long accountid = UserDataManager.getInstance()
                        .getUser().account_id;
                Long classid = UserDataManager.getInstance().getClassiterm().class_id;

                // Each request's reply reaches parsePublishsonObject on its own, and the first
                // reply with code 0 finishes the activity.
                for (StudentItem student : students) {
                    String[] key = {
                            "title", "content", "class_id", "student_id", "teacher_id"
                    };
                    Object[] value = {
                            title,
                            content,
                            classid, student.student_id, accountid};
                    // The count 5 matches the lengths of key and value.
                    String params = Util.buildPostParams(
                            5,
                            key, value);
                    new HttpRequest(handler, Macro.commentStudentUrl, PUBLISH)
                            .postRequest(params);

                    // Roles 2 and 1 update the entries in the shared list whose student_id
                    // matches. Role 3 updates the single student held by UserDataManager instead.
                    if (Macro.getCurrentAppRole() == 2) {
                        List<StudentItem> toiterms = studentlist.getDataList();
                        for (StudentItem toitem : toiterms)
                            if (student.student_id.compareTo(toitem.student_id) == 0) {
                                toitem.point_number++;
                                toitem.point_time = Util.getTime();
                            }
                    } else if (Macro.getCurrentAppRole() == 1) {
                        List<StudentItem> toiterms = studentlist.getDataList();
                        for (StudentItem toitem : toiterms)
                            if (student.student_id.compareTo(toitem.student_id) == 0) {
                                toitem.point_number++;
                                toitem.point_time = Util.getTime();
                            }
                    } else if (Macro.getCurrentAppRole() == 3) {
                        StudentItem newstudent = UserDataManager.getInstance().getStudentiterm();
                        newstudent.point_number++;
                        newstudent.point_time = Util.getTime();
                    }

                }
            }
        }
    }

    /**
     * Counts tags in groups of three: tags up to 3 go to key 1, 4 to 6 to key 2, and so on up to
     * 25 to 27 for key 9; larger tags are not counted. Example: tags "2","5","6" give {1:1, 2:2},
     * returned as {"content":[{"name":1,"value":1},{"name":2,"value":2}]}. Array order follows the
     * HashMap's iteration order. A tag that is not a number makes Integer.valueOf throw
     * NumberFormatException.
     */
    private String buildContent(List<String> tagsstrings) {
        Map<Integer, Integer> detailMap = new HashMap<Integer, Integer>();
        for(int i=0; i<tagsstrings.size(); i++) {
            int tag = Integer.valueOf(tagsstrings.get(i));
            Integer value = null;
            if (tag<=3) {
                value = detailMap.get(1);
                if (value !=null)
                    detailMap.put(1, value+1);
                else
                    detailMap.put(1, 1);
            }else if (tag<=6) {
                value = detailMap.get(2);
                if (value !=null)
                    detailMap.put(2, value+1);
                else
                    detailMap.put(2, 1);
            } else if (tag<=9) {
                value = detailMap.get(3);
                if (value !=null)
                    detailMap.put(3, value+1);
                else
                    detailMap.put(3, 1);
            } else if (tag<=12) {
                value = detailMap.get(4);
                if (value !=null)
                    detailMap.put(4, value+1);
                else
                    detailMap.put(4, 1);
            } else if (tag<=15) {
                value = detailMap.get(5);
                if (value !=null)
                    detailMap.put(5, value+1);
                else
                    detailMap.put(5, 1);
            } else if (tag<=18) {
                value = detailMap.get(6);
                if (value !=null)
                    detailMap.put(6, value+1);
                else
                    detailMap.put(6, 1);
            } else if (tag<=21) {
                value = detailMap.get(7);
                if (value !=null)
                    detailMap.put(7, value+1);
                else
                    detailMap.put(7, 1);
            } else if (tag<=24) {
                value = detailMap.get(8);
                if (value !=null)
                    detailMap.put(8, value+1);
                else
                    detailMap.put(8, 1);
            } else if (tag<=27) {
                value = detailMap.get(9);
                if (value !=null)
                    detailMap.put(9, value+1);
                else
                    detailMap.put(9, 1);
            }
        }

        JSONArray jsonArray = new JSONArray();

        Iterator<Map.Entry<Integer, Integer>> mapiter = detailMap.entrySet().iterator();
        while (mapiter.hasNext()){
            Map.Entry<Integer, Integer> mapitem = mapiter.next();
            JSONObject object = new JSONObject();
            try {
                object.put("name", mapitem.getKey());
                object.put("value", mapitem.getValue());
                jsonArray.put(object);
            }catch (JSONException e){

            }
        }
        String contentresult = "{\"content\":"+ jsonArray.toString()+"}";
        return contentresult;
    }

    /**
     * A null result is ignored, and a reply without a code counts as 1, so it shows the error
     * toast. Code 0 shows the success toast, returns RESULT_OK with an empty Intent and finishes.
     */
    public void parsePublishsonObject(JSONObject result) {
        if (result != null) {
            int code = result.optInt("code", 1);
            if (code == 0) {
                Toast.makeText(this, R.string.bbshow_all_success,
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else
                Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a multi-choice dialog listing every student in studentlist. students is cleared first,
     * so confirming rebuilds the selection from the dialog and cancelling leaves it empty.
     */
    class CheckBoxClickListener implements View.OnClickListener{
        public void onClick(View v)  {
        students.clear();
        int listSize = studentlist.getCount();
        String[] ids = new String[listSize];
        String[] values = new String[listSize];
        boolean[] flags = new boolean[listSize];
        for (int j = 0; j < listSize; ++j) {
            StudentItem item = studentlist.getItem(j);
            ids[j] = String.valueOf(item.student_id);
            values[j] = item.student_name;
            flags[j] = item.isSelected;
        }
        final String[] choiceItems = values;
        // Starts as a copy of each item's isSelected and is changed by the dialog as boxes are
        // toggled.
        final boolean[] tempStatus = new boolean[flags.length]; // 临时保存变化的逻辑值

        System.arraycopy(flags, 0, tempStatus, 0, flags.length);

        // Keeps the starting states unchanged so dealRel can compare them with tempStatus.
        final boolean[] sourceStatus = new boolean[flags.length]; // 源数据值

        System.arraycopy(flags, 0, sourceStatus, 0, flags.length);

        final List<StudentItem> tempList = studentlist.getDataList();

        AlertDialog ad = new AlertDialog.Builder(NewPointActivity.this)
                .setTitle("选择学生")
                .setMultiChoiceItems(choiceItems, tempStatus,
                        new android.content.DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton, boolean isChecked) {
                                // Records each toggle by index; the items' own isSelected fields
                                // are not changed here.
                                tempStatus[whichButton] = isChecked;
                            }

                        })
                .setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            // On confirm, adds each student whose checked state changed in the
                            // dialog.
                            dealRel(tempList, sourceStatus, tempStatus);
                        }
                }).setNegativeButton("取消", null).create();
        studentCheckListView = ad.getListView();
        ad.show();
    }
}
}
