/*
 * Adds tap-to-call to the guardian rows built by ParentsAdapter: the parent class lays out each
 * row, then its phone text view gets a listener that dials that item's account_no through
 * Util.callPhone, using the row's own context.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norvonix.primary.R;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.model.GuardianBean;

import java.util.ArrayList;

/** The parents of one student (photo, name, relation, phone): the rows of ParentsAdapter; a tap on the phone calls. */
public class ContactStinglAdapter extends ParentsAdapter {

    public ContactStinglAdapter(Context context, ArrayList<GuardianBean> parents) {
        super(context, parents);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View row = super.getView(position, convertView, parent);
        // The number is read on every bind, so a recycled row dials the guardian it now shows, not
        // the one it was built for.
        final String phone = ((GuardianBean) getItem(position)).account_no;
        row.findViewById(R.id.phone_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.callPhone(phone, row.getContext());
            }
        });
        return row;
    }
}
