/*
 * Shows a checkable tree of recipients and broadcasts the checked ones. For TYPE_CLASS the tree is
 * built at once from the ClassItem list in the arguments, with classes grouped under grade nodes
 * beneath one top label. For TYPE_GROUP two HTTP requests fetch teacher and student group data,
 * and the end callback that finds both loaded builds the nested group tree and attaches it.
 * confirm reads the selection from the AndroidTreeView and sends an ACTION_NEW_ANNOUNCE broadcast
 * with the type and parallel id and name lists.
 */
package com.norvonix.primary.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ClassItem;
import com.norvonix.primary.model.group.GroupData;
import com.norvonix.primary.model.group.GroupItem;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AnnounceGroupFragment extends AnnounceBaseFragment {
    private ArrayList<ClassItem> mClassList = new ArrayList<ClassItem>();
    private AndroidTreeView mTreeView;
    private ArrayList<Long> mIdList;
    private ArrayList<String> mNameList;
    private RelativeLayout mContainer;
    private TreeNode mRoot, mNode;
    private View mProgress;
    /**
     * Read only when view holders are constructed, so setSingleSelect must run before the view is
     * created to affect the tree.
     */
    private boolean isSingleSelect = false;
    /**
     * Each stays null until its request succeeds; the group tree is built only when both are
     * non-null.
     */
    private GroupData mStudentGroupData;
    private GroupData mTeacherGroupData;

    public void setSingleSelect(boolean singleSelect) {
        this.isSingleSelect = singleSelect;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs first so mContainer and mProgress exist before initData starts requests
        // whose callbacks use them. The group tree is attached later, from buildGroup.
        View view = inflater.inflate(R.layout.fragment_announce_group, null);
        initView(view);
        initData();
        if (type == Type.TYPE_CLASS) {
            initTreeView();
        }
        return view;
    }

    private void initData() {
        mRoot = TreeNode.root();
        Bundle bundle = getArguments();
        // The type comes from the arguments here, not from create, so it is set only once the view
        // is created.
        type = (Type) bundle.getSerializable("type");
        if (type == Type.TYPE_CLASS) {
            initClass(bundle);
        } else if (type == Type.TYPE_GROUP) {
            initGroup();
        }
    }

    /**
     * Grade nodes are keyed by grade_name, so classes sharing a grade share one node whatever
     * their order. Example: classes in grades A, A, B give the top label with grade A holding two
     * class nodes and grade B holding one. The else branch swaps in a fresh view holder with the
     * same settings on the existing grade node.
     */
    private void initClass(Bundle bundle) {
        mClassList = (ArrayList<ClassItem>) bundle.getSerializable("data");
        mNode = new TreeNode("全部班级").setViewHolder(new AnnounceTreeViewHolder(getActivity(), true, isSingleSelect));
        mRoot.addChild(mNode);
        HashMap<String, TreeNode> gradeMap = new HashMap<>();
        TreeNode tempNode;
        for (ClassItem item : mClassList) {
            if (!gradeMap.containsKey(item.grade_name)) {
                tempNode = new TreeNode(item.grade_name).setViewHolder(new AnnounceTreeViewHolder(getActivity(), true, isSingleSelect));
                gradeMap.put(item.grade_name, tempNode);
                mNode.addChild(tempNode);
            } else {
                tempNode = gradeMap.get(item.grade_name).setViewHolder(new AnnounceTreeViewHolder(getActivity(), true, isSingleSelect));
            }
            TreeNode node = new TreeNode(item).setViewHolder(new AnnounceTreeViewHolder(getActivity(), true, isSingleSelect));
            tempNode.addChild(node);
        }
    }

    /**
     * On the first call both sets are null, so both requests go out and the tree is built later
     * from a request's end callback; it is built here only if both sets are already loaded.
     */
    private void initGroup() {
        if (mTeacherGroupData == null) {
            requestGroup(1);
        }
        if (mStudentGroupData == null) {
            requestGroup(2);
        }
        if (mStudentGroupData != null && mTeacherGroupData != null) {
            buildGroup();
        }
    }

    /**
     * The parameter shadows the type field: 1 fills the teacher data and any other value fills the
     * student data, which also picks the failure message.
     */
    private void requestGroup(final int type) {
        String[] key = {"accountId", "type", "schoolId"};
        Object[] VALUE = {UserDataManager.getInstance().getUser().account_id, type, UserDataManager.getInstance().getCurrentSchoolId()};
        String params = Util.buildGetParams(3, key, VALUE);
        MyAsyncHttpClient.get(getActivity(), Macro.getGroup + params, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                if (type == 1) {
                    mTeacherGroupData = new GroupData();
                    mTeacherGroupData.parse(response);
                } else {
                    mStudentGroupData = new GroupData();
                    mStudentGroupData.parse(response);
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                // Either request starting makes the progress layout visible.
                if (mProgress.getVisibility() == View.GONE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                // A failed request leaves its data null, so no end callback builds the tree and
                // the error layout stays shown.
                showErrorLayout("获取" + (type == 1 ? "教师" : "学生") + "分组失败");
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Progress is hidden at the end of each request, success or not.
                mProgress.setVisibility(View.GONE);
                // Only the request that ends with both sets present hides the error and builds the
                // tree.
                if (mTeacherGroupData != null && mStudentGroupData != null) {
                    hideErrorLayout();
                    buildGroup();
                }
            }
        });
    }

    /**
     * Teacher and student headings sit under one top label; each top-level GroupItem hangs under
     * its heading, and the overload adds its descendants.
     */
    private void buildGroup() {
        mNode = new TreeNode("全部分组").setViewHolder(new AnnounceTreeViewHolder(getActivity(), true, isSingleSelect));
        mRoot.addChild(mNode);
        TreeNode node1 = new TreeNode("教师分组").setViewHolder(new AnnounceTreeViewHolder(getActivity(), true, isSingleSelect));
        TreeNode node2 = new TreeNode("学生分组").setViewHolder(new AnnounceTreeViewHolder(getActivity(), true, isSingleSelect));
        mNode.addChild(node1).addChild(node2);
        if (mTeacherGroupData != null) {
            for (GroupItem item : mTeacherGroupData.getList()) {
                TreeNode child = new TreeNode(item).setViewHolder(new AnnounceTreeViewHolder(getActivity(), false, isSingleSelect));
                node1.addChild(child);
                buildGroup(item, child);
            }
        }
        if (mStudentGroupData != null) {
            for (GroupItem item : mStudentGroupData.getList()) {
                TreeNode child = new TreeNode(item).setViewHolder(new AnnounceTreeViewHolder(getActivity(), false, isSingleSelect));
                node2.addChild(child);
                buildGroup(item, child);
            }
        }
        initTreeView();
    }

    /**
     * Depth-first: each child is added and then its own subtree, so tree depth follows the data
     * nesting and an item with no children ends the recursion.
     */
    private void buildGroup(GroupItem item, TreeNode parent) {
        for (GroupItem groupItem : item.getChildren()) {
            TreeNode node = new TreeNode(groupItem).setViewHolder(new AnnounceTreeViewHolder(getActivity(), false, isSingleSelect));
            parent.addChild(node);
            buildGroup(groupItem, node);
        }
    }

    /**
     * Selection mode must be on for getSelected to report checked nodes. Without a container the
     * tree is built but not shown.
     */
    private void initTreeView() {
        mTreeView = new AndroidTreeView(getActivity(), mRoot);
        mTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        mTreeView.setDefaultAnimation(true);
        mTreeView.setSelectionModeEnabled(true);
        if (mContainer != null) {
            mContainer.addView(mTreeView.getView());
        }
    }

    private void initView(View view) {
        mContainer = (RelativeLayout) view.findViewById(R.id.item_announce_container);
        mProgress = view.findViewById(R.id.layout_progress);
    }

    /**
     * The lists are rebuilt on every call. Only ClassItem or GroupItem values count, so selected
     * grade or heading nodes contribute nothing. Without mTreeView nothing is collected. For groups, nothing
     * is collected until both data sets are loaded.
     */
    private void getSelectId() {
        if (mIdList == null) {
            mIdList = new ArrayList<>();
        } else {
            mIdList.clear();
        }
        if (mNameList == null) {
            mNameList = new ArrayList<>();
        } else {
            mNameList.clear();
        }
        if (mTreeView == null) {
            return;
        }
        List<TreeNode> list = mTreeView.getSelected();
        if (type == Type.TYPE_CLASS) {
            for (TreeNode node : list) {
                Object obj = node.getValue();
                if (obj instanceof ClassItem) {
                    ClassItem item = (ClassItem) obj;
                    mIdList.add(item.class_id);
                    mNameList.add(item.class_name);
                }
            }
        } else {
            if (mStudentGroupData != null && mTeacherGroupData != null) {
                for (TreeNode node : list) {
                    Object obj = node.getValue();
                    if (obj instanceof GroupItem) {
                        GroupItem item = (GroupItem) obj;
                        mIdList.add(item.getTeamId());
                        mNameList.add(item.getTeamName());
                    }
                }
            }
        }
    }

    @Override
    public void confirm() {
        getSelectId();
        // mIdList is always non-null after getSelectId, so an empty selection shows the prompt
        // toast and sends nothing.
        if (mIdList == null || mIdList.isEmpty()) {
            Toast.makeText(getActivity(), "请选择分组", Toast.LENGTH_SHORT).show();
        } else {
            // The id and name lists are filled in the same loop, so index i of each describes the
            // same class or group.
            Intent intent = new Intent(ACTION_NEW_ANNOUNCE);
            intent.putExtra("type", this.type);
            intent.putExtra("id", mIdList);
            intent.putExtra("name", mNameList);
            getActivity().sendBroadcast(intent);
        }
    }

}
