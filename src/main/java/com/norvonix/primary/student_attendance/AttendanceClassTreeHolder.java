/*
 * Builds the row view for one class in a tree of class attendance summaries, and tapping a row
 * opens that class's attendance detail screen. The page type given at construction picks the
 * layout: RESIDENT rows show only the class name and the total head count, with the total moved to
 * the right edge, while other types also show the teacher's name and picture and the normal and
 * abnormal counts.
 */
package com.norvonix.primary.student_attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.Util;
import com.unnamed.b.atv.model.TreeNode;

/**
 * 学生考勤-班级列表
 */
public class AttendanceClassTreeHolder extends TreeNode.BaseNodeViewHolder<StudentClassAttendanceItem> {

    private TextView textName;
    private TextView textNormal;
    private TextView textAbnormal;
    private TextView textAll;
    private ImageView imageView;
    /**
     * Fixed for the holder's lifetime; createNodeView compares it against RESIDENT to pick the
     * reduced layout.
     */
    private StudentSchoolAttendanceFragment.PageType type;
    private TextView textNameTeacher;

    public AttendanceClassTreeHolder(Context context, StudentSchoolAttendanceFragment.PageType type) {
        super(context);
        this.type = type;
    }

    @Override
    public View createNodeView(TreeNode node, final StudentClassAttendanceItem value) {

        // A new view is inflated on every call and the view fields are rebound to it, so they
        // point at the most recently created row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_treeview_attendance_class, null);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        textName = (TextView) view.findViewById(R.id.text_name);
        textNormal = (TextView) view.findViewById(R.id.text_normal);
        textAbnormal = (TextView) view.findViewById(R.id.text_abnormal);
        textAll = (TextView) view.findViewById(R.id.text_all);
        textNameTeacher = (TextView) view.findViewById(R.id.text_teacherName);
        // With no item, the bare inflated layout is returned with no text and no click listener.
        if(value ==null) return view;
        if (type == StudentSchoolAttendanceFragment.PageType.RESIDENT) {
            imageView.setVisibility(View.GONE);
            textNormal.setVisibility(View.GONE);
            textAbnormal.setVisibility(View.GONE);
            view.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
            // -2 is WRAP_CONTENT for both dimensions and -1 is RelativeLayout.TRUE, so the total
            // count sits vertically centered against the right edge once its neighbours are
            // hidden.
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(-2,-2);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,-1);
            textAll.setLayoutParams(layoutParams);
        } else {
            textNameTeacher.setText(value.getTeacherName());
            textNormal.setText("正常:"+value.getNormal());
            textAbnormal.setText("异常:"+value.getException());
            GlideUtil.showImage(context, value.getTeacherPicture(),imageView);
        }
        textName.setText(value.getClassName());
        textAll.setText("总人数:"+value.getAll());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which Util.isFastDoubleClick returns true are dropped; any other tap
                // opens the detail screen for this row's class id.
                if (!Util.isFastDoubleClick()){
                    StudentClassAttendanceActivity.start(context,value.getClassId());
                }
            }
        });
        return view;
    }
}
