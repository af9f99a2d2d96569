/*
 * Base for the fragments that pick notice recipients. The create factory picks a concrete subclass
 * from the Type, stores the title on the instance and passes the type and the optional data list
 * through the argument Bundle, where subclasses read them back. Subclasses implement confirm, and
 * the two error helpers toggle a shared empty-state layout inside the subclass view.
 */
package com.norvonix.primary.notice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.norvonix.primary.R;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class AnnounceBaseFragment extends Fragment {
    public static String ACTION_NEW_ANNOUNCE = "NEW_ANNOUNCE";

    public enum Type implements Serializable {
        TYPE_CLASS, TYPE_GROUP, TYPE_STUDENT, TYPE_TEACHER
    }

    protected Type type;
    public String title;

    /**
     * Class and group types get the tree fragment; student, teacher and null types get the person
     * fragment. The data key is absent when data is null.
     */
    public static AnnounceBaseFragment create(Type type, ArrayList data, String title) {
        AnnounceBaseFragment fragment;
        if (type == Type.TYPE_CLASS || type == Type.TYPE_GROUP) {
            fragment = new AnnounceGroupFragment();
        } else {
            fragment = new AnnouncePersonFragment();
        }
        fragment.title = title;
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        if (data != null) {
            bundle.putSerializable("data", data);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public abstract void confirm();

    /**
     * Call only once the view exists; a null msg leaves the current message text unchanged.
     */
    public void showErrorLayout(String msg) {
        View layout = getView().findViewById(R.id.layout_nothing);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
            TextView textMsg = (TextView) getView().findViewById(R.id.text_msg_error);
            if (msg != null) {
                textMsg.setText(msg);
            }
        }
    }

    public void hideErrorLayout() {
        View layout = getView().findViewById(R.id.layout_nothing);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }
}
