package com.norvonix.primary.adapter;

import android.content.Context;

import com.norvonix.primary.model.GuardianBean;

import java.util.ArrayList;

/** The parents of one student (photo, name, relation, phone): the rows of ParentsAdapter. */
public class ContactStinglAdapter extends ParentsAdapter {

    public ContactStinglAdapter(Context context, ArrayList<GuardianBean> parents) {
        super(context, parents);
    }
}
