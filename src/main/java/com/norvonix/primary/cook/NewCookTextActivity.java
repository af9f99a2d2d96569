/*
 * Builds a week of menu entries and publishes them as one request. Seven lists, keyed 1 to 7 in
 * mapdata, each back one adapter and one list view, so a change to a day's list shows once that
 * day's adapter is notified. Tapping a day's image opens NewSubCookActivity, and the entry it
 * returns is appended to the day named by its belong field. Tapping an entry's image asks before
 * removing it. Publishing checks both dates and that some day has entries, turns the non-empty
 * days into JSON, posts it, and EventHandler hands the reply back to parsePublishsonObject.
 */
package com.norvonix.primary.cook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.activity.calendar.DatePickerFragment;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.CourseDeleteConfirmListener;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.User;
import com.norvonix.primary.view.GrapeListView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建食谱页面
 */
public class NewCookTextActivity extends BasicAppCompatActivity implements DatePickerFragment.TheListener{

    /**
     * Every day's add screen is launched with this one request code; the weekday travels in the
     * "add" extra and comes back in the returned item's belong field.
     */
    private static final Integer ADD_TAG = 10;   //请求码
    /**
     * Static and set to the application context in onCreate, then used for toasts and for building
     * intents from the anonymous listeners.
     */
    private static Context mApplication;
    private AlertDialog dialog; // 退出确认对话框

    private NewCookAdapter   adapater1;
    private NewCookAdapter   adapater2;
    private NewCookAdapter   adapater3;
    private NewCookAdapter   adapater4;
    private NewCookAdapter   adapater5;
    private NewCookAdapter   adapater6;
    private NewCookAdapter   adapater7;

    private GrapeListView    listView1;
    private GrapeListView    listView2;
    private GrapeListView    listView3;
    private GrapeListView    listView4;
    private GrapeListView    listView5;
    private GrapeListView    listView6;
    private GrapeListView    listView7;

    private ImageView        image1;
    private ImageView        image2;
    private ImageView        image3;
    private ImageView        image4;
    private ImageView        image5;
    private ImageView        image6;
    private ImageView        image7;

    /**
     * Keys 1 to 7 stand for the days of the week, with 1 labelled Monday in buildCourses. initView
     * must fill all seven before the adapters are built, because the publish check, buildCourses
     * and onActivityResult read each key without a null check.
     */
    private Map<Integer,List<CookSubItem>> mapdata = new HashMap<Integer,List<CookSubItem>>();
    public TextView beginPicker;
    public TextView endPicker;
    public View mProgress;

    public String currentSelect;
    private ImageView mBtnBack;
    private TextView  mBtnPublish;

    // 网络请求结果处理
    private EventHandler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_course);
        mApplication = getApplicationContext();
        handler = new EventHandler(this);
        // Built once and reused by both the header back button and the system back key, so leaving
        // always goes through the same confirmation.
        dialog = NewCookTextActivity.createDialog(this);  // 创建提示对话框
        initView();
    }

    public void initView(){
        super.initLayout("新建食谱", true, true, "发布");

        mBtnBack    = (ImageView)findViewById(R.id.public_head_back);
        mBtnPublish = (TextView)findViewById(R.id.public_head_in);
        // The header back button does not finish directly; it shows the abandon dialog, whose
        // positive button finishes the activity.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
        mBtnPublish.setOnClickListener(mPublishListener);

        // These two text views hold the picked dates; the publish listener parses their text with
        // the pattern yyyy-MM-dd.
        beginPicker = (TextView)findViewById(R.id.datePicker1);
        endPicker = (TextView)findViewById(R.id.datePicker2);

        RelativeLayout select_date1 = (RelativeLayout)findViewById(R.id.select_date1);
        // The "begin" and "end" strings passed here are the same ones returnDate compares against
        // to decide which text view to fill.
        select_date1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v, "begin");
            }
        });

        RelativeLayout select_date2 = (RelativeLayout)findViewById(R.id.select_date2);
        select_date2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v, "end");
            }
        });

        List<CookSubItem> listData1 = new ArrayList<CookSubItem>();
        List<CookSubItem> listData2 = new ArrayList<CookSubItem>();
        List<CookSubItem> listData3 = new ArrayList<CookSubItem>();
        List<CookSubItem> listData4 = new ArrayList<CookSubItem>();
        List<CookSubItem> listData5 = new ArrayList<CookSubItem>();
        List<CookSubItem> listData6 = new ArrayList<CookSubItem>();
        List<CookSubItem> listData7 = new ArrayList<CookSubItem>();

        // The list objects put here are the same instances handed to the adapters below, so adding
        // to or removing from mapdata changes what the lists show.
        mapdata.put(1, listData1);
        mapdata.put(2, listData2);
        mapdata.put(3, listData3);
        mapdata.put(4, listData4);
        mapdata.put(5, listData5);
        mapdata.put(6, listData6);
        mapdata.put(7, listData7);

        listView1 = (GrapeListView)findViewById(R.id.listview1);
        listView2 = (GrapeListView)findViewById(R.id.listview2);
        listView3 = (GrapeListView)findViewById(R.id.listview3);
        listView4 = (GrapeListView)findViewById(R.id.listview4);
        listView5 = (GrapeListView)findViewById(R.id.listview5);
        listView6 = (GrapeListView)findViewById(R.id.listview6);
        listView7 = (GrapeListView)findViewById(R.id.listview7);

        image1 = (ImageView)findViewById(R.id.imageView1);
        image1.setOnClickListener(mOnCLickListener);
        image2 = (ImageView)findViewById(R.id.imageView2);
        image2.setOnClickListener(mOnCLickListener);
        image3 = (ImageView)findViewById(R.id.imageView3);
        image3.setOnClickListener(mOnCLickListener);
        image4 = (ImageView)findViewById(R.id.imageView4);
        image4.setOnClickListener(mOnCLickListener);
        image5 = (ImageView)findViewById(R.id.imageView5);
        image5.setOnClickListener(mOnCLickListener);
        image6 = (ImageView)findViewById(R.id.imageView6);
        image6.setOnClickListener(mOnCLickListener);
        image7 = (ImageView)findViewById(R.id.imageView7);
        image7.setOnClickListener(mOnCLickListener);

        // Each adapter gets the shared delete listener, which forwards a tapped row's position and
        // day to confirm.
        adapater1 = new NewCookAdapter(this,mapdata.get(1),mListener);
        adapater2 = new NewCookAdapter(this,mapdata.get(2),mListener);
        adapater3 = new NewCookAdapter(this,mapdata.get(3),mListener);
        adapater4 = new NewCookAdapter(this,mapdata.get(4),mListener);
        adapater5 = new NewCookAdapter(this,mapdata.get(5),mListener);
        adapater6 = new NewCookAdapter(this,mapdata.get(6),mListener);
        adapater7 = new NewCookAdapter(this,mapdata.get(7),mListener);

        listView1.setAdapter(adapater1);
        listView2.setAdapter(adapater2);
        listView3.setAdapter(adapater3);
        listView4.setAdapter(adapater4);
        listView5.setAdapter(adapater5);
        listView6.setAdapter(adapater6);
        listView7.setAdapter(adapater7);
    }

    /**
     * Routes the system back key to the same confirmation dialog as the header back button.
     */
    @Override
    public void onBackPressed() {
        dialog.show();
    }

    /** 周选择器点击事件 **/
    private View.OnClickListener mOnCLickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Each image case differs only in the day number put in the "add" extra. For example,
            // imageView3 sends add=3, so the returned item lands in mapdata key 3.
            switch (v.getId()) {
                case R.id.imageView1:{

                    Intent intent = new Intent();
                    intent.putExtra("add",1);
                    intent.setClass(mApplication, NewSubCookActivity.class);
                    NewCookTextActivity.this.startActivityForResult(intent, ADD_TAG);
                }
                    break;
                case R.id.imageView2:{

                    Intent intent = new Intent();
                    intent.putExtra("add",2);
                    intent.setClass(mApplication, NewSubCookActivity.class);
                    NewCookTextActivity.this.startActivityForResult(intent, ADD_TAG);
                }
                    break;
                case R.id.imageView3:{

                    Intent intent = new Intent();
                    intent.putExtra("add",3);
                    intent.setClass(mApplication, NewSubCookActivity.class);
                    NewCookTextActivity.this.startActivityForResult(intent, ADD_TAG);
                }
                    break;
                case R.id.imageView4:{

                    Intent intent = new Intent();
                    intent.putExtra("add",4);
                    intent.setClass(mApplication, NewSubCookActivity.class);
                    NewCookTextActivity.this.startActivityForResult(intent, ADD_TAG);
                }
                    break;
                case R.id.imageView5:{

                    Intent intent = new Intent();
                    intent.putExtra("add",5);
                    intent.setClass(mApplication, NewSubCookActivity.class);
                    NewCookTextActivity.this.startActivityForResult(intent, ADD_TAG);
                }
                    break;
                case R.id.imageView6:{

                    Intent intent = new Intent();
                    intent.putExtra("add",6);
                    intent.setClass(mApplication, NewSubCookActivity.class);
                    NewCookTextActivity.this.startActivityForResult(intent, ADD_TAG);
                }
                    break;
                case R.id.imageView7:{

                    Intent intent = new Intent();
                    intent.putExtra("add",7);
                    intent.setClass(mApplication, NewSubCookActivity.class);
                    NewCookTextActivity.this.startActivityForResult(intent, ADD_TAG);
                }
                    break;
                default:
                    break;
            }
        }
    };

    /** 发布按钮监听事件 **/
    private View.OnClickListener mPublishListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The checks run in order: begin date, end date, date order, then at least one entry;
            // the first failure shows a toast and stops before any request is built.
            if(beginPicker.getText() == null || beginPicker.getText().equals("")){
                Toast.makeText(mApplication, "请选择开始日期", Toast.LENGTH_SHORT).show();
                return;
            }
            if(endPicker.getText() == null || endPicker.getText().equals("")){
                Toast.makeText(mApplication, "请选择结束日期", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both dates are parsed with the same yyyy-MM-dd pattern. If either text fails to
            // parse, the exception is caught, the order check is skipped and publishing goes on.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date  dateend   = sdf.parse(endPicker.getText().toString());
                Date  datebegin = sdf.parse(beginPicker.getText().toString());
                // The difference is in milliseconds. Equal dates give 0 and pass, while an end
                // date one day before the begin date gives a negative value and is refused.
                long diff = dateend.getTime() - datebegin.getTime();
                if (diff < 0) {
                    Toast.makeText(mApplication,
                            "开始时间大于结束时间，请重新设置",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

            } catch (ParseException e) {
            }

            // The publish is refused only if all seven days are empty; one entry on any day is
            // enough to continue.
            if(mapdata.get(1).isEmpty() && mapdata.get(2).isEmpty() &&
               mapdata.get(3).isEmpty() && mapdata.get(4).isEmpty() &&
               mapdata.get(5).isEmpty() && mapdata.get(6).isEmpty() &&
               mapdata.get(7).isEmpty()){
                Toast.makeText(mApplication, "请填写课程内容", Toast.LENGTH_SHORT).show();
                return;
            }

            // buildCourses fills jsonArray in place, adding one object per non-empty day.
            JSONArray jsonArray = new JSONArray();
            buildCourses(jsonArray);

            // The key and value arrays are matched by position, so a seventh field would need to
            // go into both arrays at the same index.
            String[] key = {"class_id","account_id","account_name","begin_date",
                    "end_date","content"};
            // Wraps the day array as an object under "content". The array's string form is spliced
            // into the text, giving for example {"content":[{"day":...,"details":[...]}]}.
            String   contentresult = "{\"content\":"+jsonArray+"}";
            User user =  UserDataManager.getInstance().getUser();
            // The class id comes from the selected class held by UserDataManager, and the account
            // id and name come from its current user; the two date values are the text views'
            // current text.
            Object[] value = {UserDataManager.getInstance().getClassiterm().class_id,user.account_id,user.name,beginPicker.getText(),
                            endPicker.getText(),contentresult};
            // The count 6 matches the length of both key and value.
            String params = Util.buildPostParams(6, key, value);
            // 10026 marks this request. EventHandler hands the reply to parsePublishsonObject only
            // when a success message carries this code in arg1.
            new HttpRequest(handler, Macro.setCookPic, 10026).postRequest(params);
        }
    };

    /** 删除事件监听**/
    private CourseDeleteConfirmListener mListener = new CourseDeleteConfirmListener(){

        @Override
        public void onConfirmClik(int pos, View v, int belong ) {
            confirm(pos,belong);
        }

    };

    /**
     * A new fragment is shown on each tap; the type string tells returnDate which field receives
     * the chosen date.
     */
    public void showDatePickerDialog(View v, String type) {
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setButtonType(type);
        datePicker.show(getFragmentManager(), "datePicker");
    }

    /**
     * Runs only for replies that reach EventHandler as successes carrying the publish code. A null
     * body is ignored with no message.
     */
    public void parsePublishsonObject(JSONObject json){


        if(json != null){
            int code;

            // A reply without a "code" field falls back to 1 and is treated as a failure; only 0
            // counts as success.
            code = json.optInt("code", 1);

            if(code == 0){

                Toast.makeText(NewCookTextActivity.this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // On success the caller gets RESULT_OK and this screen closes. The abandon dialog
                // also returns RESULT_OK, so the caller cannot tell the two apart by result code.
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(NewCookTextActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for ADD_TAG with RESULT_OK are handled; a cancelled add screen sets no
        // result and is ignored here.
        if(resultCode == RESULT_OK && requestCode == ADD_TAG) {

            Bundle b = data.getExtras();
            // The entry comes back under the extra key "key", the same key NewSubCookActivity uses
            // when it returns the item.
            CookSubItem item = (CookSubItem) b.get("key");
            int weekday = item.belong;
            List<CookSubItem> listData = mapdata.get(weekday);
            // Adding to the list taken from mapdata also changes the adapter's data, because both
            // hold the same list object; the switch below only refreshes the matching view.
            listData.add(item);

            // belong picks the adapter to refresh. For example, an item with belong 5 was appended
            // to key 5, so adapater5 is notified.
            switch (weekday) {
                case 1: {

                    adapater1.notifyDataSetChanged();
                }
                break;
                case 2: {

                    adapater2.notifyDataSetChanged();
                }
                break;
                case 3: {

                    adapater3.notifyDataSetChanged();
                }
                break;
                case 4: {

                    adapater4.notifyDataSetChanged();
                }
                break;
                case 5: {

                    adapater5.notifyDataSetChanged();
                }
                break;
                case 6: {

                    adapater6.notifyDataSetChanged();
                }
                break;
                case 7: {

                    adapater7.notifyDataSetChanged();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Walks keys 1 to mapdata.size() in order, so the days appear Monday first. Days with no
     * entries are left out, so with entries only on days 1 and 3 the array holds two objects.
     */
    private void buildCourses(JSONArray jsonArray ){
        try {
            // The loop expects the keys to run without gaps from 1 to the map's size, which the
            // seven puts in initView provide.
            for(int i = 1; i <= mapdata.size(); i++){

                JSONArray daycourseArray = new JSONArray();
                JSONObject dayobject     = new JSONObject();
                List<CookSubItem> listData = mapdata.get(i);

                // An empty day adds nothing, so the server receives no placeholder for days
                // without entries.
                if(!listData.isEmpty()){

                    for (CookSubItem item : listData) {

                        // Each entry becomes an object holding its desc and value; belong is not
                        // sent, since the enclosing day object already names the day.
                        JSONObject subobject= new JSONObject();
                        subobject.put("desc", item.desc);
                        subobject.put("value", item.value);
                        daycourseArray.put(subobject);
                    }

                    // Maps the key to the Chinese weekday label sent as "day": 1 is Monday and 7
                    // is Sunday.
                    switch (i) {
                        case 1: {
                            dayobject.put("day", "星期一");
                        }
                        break;
                        case 2: {
                            dayobject.put("day", "星期二");
                        }
                        break;
                        case 3: {
                            dayobject.put("day", "星期三");
                        }
                        break;
                        case 4: {
                            dayobject.put("day", "星期四");
                        }
                        break;
                        case 5: {
                            dayobject.put("day", "星期五");
                        }
                        break;
                        case 6: {
                            dayobject.put("day", "星期六");
                        }
                        break;
                        case 7: {
                            dayobject.put("day", "星期天");
                        }
                        break;
                        default:
                            break;
                    }
                    dayobject.put("details", daycourseArray);
                    jsonArray.put(dayobject);
                }
            }

        } catch (JSONException e) {
        }
    }

    /**
     * Callback from the date picker; a type other than "begin" or "end" leaves both fields
     * unchanged.
     */
    @Override
    public void returnDate(String date,String buttonType) {
        if(buttonType.equals("begin")) {
            beginPicker.setText(date);
        }else if(buttonType.equals("end")) {
            endPicker.setText(date);
        }
    }

    /**
     * Asks before deleting; nothing is removed unless the positive button is pressed.
     */
    public void confirm(int pos,int belong){

        new android.app.AlertDialog.Builder(this).setMessage("删除该食谱?")
                .setTitle("提示")
                .setPositiveButton( "确认", new  DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // pos is an int, so this removes by index from the day's list; the row
                        // then disappears once the matching adapter is notified below.
                        mapdata.get(belong).remove(pos);
                        switch(belong)
                        {
                            case 1:{

                                adapater1.notifyDataSetChanged();
                            }
                            break;
                            case 2:{

                                adapater2.notifyDataSetChanged();
                            }
                            break;
                            case 3:{

                                adapater3.notifyDataSetChanged();
                            }
                            break;
                            case 4:{

                                adapater4.notifyDataSetChanged();
                            }
                            break;
                            case 5:{

                                adapater5.notifyDataSetChanged();
                            }
                            break;
                            case 6:{

                                adapater6.notifyDataSetChanged();
                            }
                            break;
                            case 7:{

                                adapater7.notifyDataSetChanged();
                            }
                            break;
                            default:
                                break;
                        }

                    }
                })
                .setNegativeButton( "取消" ,  new  DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * 当有内容上传时创建对话框
     * @param activity 当前对话框所在的Activity
     * @return 放弃上传的确认对话框
     */
    public static AlertDialog createDialog(final Activity activity) {

        // The positive button returns RESULT_OK and finishes the given activity; the negative
        // button has an empty handler, so pressing it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("您确定要放弃上传吗?");
        builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.setResult(RESULT_OK);
                activity.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Cancelable, so the back key closes the dialog without leaving the screen.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * 自定义适配器
     *
     */
    public class NewCookAdapter extends BaseAdapter {

        private ViewHolder holder;
        /**
         * Replaced in the constructor by the list passed in, which is one of mapdata's lists, so
         * the adapter always reads the activity's current entries.
         */
        private List<CookSubItem> courseItems = new ArrayList<CookSubItem>();
        private Context context;
        private CourseDeleteConfirmListener mListener;

        public NewCookAdapter(Context context, List<CookSubItem> courses,CourseDeleteConfirmListener mOnShowItemClick) {
            this.context = context;
            this.courseItems = courses;
            this.mListener = mOnShowItemClick;
        }

        @Override
        public int getCount() {
            return courseItems.size();
        }

        @Override
        public Object getItem(int position) {
            return courseItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift when an earlier entry is removed.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            // A recycled row reuses the views cached in its tag, and only a new row is inflated
            // and looked up.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_newcook_layout, null);
                holder.name = (TextView) view.findViewById(R.id.course_begin);
                holder.value = (TextView) view.findViewById(R.id.course_content);
                holder.course_image =(ImageView) view.findViewById(R.id.course_image);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.name.setText(courseItems.get(position).desc);
            holder.value.setText(courseItems.get(position).value);

            // The listener is set again on every bind, because a recycled row may now show a
            // different position. It reports that position and the item's belong value, which
            // confirm uses to find the list to remove from.
            holder.course_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onConfirmClik(position,v,courseItems.get(position).belong);
                }
            });

            return view;
        }

        class ViewHolder {
            TextView  name;
            TextView  value;
            ImageView course_image;
        }
    }

    /**
     * Handler修饰为private
     */
    private static class EventHandler extends Handler {
        /**
         * The activity is held weakly; if it has been collected, handleMessage drops the message.
         */
        private final WeakReference<NewCookTextActivity> mActivity;

        public EventHandler(NewCookTextActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null activity means the screen is gone, so neither a toast nor parsing is
            // attempted.
            NewCookTextActivity activity = mActivity.get();

            if (activity != null) {
                // 响应消息
                switch (msg.what) {
                    case 259: {
                        // 请求失败
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    } break;
                    case 272:
                        // 请求成功
                        JSONObject json = (JSONObject) msg.obj;
                        // arg1 carries the request code given to HttpRequest. For 10026 the
                        // response body in json is checked by parsePublishsonObject.
                        int requestCode = msg.arg1;
                        if (requestCode == 10026) {

                            activity.parsePublishsonObject(json);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
