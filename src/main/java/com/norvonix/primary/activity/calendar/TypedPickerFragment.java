package com.norvonix.primary.activity.calendar;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

/**
 * A picker dialog that opens on now and hands its result back with the button type given to
 * setButtonType, kept when the dialog is re-created.
 */
public abstract class TypedPickerFragment extends DialogFragment {
    private static final String KEY_TYPE = "buttonType";
    protected String buttonType = "";

    public void setButtonType(String type) {
        buttonType = type;
    }

    protected abstract Dialog createPicker(Calendar now);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TYPE, buttonType);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            buttonType = savedInstanceState.getString(KEY_TYPE, buttonType);
        }
        return createPicker(Calendar.getInstance());
    }
}
