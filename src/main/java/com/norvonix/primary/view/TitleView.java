/*
 * A title bar built from the pub_title_view layout. The constructor inflates it into this
 * FrameLayout, finds the title and the left and right controls, and hides the left layout, the
 * right text button and the right icon. Callers show controls through the setters, which make a
 * control visible and attach the click listener when one is given. The text size and color setters
 * also re-center their button's text.
 */
package com.norvonix.primary.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.R;

public class TitleView extends FrameLayout {
    private TextView mTitle;
    private Button mLeftBtn;
    private TextView mRightBtn;
    private View mLeftLayout;
    private TextView mRightImg;
    
    public TitleView(Context context) {
        this(context, null);
    }
    
    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    } 
    
    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // Inflating with attachToRoot set to true adds the layout's views under this view, so the
        // findViewById lookups below must come after this call.
        LayoutInflater  inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pub_title_view, this, true);
        mTitle = (TextView) findViewById(R.id.title_text);
        mLeftLayout = (RelativeLayout) findViewById(R.id.left_layout);
        mRightImg = (TextView) findViewById(R.id.public_head_in);
        mLeftBtn = (Button) findViewById(R.id.left_btn);
        mRightBtn = (TextView) findViewById(R.id.right_btn);
        
        mLeftLayout.setVisibility(View.GONE);
        mRightBtn.setVisibility(View.GONE);
        mRightImg.setVisibility(View.GONE);
    }
    
    public void setTitle(String title) {
        mTitle.setText(title);
    }
    
    public void setTitle(int resid) {
        mTitle.setText(resid);
    }
    
    public String getTitle() {
        return mTitle.getText().toString();
    }
    
    /**
     * A null listener leaves any listener set earlier in place, because setOnClickListener is
     * skipped.
     */
    public void setBackButton(OnClickListener listener) {
    	mLeftLayout.setVisibility(View.VISIBLE);
        if (null != listener) {
            mLeftLayout.setOnClickListener(listener);
        }
    }
    
    public void setLeftButton(String name, int iconId, OnClickListener listener) {
    	mLeftBtn.setVisibility(View.VISIBLE);
    	mLeftBtn.setText(name);
    	mLeftBtn.setBackgroundResource(iconId);
        if (null != listener) {
            mLeftBtn.setOnClickListener(listener);
        }
    }
    
    /**
     * The text button and the icon are decided separately. For example, name "Save" with iconId 0
     * shows only the text, while an empty or null name with a nonzero icon shows only the icon.
     * The same listener goes to each control shown.
     */
    public void setRightButton(String name, int iconId, OnClickListener listener) {
    	if(!TextUtils.isEmpty(name)){
    		mRightBtn.setVisibility(View.VISIBLE);
    		mRightBtn.setText(name);
    		mRightBtn.setGravity(Gravity.CENTER_VERTICAL);
            if (null != listener) {
            	mRightBtn.setOnClickListener(listener);
            }
    	}else{
    		mRightBtn.setVisibility(View.GONE);
    	}
    	if(iconId!= 0){
    		mRightImg.setVisibility(View.VISIBLE);
        	mRightImg.setBackgroundResource(iconId);
            if (null != listener) {
            	mRightImg.setOnClickListener(listener);
            }
        	
    	}else{
    		mRightImg.setVisibility(View.GONE);
    	}
    }
    
    public void setLeftButtonTextSize(int textSize) {
    	// The size is read as scaled pixels, so 16 means 16sp and follows the user's font scale.
    	mLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	mLeftBtn.setGravity(Gravity.CENTER);
    }
    
    public void setRightButtonTextSize(int textSize) {
    	mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	mRightBtn.setGravity(Gravity.CENTER);
    }
    
    public void setLeftButtonTextColor(String color) {
    	// Color.parseColor takes strings such as "#RRGGBB" or "#AARRGGBB" and throws
    	// IllegalArgumentException for text it can't parse.
    	mLeftBtn.setTextColor(Color.parseColor(color));
    	mLeftBtn.setGravity(Gravity.CENTER);
    }
    
    public void setRightButtonTextColor(String color) {
    	mRightBtn.setTextColor(Color.parseColor(color));
    	mRightBtn.setGravity(Gravity.CENTER);
    }
}
