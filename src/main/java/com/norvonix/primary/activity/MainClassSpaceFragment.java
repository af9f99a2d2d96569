/*
 * Shows the class-space home screen. It has a grid of module buttons built from the components
 * registered for this fragment, red dots on some of those buttons, a header with the current class
 * name, and a floating button that opens a publish dialog. onCreateView binds the views and loads
 * the components, then builds the header, the grid and the listeners in that order. Picking a new
 * class in the header's picker reloads the shared student list, switches the current class in
 * UserDataManager and refreshes the privileges. Grid taps route each entry by its type and tag to
 * a web page or to a native activity.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.absence.LeaveActivity;
import com.norvonix.primary.achievement.ListTestActivity;
import com.norvonix.primary.adapter.CommonButtonGridViewAdapter;
import com.norvonix.primary.albumn.ClassSpaceActivity;
import com.norvonix.primary.attendance.AttendanceWebViewActivity;
import com.norvonix.primary.comment_student.ListSingleStudentCommentsActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.component.AppJsonFileReader;
import com.norvonix.primary.component.ComponentManager;
import com.norvonix.primary.component.ComponentParent;
import com.norvonix.primary.config.AppRightUtil;
import com.norvonix.primary.course.DetailCourseActivity;
import com.norvonix.primary.homework.ListHomeWorkActivity;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ClassItem;
import com.norvonix.primary.model.MainButtonEntity;
import com.norvonix.primary.model.School;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.User;
import com.norvonix.primary.new_web_modular.NewWebModularActivity;
import com.norvonix.primary.redpoint.RedData;
import com.norvonix.primary.report.managermailreport.ListManagerMailActivity;
import com.norvonix.primary.student_comments.ListStudentsActivity;
import com.norvonix.primary.student_comments.NewPointActivity;
import com.norvonix.primary.view.PublishDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Handles its own clicks for the header switch and the floating button, and item clicks for the
 * grid.
 */
public class MainClassSpaceFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    @BindView(R.id.public_change)
    RelativeLayout publicChange;
    /**
     * Always hidden by setListen.
     */
    @BindView(R.id.public_head_in)
    Button publicTitleRight;
    @BindView(R.id.public_select)
    TextView publicSelect;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.mana_gridView)
    GridView manaGridView;
    @BindView(R.id.layout_progress)
    RelativeLayout layoutProgress;
    @BindView(R.id.layout_head)
    RelativeLayout layout_head;
    /**
     * Opens the publish dialog. Hidden for app type 3, and also when setDialog finds no entries.
     */
    @BindView(R.id.record_choose_fab)
    ImageView recordChooseFab;
    /**
     * Created in initListview and used by the red-dot callbacks to redraw the dots.
     */
    private CommonButtonGridViewAdapter adapter;

    private Unbinder unbinder;

    /**
     * Grid entries in component order, padded with blank entries to a multiple of four.
     */
    private ArrayList<MainButtonEntity> entitys;
    /**
     * Components registered under this fragment's class name. They feed both the grid and the
     * publish dialog.
     */
    private ArrayList<ComponentParent> componentParents;

    private View view;
    //子视图布局文件

    private ComponentManager componentManager;

    /**
     * Created only in setDialog, and only when it has at least one entry.
     */
    private PublishDialog mDialog;
    /**
     * Entries for the publish dialog. setDialog appends to this list and never clears it first.
     */
    ArrayList<PublishDialog.PublishButtonEntity> entityList = new ArrayList<>();

    /**
     * Sends the red-dot request and keeps the parsed map from key to flag that setRedPoint reads.
     */
    private RedData redData = new RedData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager attaches the returned view.
        view = inflater.inflate(R.layout.n_main_class_space, container, false);
        // Must run before any bound field is used. The unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        // Must come before initListview and setDialog, which both read componentParents.
        setModule();
        initView();
        initListview();
        setListen();
        // App type 3 gets no publish button and no dialog.
        if (UserDataManager.getInstance().getAppType() != 3) {
            setDialog();
        } else {
            recordChooseFab.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 获取模块
     */
    private void setModule() {
        // Components are looked up by this fragment's fully qualified class name as a literal
        // string. A renamed class would still use the old key.
        componentManager = new ComponentManager(BbcApplication.context);
        componentParents = componentManager.sycToParent("com.norvonix.primary.activity.MainClassSpaceFragment");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // show and hide transactions do not call onResume, so the header and the dots are
        // refreshed here when the fragment becomes visible.
        if (!hidden) {
            initView();
            upDataRedDot();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
        upDataRedDot();
    }

    /**
     * 获取红点
     */
    private void upDataRedDot() {
        String[] strings;
        // Both branches request the same four keys.
        if (UserDataManager.getInstance().getAppType() == 3) {
            strings = new String[]{"CLASS_PLAN", "CLASS_HOMEWORK", "CLASS_SPACE", "CLASS_ABSENCE"};
        } else {
            strings = new String[]{"CLASS_PLAN", "CLASS_HOMEWORK", "CLASS_SPACE", "CLASS_ABSENCE"};
        }
        // The reply comes back in mResponse, which maps these keys onto grid entries in
        // setRedPoint.
        redData.requestRedDot(strings, mResponse);
    }

    /**
     * One shared callback for every red-dot request from this fragment.
     */
    private MyJsonResponse mResponse = new MyJsonResponse() {
        @Override
        public void onMySuccess(JSONObject response) {
            super.onMySuccess(response);
            // analysis must fill the map before setRedPoint reads it.
            redData.analysis(response);
            setRedPoint();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onMyFailure(JSONObject response) {
            super.onMyFailure(response);
            // On failure every dot is cleared.
            for (MainButtonEntity entity : entitys) {
                entity.setShowDot(false);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onEnd() {
            super.onEnd();
        }
    };

    private void setRedPoint() {
        HashMap<String, Boolean> hashMap = redData.getRedpoint();
        for (MainButtonEntity entity : entitys) {
            // Entries without a name are skipped. initListview sets no name on its padding cells.
            if (entity.getName() != null) {
                // A teacher tag (t prefix) and the matching student tag (s prefix) share one
                // red-dot key. For example, both tCourse and sCourse read CLASS_PLAN.
                if (entity.getTAG().equals("sCourse") || entity.getTAG().equals("tCourse")) {//教案
                    entity.setShowDot(hashMap.get("CLASS_PLAN"));
                } else if (entity.getTAG().equals("sHomework") || entity.getTAG().equals("tHomework")) {//作业
                    entity.setShowDot(hashMap.get("CLASS_HOMEWORK"));
                } else if (entity.getTAG().equals("sClassSpace") || entity.getTAG().equals("tClassSpace")) {//班级空间
                    entity.setShowDot(hashMap.get("CLASS_SPACE"));
                } else if (entity.getTAG().equals("tAbsenceManage") || entity.getTAG().equals("sAbsenceManage")) {//请假
                    entity.setShowDot(hashMap.get("CLASS_ABSENCE"));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载监听
     */
    private void setListen() {

        publicChange.setOnClickListener(this);
        recordChooseFab.setOnClickListener(this);
        publicTitleRight.setVisibility(View.GONE);
        // The class switch stays visible only when the app type is not 3 and either
        // Macro.isMultiTargetID() is true or the current role is 1.
        if (UserDataManager.getInstance().getAppType() != 3) {
            if (Macro.isMultiTargetID() || Macro.getCurrentAppRole() == 1) {
                publicChange.setOnClickListener(this);
            } else {
                publicChange.setVisibility(View.GONE);
            }
        } else {
            publicChange.setVisibility(View.GONE);
        }
        manaGridView.setOnItemClickListener(this);
    }

    /**
     * 初始化Listview
     */
    private void initListview() {
        entitys = new ArrayList<>();

        for (int i = 0; i < componentParents.size(); i++) {
            MainButtonEntity button = new MainButtonEntity();
            // Online video entries are gated by rights. tOnlineVideo is shown unless the school
            // right online_video is "0", and sOnlineVideo needs the student right. All other
            // components are always added.
            if ("tOnlineVideo".equals(componentParents.get(i).getIdentify())) {
                if (!"0".equals(AppRightUtil.getSchoolRight().get("online_video"))) {//需要学校的online_video权限
                    ComponentParent componentParent = componentParents.get(i);
                    button.setType(componentParent.getType());
                    button.setName(componentParent.getName());
                    // NATIVE components use a local icon resource id; any other type loads its
                    // icon from a URL.
                    if (AppJsonFileReader.NATIVE.equals(componentParent.getType())) {
                        button.setImage(componentParent.geticonID());
                    } else {
                        button.setHttpImage(componentParent.getIcon());
                    }
                    button.setTAG(componentParent.getIdentify());
                    button.setWebUrl(componentParent.getWebUrl());
                    button.setTextColor(R.color.text_color_me);
                    button.setClassname(componentParent.getModuleClass());
                    button.setVip(componentParent.isVip());
                    entitys.add(button);
                }
            } else if ("sOnlineVideo".equals(componentParents.get(i).getIdentify())) {
                if (AppRightUtil.getStudentRight().online_video) {//需要学生的online_video权限
                    ComponentParent componentParent = componentParents.get(i);
                    button.setType(componentParent.getType());
                    button.setName(componentParent.getName());
                    if (AppJsonFileReader.NATIVE.equals(componentParent.getType())) {
                        button.setImage(componentParent.geticonID());
                    } else {
                        button.setHttpImage(componentParent.getIcon());
                    }
                    button.setTAG(componentParent.getIdentify());
                    button.setWebUrl(componentParent.getWebUrl());
                    button.setTextColor(R.color.text_color_me);
                    button.setClassname(componentParent.getModuleClass());
                    button.setVip(componentParent.isVip());
                    entitys.add(button);
                }
            } else {
                ComponentParent componentParent = componentParents.get(i);
                button.setType(componentParent.getType());
                button.setName(componentParent.getName());
                if (AppJsonFileReader.NATIVE.equals(componentParent.getType())) {
                    button.setImage(componentParent.geticonID());
                } else {
                    button.setHttpImage(componentParent.getIcon());
                }
                button.setTAG(componentParent.getIdentify());
                button.setWebUrl(componentParent.getWebUrl());
                button.setTextColor(R.color.text_color_me);
                button.setClassname(componentParent.getModuleClass());
                button.setVip(componentParent.isVip());
                entitys.add(button);
            }
        }
        int l = entitys.size();
        // Pads the list to a multiple of four. For 6 entries, (4 - 6 % 4) % 4 = 2, giving 8. For 8
        // entries, (4 - 0) % 4 = 0, so no padding is added.
        for (int i = 0; i < (4 - (l) % 4) % 4; i++) {
            MainButtonEntity button = new MainButtonEntity();
            entitys.add(button);
        }

        adapter = new CommonButtonGridViewAdapter(getContext(), entitys);
        manaGridView.setAdapter(adapter);
    }

    /**
     * 设置头布局
     */
    private void initView() {
        //设置标题
        publicSelect.setText(R.string.switch_class);
        // The header keeps its previous title when the current class has no name. getClassiterm()
        // itself is expected to be non-null.
        if (UserDataManager.getInstance().getClassiterm().getClass_name() != null)
            publicHeadTitle.setText(UserDataManager.getInstance().getClassiterm().getClass_name());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound view field. Network callbacks that finish after this point check
        // publicHeadTitle and layoutProgress for null.
        unbinder.unbind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_choose_fab:
                // mDialog is only set when setDialog found entries. In every other case the button
                // was hidden.
                mDialog.show();
                break;
            case R.id.public_change:
                Intent intent2 = new Intent(BbcApplication.context, ActivitySwitchClassActivity.class);
                // Request code 0; the chosen class comes back through onActivityResult.
                startActivityForResult(intent2, 0);
                //切换按钮
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the result code is 0 and the result has data. The request code is not
        // checked.
        if (resultCode == 0 && data != null) {
            // The progress overlay stays up until the student request succeeds or fails.
            showLoad();
            changeClassSuccess(data);
        }
    }

    private void getStudentInfoByClass(final ClassItem classItem) {
        // The chosen class's id is passed as the class_id query parameter.
        MyAsyncHttpClient.get(getActivity(), Macro.classStudentsUrl + "?class_id=" + classItem.class_id, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);

                // The shared student list is replaced before the class is switched, so the two
                // change together.
                parseStudentsJsonObject(response);

                // The class becomes current only after its students have loaded. On failure the
                // previous class and student list are kept.
                UserDataManager.getInstance().setClassiterm(classItem);

                // The view may already be unbound when the reply arrives.
                if (publicHeadTitle != null) {
                    publicHeadTitle.setText(classItem.class_name);
                }

                // Reloads the school rights once the switch has gone through.
                getPrivilegesInfo();

                Toast.makeText(BbcApplication.context, "切换成功", Toast.LENGTH_SHORT).show();

                dissLoad();
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                Toast.makeText(BbcApplication.context, R.string.net_error, Toast.LENGTH_SHORT).show();

                dissLoad();
            }

        });
    }

    private void parseStudentsJsonObject(JSONObject json) {
        // Cleared first so students from the previous class do not stay mixed into the list.
        UserDataManager.getInstance().getStudentListData().getDataList().clear();
        UserDataManager.getInstance().getStudentListData().parseStudentListData(json);
        // Sorted by the natural ordering of the student items.
        Collections.sort(UserDataManager.getInstance().getStudentListData().getDataList());
    }

    private void changeClassSuccess(Intent data) {
        // The picker must return the chosen ClassItem as a Serializable extra named "class".
        ClassItem classItem = (ClassItem) data.getSerializableExtra("class");
        getStudentInfoByClass(classItem);
    }

    public void getPrivilegesInfo() {
        User curUser = UserDataManager.getInstance().getUser();
        School school = UserDataManager.getInstance().getSchool();

        // Sends account_id and school_id from the current user and school as GET parameters. The
        // count 2 passed to buildGetParams matches the two arrays.
        String paramkey[] = {"account_id", "school_id"};
        Object paramvalue[] = {curUser.account_id, school.school_id};
        String params = com.norvonix.primary.common.util.Util.buildGetParams(2, paramkey, paramvalue);
        MyAsyncHttpClient.get(getActivity(), Macro.getPrivileges + params, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                // Stores the school rights that initListview checks for online video. The grid is
                // only rebuilt in onCreateView, so new rights appear there the next time the view
                // is created.
                AppRightUtil.saveSchoolRight(response);
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                Toast.makeText(BbcApplication.context, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void showLoad() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dissLoad() {
        // May run from a network callback after onDestroyView has unbound the view.
        if (layoutProgress != null) {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 子项的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes entitys, padding cells included.
        MainButtonEntity mainButtonEntity = adapter.getItem(position);
        // VIP-only entries stop here whenever showVipNotice returns true.
        if (Util.showVipNotice(getContext(), mainButtonEntity.isVip())) {
            return;
        }

        // WEB entries open in the web module with the entry's name as the title. An empty or
        // missing URL only shows a toast.
        if (AppJsonFileReader.WEB.equals(mainButtonEntity.getType())) {
            if (mainButtonEntity.getWebUrl() == null || mainButtonEntity.getWebUrl().length() == 0) {
                Toast.makeText(getActivity(), "该模块的链接设置有误", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getActivity(), NewWebModularActivity.class);
                intent.putExtra("pageTitle", mainButtonEntity.getName());
                intent.putExtra("url", mainButtonEntity.getWebUrl());
                startActivity(intent);
            }
        } else {
            String tag = mainButtonEntity.getTAG();
            // Entries without a tag, such as the padding cells, do nothing.
            if (tag != null && tag.length() != 0) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("pageTitle", mainButtonEntity.getName());

                if ("tCourse".equals(tag) || "sCourse".equals(tag)) {
                    intent.setClass(BbcApplication.context, DetailCourseActivity.class);
                } else if ("tHomework".equals(tag) || "sHomework".equals(tag)) {
                    intent.setClass(BbcApplication.context, ListHomeWorkActivity.class);
                } else if ("tOnlineVideo".equals(tag) || "sOnlineVideo".equals(tag)) {
                    // Students (app type 3) also need the include_video right before the video
                    // list opens.
                    if (UserDataManager.getInstance().getAppType() == 3) {
                        if (!AppRightUtil.getStudentRight().include_video) {
                            Util.showShort(getActivity(), "您暂未开通该业务,请向学校申请开通");
                            return;
                        }
                    }
                    intent.setClass(BbcApplication.context, ListOnlineVideoActivity.class);
                } else if ("tClassSpace".equals(tag) || "sClassSpace".equals(tag)) {
                    intent.setClass(BbcApplication.context, ClassSpaceActivity.class);
                } else if ("tUsedReport".equals(tag)) {//使用反馈
                    intent.setClass(BbcApplication.context, ListClassUsageActivity.class);
                } else if ("tAbsenceManage".equals(tag)) {//请假留言
                    // Only the teacher tag passes itemtype 3. sAbsenceManage falls through to the
                    // default branch.
                    Bundle bundle = new Bundle();
                    bundle.putInt("itemtype", 3);
                    intent.putExtras(bundle);
                    intent.setClass(BbcApplication.context, LeaveActivity.class);
                } else if ("gManualSign".equals(tag) || "tManualSign".equals(tag)) {//手工考勤
                    intent.setClass(BbcApplication.context, StudentOrTeacherAttendanceActivity.class);
                } else if ("tStudentComment".equals(tag) || "sStudentComment".equals(tag)) {//学生评价
                    if (UserDataManager.getInstance().getAppType() == 3) {
                        StudentItem item = UserDataManager.getInstance().getStudentiterm();
                        intent.putExtra("item", item);
                        intent.setClass(BbcApplication.context, ListSingleStudentCommentsActivity.class);
                    } else {
                        intent.setClass(BbcApplication.context, ListStudentsActivity.class);//查看班级学生
                    }
                } else if ("tClassScore".equals(tag) || "sClassScore".equals(tag)) {//学生成绩
                    if (UserDataManager.getInstance().getAppType() == 3) {
                        intent.putExtra("business_id", UserDataManager.getInstance().getStudentiterm().student_id);
                    }
                    intent.setClass(BbcApplication.context, ListTestActivity.class);
                } else if ("tMasterNote".equals(tag) || "sMasterNote".equals(tag)) {//校长信箱
                    intent.setClass(BbcApplication.context, ListManagerMailActivity.class);
                } else if ("tClassAttendance".equals(tag)) {//班级考勤
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(BbcApplication.context, AttendanceWebViewActivity.class);
                    intent.putExtra("showhistroy", true);
                    intent.putExtra("isclass", true);
                    intent.putExtra("title", mainButtonEntity.getName());
                } else if ("tShuangShiHomeworkComment".equals(tag)) {
                    // This branch and the other ShuangShi branches take their target class from
                    // the component's module class, the same way the default does. Only the
                    // student comment branch adds the current student's id.
                    intent.setClass(BbcApplication.context, mainButtonEntity.getClassname());
                } else if ("sShuangShiHomeworkComment".equals(tag)) {
                    intent.setClass(BbcApplication.context, mainButtonEntity.getClassname());
                    intent.putExtra("studentId", UserDataManager.getInstance().getStudentiterm().student_id);
                } else if (("tShuangShiHomework".equals(tag)) || ("sShuangShiHomework".equals(tag))) {
                    intent.setClass(BbcApplication.context, mainButtonEntity.getClassname());
                } else {
                    // Any other tag opens the module class from the component config. getClassname
                    // must return a Class for setClass.
                    intent.setClass(getContext(), mainButtonEntity.getClassname());
                }
                startActivity(intent);
            }
        }
    }

    private void setDialog() {
        // Only the course, homework, class-space and student-comment components get publish
        // entries. Every other component is skipped.
        for (ComponentParent c : componentParents) {
            PublishDialog.PublishButtonEntity entity = new PublishDialog.PublishButtonEntity();
            entity.name = c.getName();
            entity.identify = c.getIdentify();
            if (c.getIdentify().equals("sCourse") || c.getIdentify().equals("tCourse")) {
                entity.imageId = R.drawable.icon_publish_learn_plan;
            } else if (c.getIdentify().equals("sHomework") || c.getIdentify().equals("tHomework")) {
                entity.imageId = R.drawable.icon_publish_homework;
            } else if (c.getIdentify().equals("sClassSpace") || c.getIdentify().equals("tClassSpace")) {
                entity.imageId = R.drawable.icon_publish_zone;
            } else if (c.getIdentify().equals("sStudentComment") || c.getIdentify().equals("tStudentComment")) {
                entity.imageId = R.drawable.icon_publish_student_comment;
            } else {
                continue;
            }
            entityList.add(entity);
        }
        //作品
        ArrayList<ComponentParent> commponentParent = componentManager.sycToParent("com.norvonix.primary.school.MainPubSchoolFragment");
        for (ComponentParent c : commponentParent) {
            if (c.getIdentify().equals("gStudentWork") || c.getIdentify().equals("sStudentWork") || c.getIdentify().equals("tStudentWork")) {
                PublishDialog.PublishButtonEntity entity = new PublishDialog.PublishButtonEntity();
                entity.name = c.getName();
                entity.imageId = R.drawable.icon_publish_student_production;
                entity.identify = c.getIdentify();
                entityList.add(entity);
                break;
            }
        }

        // With no entries there is nothing to publish, so the button is hidden and mDialog stays
        // null.
        if (entityList.size() == 0) {
            recordChooseFab.setVisibility(View.GONE);
        } else {
            mDialog = new PublishDialog(getActivity(), entityList);
            mDialog.setOnItemClickListener(new PublishDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int position, PublishDialog.PublishButtonEntity entity) {
                    // Routes each dialog entry by its identify value, using the same tag pairs
                    // that set its icon above.
                    String tag = entity.identify;
                    Intent intent = new Intent();
                    if (tag.equals("gStudentWork") || tag.equals("sStudentWork") || tag.equals("tStudentWork")) {
                        intent.setClass(getActivity(), NewBabyWorksActivity.class);
                        intent.putExtra("isFromTeacherMe", true);
                        startActivity(intent);
                    } else if (tag.equals("sCourse") || tag.equals("tCourse")) {
                        intent.setClass(getActivity(), NewCourseActivity.class);
                        startActivity(intent);
                    } else if (tag.equals("sHomework") || tag.equals("tHomework")) {
                        intent.setClass(getActivity(), NewHomeWorkActivity.class);
                        startActivity(intent);
                    } else if (tag.equals("sClassSpace") || tag.equals("tClassSpace")) {
                        intent.putExtra("businesstype", RecordActivity.PublishType.CLASS_SPACE);
                        intent.setClass(getActivity(), RecordActivity.class);
                        startActivity(intent);
                    } else if (tag.equals("sStudentComment") || tag.equals("tStudentComment")) {
                        intent.setClass(getActivity(), NewPointActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
