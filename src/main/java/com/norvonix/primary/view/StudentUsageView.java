/*
 * Shows one student's avatar, name and usage state in a view inflated from item_usage, with an
 * invite button. Taps on that button go to a StudentUsageListener along with the position stored
 * through setTag. setData chooses the state label and whether the invite button is visible.
 */
package com.norvonix.primary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.listener.StudentUsageListener;
import com.norvonix.primary.register.StudentUsageBean;

public class StudentUsageView extends FrameLayout {

    ImageView student_item_image;
    TextView student_state, student_name;
    Button invite_button;
    private StudentUsageListener mOnShowItemClick;
    private Context mContext;
    private int position;

    public StudentUsageView(Context context) {
        this(context, null);
    }

    public StudentUsageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentUsageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_usage, this, true);
        init();
    }

    private void init() {
        student_item_image = (ImageView) findViewById(R.id.student_item_image);
        student_name = (TextView) findViewById(R.id.student_name);
        student_state = (TextView) findViewById(R.id.student_state);
        invite_button = (Button) findViewById(R.id.invite_button);
        invite_button.setOnClickListener(mOnClickListener);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The invite button is the only view wired to this listener; without a listener,
                // taps are ignored.
                case R.id.invite_button:
                    if (mOnShowItemClick != null) {
                        mOnShowItemClick.onInviteClik(position, view);
                    }
                    break;
            }
        }
    };

    public void setData(StudentUsageBean item) {
        // The tag is set and compared at once, so the image loads only when the picture URL is
        // non-null; otherwise the image view keeps its current content.
        student_item_image.setTag(item.getPicture_url());
        if (student_item_image.getTag() != null && student_item_image.getTag().equals(item.getPicture_url())) {
            GlideUtil.showImage(mContext, item.getPicture_url(), student_item_image);
        }
        student_name.setText(item.getStudent_name());
        // State -1 shows the invite button, while 1 and every other value hide it with INVISIBLE,
        // which keeps its space. Background and text are reset in every branch, so each bind
        // leaves the button looking the same.
        if (item.getState() == -1) {
            student_state.setText("未使用");
            invite_button.setVisibility(View.VISIBLE);
            invite_button.setBackgroundResource(R.drawable.lanse_yuanjiao);
            invite_button.setText("邀请");
        } else if (item.getState() == 1) {
            student_state.setText("已邀请");
            invite_button.setVisibility(View.INVISIBLE);
            invite_button.setBackgroundResource(R.drawable.lanse_yuanjiao);
            invite_button.setText("邀请");
        } else {
            student_state.setText("已使用");
            invite_button.setVisibility(View.INVISIBLE);
            invite_button.setBackgroundResource(R.drawable.lanse_yuanjiao);
            invite_button.setText("邀请");
        }
    }

    @Override
    public void setTag(Object tag) {
        // Only Integer tags update the position reported to onInviteClik.
        if (tag instanceof Integer) {
            this.position = (Integer) tag;
        }
        super.setTag(tag);
    }

    public void setOnShowItemClick(StudentUsageListener onShowItemClick) {
        mOnShowItemClick = onShowItemClick;
    }
}
