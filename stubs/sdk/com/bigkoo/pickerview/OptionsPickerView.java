// Stand-in for the Android-PickerView library: a dialog listing the options; picking one reports its index.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;

public class OptionsPickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder b;
    private ArrayList<String> items = new ArrayList<String>();

    private OptionsPickerView(Builder b) {
        this.b = b;
    }

    public void setPicker(ArrayList<String> items) {
        this.items = items;
    }

    public void show() {
        new AlertDialog.Builder(b.context).setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A tap reports the item at once, with 0 for the other levels; the library reports
                // only on its confirm button.
                b.listener.onOptionsSelect(which, 0, 0, null);
            }
        }).show();
    }
}
