/*
 * Lets the user pick homework categories in a checkable tree and returns the picked ids to the
 * caller. start launches it for a result with the category tree and the previously chosen ids.
 * onCreate reads those, builds the views, then the tree; this order matters because initTreeView
 * uses mContainer and mTypeList. Every SelectableHeaderHolder gets the same mTypeList, so checking
 * boxes edits that list in place. The confirm button returns the list under "type" with RESULT_OK.
 */
package com.norvonix.primary.homework_evaluation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;

public class HomeworkSelectTypeActivity extends BasicAppCompatActivity {

    /**
     * The caller matches this code in onActivityResult to recognise the result.
     */
    public static final int REQUEST_CODE = 99;

    private RelativeLayout mContainer;
    private HomeworkCategoryData mData;

    private AndroidTreeView mTreeView;
    private TreeNode mTreeNode;
    private ArrayList<Integer> mTypeList;
    private Button mButtonSelectAll;
    private Button mButtonDeseleteAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_select_type);
        initData();
        initView();
        initTitle();
        initTreeView(mData);
    }

    public static void start(Activity context, HomeworkCategoryData data, ArrayList<Integer> typelist) {
        Intent starter = new Intent(context, HomeworkSelectTypeActivity.class);
        starter.putExtra("data", data);
        starter.putExtra("type", typelist);
        context.startActivityForResult(starter, REQUEST_CODE);
    }

    /**
     * A missing intent or missing extras are replaced with empty objects, so later steps never see
     * null data or a null id list.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mData = (HomeworkCategoryData) intent.getSerializableExtra("data");
            mTypeList = (ArrayList<Integer>) intent.getSerializableExtra("type");
        }
        if (mData == null) {
            mData = new HomeworkCategoryData();
        }
        if (mTypeList == null) {
            mTypeList = new ArrayList<>();
        }
    }

    private void initView() {
        mContainer = (RelativeLayout) findViewById(R.id.container);
        mButtonSelectAll = (Button) findViewById(R.id.btn_selectall);
        mButtonSelectAll.setOnClickListener(mOnclickListener);
        mButtonDeseleteAll = (Button) findViewById(R.id.btn_deselectall);
        mButtonDeseleteAll.setOnClickListener(mOnclickListener);
    }

    private void initTitle() {
        findViewById(R.id.public_head_back).setOnClickListener(mOnclickListener);
        ((TextView)findViewById(R.id.public_head_title)).setText("类别选择");
        TextView view = (TextView)findViewById(R.id.public_head_in);
        view.setText("确定");
        view.setOnClickListener(mOnclickListener);
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.public_head_back:
                    finish();
                    break;
                case R.id.public_head_in:
                    // Calls the private no-argument helper below, not Activity's setResult(int,
                    // Intent).
                    setResult();
                    break;
                case R.id.btn_selectall:
                    mTreeView.selectAll(false);
                    break;
                case R.id.btn_deselectall:
                    mTreeView.deselectAll();
                    break;
                default:
                    break;
            }
        }
    };

    private void setResult() {
        // With nothing chosen, a toast is shown and the activity stays open; nothing is returned.
        if (mTypeList == null || mTypeList.isEmpty()) {
            Toast.makeText(this, "请选择分类", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("type", mTypeList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void initTreeView(HomeworkCategoryData data) {
        ArrayList<HomeworkCategory> list = data.getTreeList();

        // With no categories, the container is hidden, an error message is shown and no tree view
        // is created.
        if (data.getTreeList().size() == 0) {
            mContainer.setVisibility(View.GONE);
            showErrorLayout("没有分类信息");
        } else {
            TreeNode root = TreeNode.root();
            // A single non-selectable header node with a null value holds every category. Its
            // holder shows a fixed label. Ids are only tracked for nodes below it, because the
            // holder skips direct children of root.
            mTreeNode = new TreeNode(null).setViewHolder(new SelectableHeaderHolder(this, mTypeList));
            mTreeNode.setSelectable(false);
            root.addChildren(mTreeNode);

            for (int i = 0; i < list.size(); i++) {

                HomeworkCategory category = list.get(i);
                initCategory(category, mTreeNode);
            }

            mTreeView = new AndroidTreeView(this, root);
            mTreeView.setDefaultAnimation(true);
            mTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
            mTreeView.setSelectionModeEnabled(true);

            mContainer.addView(mTreeView.getView());

            // Expanding after the view is added shows every level at once.
            mTreeView.expandAll();
        }
    }

    /**
     * Builds the tree depth-first, attaching each node's children before the node joins its
     * parent. A category whose id is already in mTypeList starts selected. For example, with
     * mTypeList [3], category 3 is checked while its child 5 is not.
     */
    private void initCategory(HomeworkCategory category, TreeNode parent) {

        ArrayList<HomeworkCategory> items = category.getItems();
        TreeNode node = new TreeNode(category).setViewHolder(new SelectableHeaderHolder(this, mTypeList));
        node.setSelectable(true);
        if (mTypeList.contains(category.getId())) {
            node.setSelected(true);
        }
        for (int i = 0; i < items.size(); i++) {
            initCategory(items.get(i), node);
        }

        parent.addChild(node);
    }
}
