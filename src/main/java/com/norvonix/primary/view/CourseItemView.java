/*
 * Builds one row of a course list showing a begin time, an end time and text from a NewCourseItem.
 * A tap on the course image is passed to a CourseDeleteConfirmListener with the row index taken
 * from setTag, the tapped view and the item's belong value.
 */
package com.norvonix.primary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.util.CourseDeleteConfirmListener;
import com.norvonix.primary.model.NewCourseItem;

/**
 * 描述:课程列表项的自定义View
 *
 */
public class CourseItemView extends FrameLayout {
    
  
    TextView beginTime;
    TextView endTime;
    TextView content;
    ImageView course_image;
    private int position;
 
    private Context mContext;
    private CourseDeleteConfirmListener mOnShowItemClick;
    /**
     * Copied from the item in setData and handed back on a tap. It stays null until setData has
     * run.
     */
    private Integer belong;
    private OnClickListener mOnClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	
            switch (v.getId()) {
                case R.id.course_image:
                    if (mOnShowItemClick != null) {
                        // Passes the tapped view as well, so the listener can anchor UI to it.
                        // Nothing happens when no listener is set.
                        mOnShowItemClick.onConfirmClik(position,v,belong);
                    }
                    break;
                default: break;
              
            }
        }
    };

    public CourseItemView(Context context) {
        this(context, null);
    }

    public CourseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater service = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        service.inflate(R.layout.item_newcourse, this, true);
        init();
    }

    private void init() {
        beginTime = (TextView) findViewById(R.id.course_begin);
        endTime = (TextView) findViewById(R.id.course_end);
        content = (TextView) findViewById(R.id.course_content);
        course_image = (ImageView) findViewById(R.id.course_image);
        course_image.setOnClickListener(mOnClickListener);
        

        
    }

    public void setData(NewCourseItem data) {
        beginTime.setText(data.beginTime);
        endTime.setText(data.endTime);
        content.setText(data.content);
        belong = data.belong;
  
    }

    
    @Override
    public void setTag(Object tag) {
        // Only an Integer tag updates the row index; the tag is stored in every case.
        if (tag instanceof Integer) {
            position = (Integer) tag;
        }
        super.setTag(tag);
    }

    public void setOnShowItemClick(CourseDeleteConfirmListener onShowItemClick) {
        mOnShowItemClick = onShowItemClick;
    }
}
