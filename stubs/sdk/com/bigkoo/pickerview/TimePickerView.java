// Stand-in for the Android-PickerView library: a dialog of NumberPickers for the chosen date/time fields.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, false, false, false};
        private String[] labels = {"", "", "", "", "", ""};
        private Calendar date, start, end;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /**
         * This setter and those for divider color, content size, background and decor view are
         * ignored here; the library uses them to style or place its picker.
         */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setBackgroundId(int color) {
            return this;
        }

        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder b;

    private TimePickerView(Builder b) {
        this.b = b;
    }

    public void show() {
        final Calendar cal = (Calendar) (b.date != null ? b.date : Calendar.getInstance()).clone();
        final LinearLayout row = new LinearLayout(b.context);
        row.setGravity(Gravity.CENTER);
        final NumberPicker[] p = new NumberPicker[6];
        // Only the year wheel takes the range bounds. The library also limits its month and day
        // wheels to the range, whereas here a pick outside it is clamped when confirmed.
        int[] min = {b.start != null ? b.start.get(Calendar.YEAR) : 1900, 1, 1, 0, 0, 0};
        int[] max = {b.end != null ? b.end.get(Calendar.YEAR) : 2100, 12, cal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            final String label = b.labels[i];
            p[i] = new NumberPicker(b.context);
            p[i].setMinValue(min[i]);
            p[i].setMaxValue(max[i]);
            p[i].setValue(cal.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            p[i].setFormatter(new NumberPicker.Formatter() {
                public String format(int value) {
                    return (value < 10 ? "0" : "") + value + label;
                }
            });
            if (b.type[i]) row.addView(p[i]);
        }
        NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(p[0].getValue(), p[1].getValue() - 1, 1);
                p[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        p[0].setOnValueChangedListener(days);
        p[1].setOnValueChangedListener(days);
        new AlertDialog.Builder(b.context).setView(row).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        for (int i = 0; i < 6; i++) cal.set(FIELDS[i], p[i].getValue() - (i == 1 ? 1 : 0));
                        if (b.start != null && cal.before(b.start)) cal.setTime(b.start.getTime());
                        if (b.end != null && cal.after(b.end)) cal.setTime(b.end.getTime());
                        b.listener.onTimeSelect(cal.getTime(), row);
                    }
                }).show();
    }
}
