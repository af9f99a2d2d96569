package com.norvonix.primary.absence;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.absence.model.AbsenceItem;
import com.norvonix.primary.common.base.BasicAppCompatActivity;

/** One leave record (extra "item"): who, when, why, and its history of operations. */
public class LeaveDetailActvity extends BasicAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_detail);
        initLayout(getString(R.string.leave_detail), true, false, "");
        findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AbsenceItem item = (AbsenceItem) getIntent().getSerializableExtra("item");
        if (item == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.leave_detail_info)).setText(getString(R.string.leave_detail_info,
                item.studentName, item.beginTime, item.endTime, item.reason));
        ((ListView) findViewById(R.id.leave_detail_list)).setAdapter(new LeaveOperationAdapter(item.operations, this));
    }
}
