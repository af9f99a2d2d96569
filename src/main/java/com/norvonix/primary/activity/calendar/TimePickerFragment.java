package com.norvonix.primary.activity.calendar;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Time picker dialog that opens on the current time. The picked time goes to the hosting activity,
 * which must implement TimeListener, as "HH:mm" together with the button type given to setButtonType.
 */
public class TimePickerFragment extends TypedPickerFragment implements TimePickerDialog.OnTimeSetListener {

    public interface TimeListener {
        void returnTime(String time, String type);
    }

    @Override
    protected Dialog createPicker(Calendar c) {
        return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        if (getActivity() instanceof TimeListener) {
            ((TimeListener) getActivity()).returnTime(String.format(Locale.US, "%02d:%02d", hour, minute), buttonType);
        }
    }
}
