package com.norvonix.primary.view;

import android.app.ProgressDialog;
import android.content.Context;

/** A spinning wait dialog; cancelable says whether back closes it. */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        setMessage("请稍候…");
    }
}
