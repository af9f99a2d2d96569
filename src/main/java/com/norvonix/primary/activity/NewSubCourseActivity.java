/*
 * Collects a begin time, an end time and text for a course entry, checks that begin is not after
 * end, and returns the entry to the caller as a NewCourseItem under the extra key.
 * TimePickerFragment delivers times through returnTime, which writes each one into the matching
 * button by type. The publish listener later reads both back from the button text in HH:mm form.
 * addtype, taken from the launching intent's add extra, is copied into belong.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.activity.calendar.TimePickerFragment;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.model.NewCourseItem;

public class NewSubCourseActivity extends BasicAppCompatActivity implements TimePickerFragment.TimeListener{
    
    private Button btnCancle;
    private Button mBtnPublish,beginTime;
    private Button endTime;
    private EditText contentView;
    private Integer addtype;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_subcourse);
        // Defaults to 0 when the intent has no add extra.
        addtype = getIntent().getIntExtra("add", 0);
        initView();
    }
    
    public void initView(){
       
        mBtnPublish = (Button)findViewById(R.id.publish_courese);
        
        btnCancle = (Button)findViewById(R.id.btn_cancle);
        
        btnCancle.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
              finish();
            }
        });
        beginTime = (Button)findViewById(R.id.begin_time_value);
        beginTime.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
              showTimePickerDialog(v,"begin");
            }
        });
        
        endTime = (Button)findViewById(R.id.end_time_value);
        endTime.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
              showTimePickerDialog(v,"end");
            }
        });
        
        contentView = (EditText)findViewById(R.id.courese_content);
        
        
        mBtnPublish.setOnClickListener(mPublishListener);
        
    }
    
    private View.OnClickListener mPublishListener = new View.OnClickListener(){
        
        @Override
        public void onClick(View v) {
            //输入框为空 
            String begin = beginTime.getText().toString();
            String end = endTime.getText().toString();
            String content = contentView.getText().toString();
            // All three fields must be filled; the times stay empty until the picker has set them.
            if(TextUtils.isEmpty(begin)||TextUtils.isEmpty(end)||TextUtils.isEmpty(content)){
                Toast.makeText(NewSubCourseActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();
            }else{
                int _begin_hour_int; 
                int _begin_second_int; 
                int _end_hour_int; 
                int _end_second_int; 
                
                //格式 00:34
                String[]_minute_str1 = begin.split(":");
                // The text must contain a colon: for 08:05, the parts 08 and 05 give hour 8 and
                // minute 5.
                _begin_hour_int = getMinute(_minute_str1[0]);
                _begin_second_int = getMinute(_minute_str1[1]);
                
                String[]_minute_str2 = end.split(":");
                _end_hour_int = getMinute(_minute_str2[0]);
                _end_second_int = getMinute(_minute_str2[1]);
                
                // Hours are compared first and minutes only when the hours are equal, so 09:30 to
                // 09:15 is rejected, while equal begin and end times are accepted.
                if(_begin_hour_int > _end_hour_int){
                    Toast.makeText(NewSubCourseActivity.this, "开始时间不能晚于结束时间",Toast.LENGTH_SHORT).show();
                }else if(_begin_hour_int==_end_hour_int&&_begin_second_int>_end_second_int){
                    Toast.makeText(NewSubCourseActivity.this, "开始时间不能晚于结束时间",Toast.LENGTH_SHORT).show();
                }else{
                    //全部满足时就添加一个item，然后返回
                    NewCourseItem newCourseItem= new NewCourseItem();
                    newCourseItem.beginTime = begin;//06:00
                    newCourseItem.endTime = end;//17:30
                    newCourseItem.content = content;
                    newCourseItem.belong = addtype;
                    Intent intent = new Intent();
                    intent.putExtra("key", newCourseItem);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }

        }
    };
    
    /**
     * Handles a field with a leading zero by parsing only its second character, so 07 gives 7; any
     * other field is parsed whole, so 12 gives 12.
     */
    private int getMinute (String value1){
        int main_minute;
        if(value1.charAt(0)=='0'){
            main_minute = Integer.parseInt(String.valueOf(value1.charAt(1)));
        }else{
            main_minute = Integer.parseInt(value1);
        }
        return main_minute;
    }
    
    //开始结束时间
    
    public void showTimePickerDialog(View v,String t){
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        // The type string, begin or end, is what returnTime uses to pick which button gets the
        // chosen time.
        timePickerFragment.setButtonType(t);
        timePickerFragment.show(getFragmentManager(),"timePicker");
    }

    @Override
    public void returnTime(String time,String type) {
        // Any type other than begin or end is ignored.
        if(type.equals("begin")){
            beginTime.setText(time);
        }else if (type.equals("end")){
            endTime.setText(time);
        }
        
    }
    
}
