package com.norvonix.primary.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvonix.primary.R;

/**
 * Comment bar: an EditText and a send button. setIds names the post (feedId) and the comment
 * answered (parentId, -1 = none) with a hint such as "回复 X:"; send passes the text and both ids
 * to the OnSendListener and clears the field.
 */
public class InputMessageView extends LinearLayout {
    private EditText mEditText;
    private OnSendListener mOnSendListener;
    private long mFeedId;
    private long mParentId = -1;

    public interface OnSendListener {
        void onSend(String msg, long feedId, long parentId);
    }

    public InputMessageView(Context context) {
        this(context, null);
    }

    public InputMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_input_message, this, true);
        mEditText = (EditText) findViewById(R.id.input_edit);
        findViewById(R.id.input_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSendListener != null) {
                    String msg = mEditText.getText().toString().trim();
                    mOnSendListener.onSend(msg, mFeedId, mParentId);
                    if (!TextUtils.isEmpty(msg)) {
                        mEditText.setText("");
                    }
                }
            }
        });
    }

    public EditText getEditTextView() {
        return mEditText;
    }

    public void setIds(long feedId, long parentId, String hintText) {
        mFeedId = feedId;
        mParentId = parentId;
        mEditText.setText("");
        mEditText.setHint(TextUtils.isEmpty(hintText) ? "评论" : hintText);
        mEditText.requestFocus();
    }

    public void setOnSendListener(OnSendListener listener) {
        mOnSendListener = listener;
    }
}
