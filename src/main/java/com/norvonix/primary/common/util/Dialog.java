/*
 * Builds and shows a themed dialog from the dialog layout, hiding the title when it is empty and
 * showing the divider only when both title and message are present. The cancel button always
 * dismisses, while the OK button only runs the caller's listener, so that listener must dismiss
 * the returned dialog itself. Empty button texts keep the layout's default labels.
 */
package com.norvonix.primary.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;

public class Dialog {
    /**
     * Single-button-text variant; passing "" for the cancel text keeps the layout's default cancel
     * label.
     */
    public static android.app.Dialog showAlertDialog(Context context, String title, String msg, String btnTxtOK, View.OnClickListener onClickListener) {
        return showAlertDialog(context, title, msg, btnTxtOK, "", onClickListener);
    }

    public static android.app.Dialog
    showAlertDialog(Context context, String title, String msg,
                    String btnTxtOK, String btnTxtCancel,
                    View.OnClickListener onClickListener) {
        final android.app.Dialog dialog = new android.app.Dialog(context, R.style.Theme_dialog);
        View view = View.inflate(context, R.layout.dialog, null);
        /**
         * 初始化标题
         */
        TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
        if (!TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }

        /**
         * msg
         */
        TextView tv_msg = (TextView) view.findViewById(R.id.dialog_msg);
        // An empty message leaves whatever text the layout supplies.
        if (!TextUtils.isEmpty(msg)) {
            tv_msg.setText(msg);
        }

        ImageView lineview = (ImageView) view.findViewById(R.id.dialog_line);

        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg)) {
            lineview.setVisibility(View.VISIBLE);
        } else {
            lineview.setVisibility(View.GONE);
        }
        /**
         * 确定按钮
         */
        Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
        if (!TextUtils.isEmpty(btnTxtOK)) {
            btn_sure.setText(btnTxtOK);
        }
        /**
         * 取消按钮
         */
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        if (!TextUtils.isEmpty(btnTxtCancel)) {
            btn_cancel.setText(btnTxtCancel);
        }
        // No dismissal is attached here, so the dialog stays open unless onClickListener closes
        // it.
        btn_sure.setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        // The dialog is already showing when returned, so the caller can keep the reference to
        // dismiss it later.
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }


}
