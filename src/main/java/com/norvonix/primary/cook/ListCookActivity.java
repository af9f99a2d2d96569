/*
 * Lists the history menus that DetailCookActivity passes in under "data" and reopens
 * DetailCookActivity in history mode for the tapped entry. onCreate reads the extras first, then
 * sets up the header and the list, and shows the "暂无食谱" error layout when the list is missing or
 * empty. No request is made here, so mData is the only source for both the adapter and the clicks.
 */
package com.norvonix.primary.cook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.adapter.CookAdapter;
import com.norvonix.primary.common.base.BasicAppCompatActivity;

public class ListCookActivity extends BasicAppCompatActivity {
    private TextView historyTitle;
    private TextView headIn;
    private ListView listView = null;
    private CookAdapter adapter = null;
    private RelativeLayout layoutProgress = null;
    private ImageView mBtnBack;
    private CookListData mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_cook);
        // Keeps the soft keyboard from opening on this screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initData();
        initView();
        initDynamicData();
        // This covers both a missing "data" extra and an empty list.
        if (mData == null || mData.getCount() == 0) {
            showErrorLayout("暂无食谱");
        } else {
            hideErrorLayout();
        }
    }

    /***初始化传过来的数据*/
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // mData stays null when the intent or its bundle lacks "data".
                mData = (CookListData) bundle.getSerializable("data");
            }
        }
    }


    /**
     * 显示加载条
     */
    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }


    /**
     * 加载完毕加载条消失
     */
    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }


    public void initDynamicData() {
        adapter = new CookAdapter(this, mData);
        listView = (ListView) findViewById(R.id.cook_dynamic_list);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The tapped position indexes mData directly, and the entry goes out as "item",
                // the extra whose presence puts DetailCookActivity into history mode.
                intent.putExtra("item", mData.getItem(position));
                intent.setClass(ListCookActivity.this, DetailCookActivity.class);
                startActivity(intent);
            }
        });
    }

    public void initView() {
        headIn = (TextView) findViewById(R.id.public_head_in);
        // The history button is hidden because this screen is the history list itself.
        headIn.setVisibility(View.GONE);
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListCookActivity.this.finish();
            }
        });
        historyTitle = (TextView) findViewById(R.id.public_head_title);
        historyTitle.setText("历史食谱");

    }



}
