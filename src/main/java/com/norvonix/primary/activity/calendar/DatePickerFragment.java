package com.norvonix.primary.activity.calendar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker dialog that opens on today. The picked date goes to the hosting activity, which must
 * implement TheListener, as "yyyy-MM-dd" together with the button type given to setButtonType.
 */
public class DatePickerFragment extends TypedPickerFragment implements DatePickerDialog.OnDateSetListener {

    public interface TheListener {
        void returnDate(String date, String buttonType);
    }

    @Override
    protected Dialog createPicker(Calendar c) {
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (getActivity() instanceof TheListener) {
            String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
            ((TheListener) getActivity()).returnDate(date, buttonType);
        }
    }
}
