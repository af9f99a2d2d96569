/*
 * Loads each child of the parent account separately and lists the children as their replies
 * arrive. onCreate builds an adapter over students and then sends one request per id in target_id,
 * each tied to its slot index. Every success fills its slot and rebuilds students from the
 * non-null slots in slot order, so the list keeps target_id order whatever order the replies come
 * in. A tap returns the StudentItem at that list position.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.StudentItem;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 切换孩子：列出家长账号下的每个孩子（按登录返回的 target_id 顺序），点一个孩子返回
 * RESULT_OK 和 Serializable extra "student"。
 */
public class ActivitySwitchStudentActivity extends BasicAppCompatActivity {
    /**
     * One entry per id in target_id, at the same index; null until that id's request succeeds.
     */
    private StudentItem[] slots;
    /**
     * The adapter's backing list, rebuilt from slots on every reply; its positions are the ones
     * the click handler reads.
     */
    private final ArrayList<StudentItem> students = new ArrayList<>();
    private ArrayAdapter<StudentItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_student);
        initLayout("切换孩子", true, false, "");
        findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Captured once; the row whose id matches gets the "current" suffix.
        final long current = UserDataManager.getInstance().getStudentiterm().student_id;
        adapter = new ArrayAdapter<StudentItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, students) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                StudentItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.student_name
                        + (item.student_id == current ? "（当前）" : ""));
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.school_name + " " + item.class_name);
                return row;
            }
        };
        ListView list = (ListView) findViewById(R.id.switch_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("student", students.get(position)));
                finish();
            }
        });
        long[] ids = UserDataManager.getInstance().getUser().target_id;
        slots = new StudentItem[ids.length];
        // With an empty target_id no request is sent and the list stays empty.
        for (int i = 0; i < ids.length; i++) request(i, ids[i]);
    }

    private void request(final int slot, long studentId) {
        String params = Util.buildGetParams(1, new String[]{"student_id"}, new Object[]{studentId});
        client.get(this, Macro.singleStudentsUrl + params, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                slots[slot] = new StudentItem(response.optJSONObject("target"));
                students.clear();
                // Example: with ids [7, 9], if 9 answers first students is [9]; when 7 answers,
                // students becomes [7, 9].
                for (StudentItem item : slots) if (item != null) students.add(item);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                // A failed child leaves its slot null, so that child is missing from the list
                // while the others still show.
                showToast("获取孩子信息失败");
            }
        });
    }
}
