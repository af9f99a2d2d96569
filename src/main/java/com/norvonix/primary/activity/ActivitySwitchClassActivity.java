/*
 * Builds a single-choice list of class names in the order of the user's class list and checks the
 * row whose class id equals the current class from UserDataManager. Row positions index both the
 * names and the classes list, which is how a tap maps back to the ClassItem that is returned.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ClassItem;

import java.util.ArrayList;

/**
 * The signed-in staff member's classes, the current one checked. A tap returns the chosen class as
 * the Serializable extra "class" with result code 0, which is what MainClassSpaceFragment accepts.
 */
public class ActivitySwitchClassActivity extends BasicAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_class);
        initLayout(getString(R.string.switch_class), true, false, "");
        findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A null class list is treated as empty, giving an empty screen rather than a crash.
        final ArrayList<ClassItem> classes = UserDataManager.getInstance().getUser().classList != null
                ? UserDataManager.getInstance().getUser().classList : new ArrayList<ClassItem>();
        ArrayList<String> names = new ArrayList<String>();
        long current = UserDataManager.getInstance().getClassiterm().class_id;
        ListView list = (ListView) findViewById(R.id.class_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        for (ClassItem item : classes) {
            names.add(item.class_name);
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        // Checking runs after setAdapter so the positions exist. If the current class is not in
        // the list, no row is checked.
        for (int i = 0; i < classes.size(); i++) {
            if (classes.get(i).class_id == current) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Result code 0 equals RESULT_CANCELED, which a back press also yields with no
                // data. The "class" extra is therefore what marks a real choice.
                setResult(0, new Intent().putExtra("class", classes.get(position)));
                finish();
            }
        });
    }
}
