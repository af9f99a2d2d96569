/*
 * Shows one join request (student name, relation, request date and state) in a view inflated from
 * item_apply. Approve and refuse taps go to a StudentApplyListener together with the position
 * stored by setTag. setData chooses between the pending buttons and a state label based on
 * item.state.
 */
package com.norvonix.primary.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.listener.StudentApplyListener;
import com.norvonix.primary.register.RegisterItem;

public class StudentApplyView extends FrameLayout {

    Button confirm_button, refuse_button;
    TextView apply_state, apply_time, apply_content;
    private StudentApplyListener mOnShowItemClick;
    private Context mContext;
    private int position;
    /**
     * Original text colors of the state label, captured before any setData, so that the approved
     * state can restore them after a refused bind has changed the color.
     */
    private ColorStateList mStateColors;

    public StudentApplyView(Context context) {
        this(context, null);
    }

    public StudentApplyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentApplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_apply, this, true);
        init();
    }

    private void init() {
        apply_content = (TextView) findViewById(R.id.apply_content);
        apply_time = (TextView) findViewById(R.id.apply_time);
        apply_state = (TextView) findViewById(R.id.apply_state);
        mStateColors = apply_state.getTextColors();
        confirm_button = (Button) findViewById(R.id.confirm_button);
        confirm_button.setOnClickListener(mOnClickListener);
        refuse_button = (Button) findViewById(R.id.refuse_button);
        refuse_button.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both callbacks get the position and the tapped button; with no listener set, taps
            // are ignored.
            switch (view.getId()) {
                case R.id.refuse_button:
                    if (mOnShowItemClick != null) {
                        mOnShowItemClick.onRefuseClik(position, view);
                    }
                    break;
                case R.id.confirm_button:
                    if (mOnShowItemClick != null) {
                        mOnShowItemClick.onConfirmClik(position, view);
                    }
                    break;
            }
        }
    };

    public void setData(RegisterItem item) {
        // The text is built by string concatenation, so a null name or relation prints as "null".
        apply_content.setText(item.studentName + "的" + item.relation + "申请加入");
        apply_time.setText("申请时间：" + item.createDate);
        // State 0 shows the buttons and hides the label; states 1 and 2 hide the buttons and show
        // a label with its own color. Any other state changes nothing, so the view keeps whatever
        // the previous bind left.
        if (item.state == 0) {
            apply_state.setVisibility(View.GONE);
            confirm_button.setVisibility(View.VISIBLE);
            refuse_button.setVisibility(View.VISIBLE);
        } else if (item.state == 1) {
            apply_state.setVisibility(View.VISIBLE);
            apply_state.setText("已通过");
            apply_state.setTextColor(mStateColors);
            confirm_button.setVisibility(View.GONE);
            refuse_button.setVisibility(View.GONE);
        } else if (item.state == 2) {
            apply_state.setVisibility(View.VISIBLE);
            apply_state.setText("已拒绝");
            apply_state.setTextColor(mContext.getResources().getColor(R.color.name_color));
            confirm_button.setVisibility(View.GONE);
            refuse_button.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTag(Object tag) {
        // Non-Integer tags are stored but leave position unchanged.
        if (tag instanceof Integer) {
            this.position = (Integer) tag;
        }
        super.setTag(tag);
    }

    public void setOnShowItemClick(StudentApplyListener onShowItemClick) {
        mOnShowItemClick = onShowItemClick;
    }
}
