package com.norvonix.primary.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS-style alert: title, message and up to two buttons. Each setter returns this; a button click
 * runs its listener and closes the dialog. Without buttons, show() adds an "确定" that just closes.
 */
public class DialogIosAlert {
    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private TextView btnNeg;
    private TextView btnPos;

    public DialogIosAlert(Context context) {
        this.context = context;
    }

    public DialogIosAlert builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        root.setBackground(bg);
        root.setMinimumWidth(dp(270));
        txtTitle = text(18, Color.BLACK);
        txtMsg = text(15, Color.DKGRAY);
        root.addView(txtTitle);
        root.addView(txtMsg);
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        LinearLayout buttons = new LinearLayout(context);
        btnNeg = text(17, 0xff037bff);
        btnPos = text(17, 0xff037bff);
        buttons.addView(btnNeg, new LinearLayout.LayoutParams(0, dp(44), 1));
        buttons.addView(btnPos, new LinearLayout.LayoutParams(0, dp(44), 1));
        root.addView(buttons);
        btnNeg.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new GradientDrawable());
        }
        return this;
    }

    public DialogIosAlert setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogIosAlert setMsg(String msg) {
        txtMsg.setText(msg);
        txtMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogIosAlert setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public DialogIosAlert setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public DialogIosAlert setPositiveButton(String text, View.OnClickListener listener) {
        button(btnPos, text, listener);
        return this;
    }

    public DialogIosAlert setNegativeButton(String text, View.OnClickListener listener) {
        button(btnNeg, text, listener);
        return this;
    }

    public void show() {
        if (btnPos.getVisibility() != View.VISIBLE && btnNeg.getVisibility() != View.VISIBLE) {
            button(btnPos, "确定", null);
        }
        dialog.show();
    }

    private void button(TextView btn, String text, final View.OnClickListener listener) {
        btn.setText(text);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    private TextView text(int sp, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp(15), dp(10), dp(15), dp(10));
        tv.setVisibility(View.GONE);
        return tv;
    }

    private int dp(int v) {
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
