/*
 * Shows a list of StudentAttendanceItem in a plain ListView through StudentClassAttendanceAdapter.
 * newInstance stores the list in both the arguments and mList; getType reads the category from the
 * first student.
 */
package com.norvonix.primary.student_attendance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

/** One category of a class's students (day students, boarders or others), grouped by where they were seen. */
public class StudentClassAttendanceFragment extends Fragment {
    private ArrayList<StudentAttendanceItem> mList;

    public static StudentClassAttendanceFragment newInstance(ArrayList<StudentAttendanceItem> list) {
        StudentClassAttendanceFragment fragment = new StudentClassAttendanceFragment();
        Bundle args = new Bundle();
        // The arguments keep the list so a fragment rebuilt by the system, without newInstance,
        // can restore it in onCreateView.
        args.putSerializable("list", list);
        fragment.setArguments(args);
        // Also set directly so getType works before the view exists; getType relies on mList being
        // set here or in onCreateView.
        fragment.mList = list;
        return fragment;
    }

    /** 0 day students, 1 boarders, anything else the rest. */
    public int getType() {
        // Only the first student decides: an empty list gives -1 and so 2, boarder 1 gives 1,
        // boarder 5 gives 2.
        int boarder = mList.isEmpty() ? -1 : mList.get(0).getBoarder();
        return boarder == 0 || boarder == 1 ? boarder : 2;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mList is null only on a rebuilt fragment, and is then read back from the arguments.
        if (mList == null) {
            mList = (ArrayList<StudentAttendanceItem>) getArguments().getSerializable("list");
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new StudentClassAttendanceAdapter(mList, getContext()));
        return list;
    }
}
