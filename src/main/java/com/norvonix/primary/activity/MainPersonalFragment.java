/*
 * Builds the personal-center screen: a header with name, subtitle, school name and avatar, and a
 * grid of module buttons made from the component configuration for this class. Red dots on the
 * buttons come from a server red-point request, and the message button's dot also comes from
 * unread IM conversations and an IM message listener. The fragment also switches the current child
 * through a second activity and a privileges request, switches identity by relaunching Login, and
 * changes the avatar in a chain of steps: PhotoPicker, ClipImageActivity, ScaleThread compression,
 * CompressHandler, upload, then an account update. Shared state lives in the UserDataManager
 * singleton and in mButtonList, messageButton and hasNewSystemAnnounce. onCreateView must load the
 * modules before building buttons and read the account types before filling the header.
 */
package com.norvonix.primary.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import butterknife.OnClick;
import butterknife.Unbinder;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.Constants;
import com.norvonix.primary.R;
import com.norvonix.primary.absence.LeaveActivity;
import com.norvonix.primary.activity.image.ClipImageActivity;
import com.norvonix.primary.adapter.CommonButtonGridViewAdapter;
import com.norvonix.primary.addressbook.ListConnetctTeacherActivity;
import com.norvonix.primary.addressbook.ListTeacherMeConnectActivity;
import com.norvonix.primary.attendance.AttendanceWebViewActivity;
import com.norvonix.primary.common.base.BaseMainFragment;
import com.norvonix.primary.common.file.RedDataUtil;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.threadpool.ScaleThread;
import com.norvonix.primary.common.util.L;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.component.AppJsonFileReader;
import com.norvonix.primary.component.ComponentManager;
import com.norvonix.primary.component.ComponentParent;
import com.norvonix.primary.config.AppRightUtil;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ClassItem;
import com.norvonix.primary.model.MainButtonEntity;
import com.norvonix.primary.model.School;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.User;
import com.norvonix.primary.new_web_modular.NewWebModularActivity;
import com.norvonix.primary.redpoint.RedData;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONObject;

/**
 * @Description: 个人中心
 */
public class MainPersonalFragment extends BaseMainFragment implements AdapterView.OnItemClickListener ,View.OnClickListener{

    /**
     * Backing list of the grid adapter. It is built once in initButton and padded with empty
     * entries to a multiple of four. setRedDot and the red-point failure callback change the dot
     * flags of its entries in place.
     */
    ArrayList<MainButtonEntity> mButtonList;

    @BindView(R.id.mana_gridView)
    GridView manaGridView;
    @BindView(R.id.stu_name_txt)
    TextView stuNameTxt;
    @BindView(R.id.stu_age_txt)
    TextView stuAgeTxt;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.layout_progress)
    RelativeLayout layoutProgress;
    @BindView(R.id.public_head_in)
    Button publicHeadIn;
    /**
     * Change-child row. It gets a click listener only for app type 3 with multiple targets, and is
     * hidden otherwise.
     */
    @BindView(R.id.changeChild)
    RelativeLayout changeChild;
    @BindView(R.id.imageView)
    ImageView imageView;

    private View view;
    private Unbinder unbinder;

    /**
     * Holds the parsed red-point flags. It is created in onCreateView before the first update, so
     * requestRedDot and setRedDot always have an instance.
     */
    private RedData redData;

    /**
     * The one entity used for the realtime-message module. It is also added to mButtonList, so the
     * IM listener and setMessageRefreshDot can toggle its dot directly without searching the list.
     */
    private MainButtonEntity messageButton = new MainButtonEntity();

    private ComponentManager componentManager;
    /**
     * Module descriptions for this fragment, filled by setModule and read only by initButton.
     */
    private ArrayList<ComponentParent> componentParents;

    PersonalAdapter studentButtonGridViewAdapter;

    /**
     * Copy of the SYSTEM_ANNOUNCE red flag. It forces the message dot on in setMessageRefreshDot
     * and is passed to the realtime-message screen. A failed red-point request resets it to false.
     */
    private boolean hasNewSystemAnnounce = false;

    /**
     * The account type the user can switch to; -1 means none. It hides the switch button in
     * initView and makes switchIdentify return without a dialog.
     */
    private int another_type = -1;
    /**
     * Request code passed to requestPermissions for the storage permissions.
     */
    public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;
    /**
     * Created on first use in compressedPicture and then reused for every later compression.
     */
    private CompressHandler compressHandler;
    /**
     * Picture URL from the last upload response. upLoadInfo's success callback applies it only
     * when it is non-null.
     */
    private String headurl;
    /**
     * Registered with TIMManager in setImMessageListner and removed in onDestroyView.
     */
    private TIMMessageListener imMessageListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order of the calls below matters. setModule fills componentParents before initButton
        // reads it, initType sets another_type before initView reads it, and redData exists before
        // onResume triggers the first red-point request.
        view = inflater.inflate(R.layout.n_main_personal, container, false);
        // The views must be bound before initView and initButton touch them. The Unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        setModule();
        initType();
        redData = new RedData();

        initView();
        initButton();
        setListen();
        setImMessageListner();

        return view;
    }

    private void initType() {
        // Takes the first account type that differs from the current app type. For example, types
        // {2, 3} with current type 2 give 3. If every entry equals the current type, another_type
        // keeps its earlier value, and a single type or a null array sets it to -1.
        int[] account_types = UserDataManager.getInstance().getUser().account_types;
        if(account_types != null && account_types.length > 1){
            for (int i: account_types) {
                if (i != UserDataManager.getInstance().getAppType()){
                    another_type = i;
                    return;
                }
            }
        } else {
            another_type = -1;
        }
    }

    private void setModule() {
        // Reads the component list for this fragment's class name. initButton turns that list into
        // grid buttons.
        componentManager = new ComponentManager(BbcApplication.context);
        componentParents = componentManager.sycToParent(MainPersonalFragment.class.getName());
        if(componentParents.size() == 0) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header and red dots each time the fragment comes back to the foreground.
        update();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A fragment that is shown or hidden by its host gets onHiddenChanged instead of onResume,
        // so the refresh is repeated here when the fragment becomes visible.
        super.onHiddenChanged(hidden);
        if(hidden == false){
            update();
        }
    }

    private void update() {
        // Re-reads the header from UserDataManager and starts an asynchronous red-point request.
        // The button list is not rebuilt, so after a module change only the header and dots are
        // refreshed here.
        initView();
        requestRedDot();
    }

    private void requestRedDot() {
        // Server keys asked for. mResponse receives the answer, setRedDot maps the keys to button
        // tags, and onEnd refreshes the message dot.
        String[] strings = new String[]{
                "SYSTEM_ANNOUNCE", "MANAGER_MAIL",
                "NOTICE", "USER_ABSENCE","REPAIR_MANAGE"
        };
        redData.requestRedDot(strings, mResponse);
    }

    private void setRedDot() {
        // Maps server keys to button tags: NOTICE to sAnnounce and tAnnounce, MANAGER_MAIL to
        // tMasterNote, USER_ABSENCE to sMyAttendance and tMyAttendance, and REPAIR_MANAGE to
        // tRepairManager. Other buttons keep their flag. The adapter is not notified here, because
        // setMessageRefreshDot does that in onEnd right after.
        HashMap<String, Boolean> redpoints = redData.getRedpoint();
        hasNewSystemAnnounce = redpoints.get("SYSTEM_ANNOUNCE");
        //根据tag设置通知标志点
        for (MainButtonEntity entity : mButtonList) {
            // The scan stops at the first entity without a name. The filler cells that initButton
            // appends at the end are never given a name.
            if (entity.getName() == null) {
                break;
            }
            if (entity.getTAG().equals("sAnnounce") || entity.getTAG().equals("tAnnounce")) {
                entity.setShowDot(redpoints.get("NOTICE"));
            } else if (entity.getTAG().equals("tMasterNote")) {
                entity.setShowDot(redpoints.get("MANAGER_MAIL"));
            } else if (entity.getTAG().equals("sMyAttendance") || entity.getTAG().equals("tMyAttendance")) {
                entity.setShowDot(redpoints.get("USER_ABSENCE"));
            } else if (entity.getTAG().equals("tRepairManager")) {
                entity.setShowDot(redpoints.get("REPAIR_MANAGE"));
            }

        }
    }

    // app types: 1 and 2 are staff accounts, 3 is a parent account
    private void initView() {
        // The change-child row opens ActivitySwitchStudentActivity with request code 3.
        // onActivityResult matches that code and passes the chosen student to
        // changeStudentSuccess. Because initView runs on every update, the listener is set again
        // each time.
        if (UserDataManager.getInstance().getAppType() == 3
                && Macro.isMultiTargetID()) {
            changeChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BbcApplication.context, ActivitySwitchStudentActivity.class);
                    intent.putExtra("type", "student");
                    startActivityForResult(intent, 3);
                }
            });
        } else {
            changeChild.setVisibility(View.GONE);
        }

        User user = UserDataManager.getInstance().getUser();
        // For app type 3 the header shows the current student's name instead of the account
        // holder's.
        if (UserDataManager.getInstance().getAppType() == 3) {
            stuNameTxt.setText(UserDataManager.getInstance().getStudentiterm().student_name);
        } else {
            stuNameTxt.setText(user.getName());
        }
        // The subtitle is the user's position for types 1 and 2 and the student's class for type
        // 3. Any other type leaves the text unchanged.
        switch (UserDataManager.getInstance().getAppType()) {
            case 1:
                stuAgeTxt.setText(UserDataManager.getInstance().getUser().getPosition());
                break;
            case 2:
                stuAgeTxt.setText(UserDataManager.getInstance().getUser().getPosition());
                break;
            case 3:
                stuAgeTxt.setText(UserDataManager.getInstance().getStudentiterm().class_name);
                break;
        }
        publicHeadTitle.setText(UserDataManager.getInstance().getSchool().getSchool_name());
        initTitle();

        // Any other type from 1 to 3 gets the same switch label. -1 hides the button, and nothing
        // in this class shows it again.
        switch (another_type) {
            case 1:
                publicHeadIn.setText("切换身份");
                break;
            case 2:
                publicHeadIn.setText("切换身份");
                break;
            case 3:
                publicHeadIn.setText("切换身份");
                break;
            default:
                publicHeadIn.setVisibility(View.GONE);
        }
    }

    private void setListen() {
        // Grid taps go to onItemClick and avatar taps go to onClick. The header switch button is
        // wired separately by ButterKnife.
        manaGridView.setOnItemClickListener(this);
        imageView.setOnClickListener(this);
    }

    private void initTitle() {
        // The avatar comes from the current student's picture for app type 3 and from the user's
        // picture otherwise.
        String picture_url = "";
        if (UserDataManager.getInstance().getAppType() == 3) {
            picture_url = UserDataManager.getInstance().getStudentiterm().picture_url;
        } else {
            picture_url = UserDataManager.getInstance().getUser().picture_url;
        }

        GlideUtil.showImage(getContext(), picture_url, imageView);
    }

    private void initButton() {
        // Converts each ComponentParent into a grid entity. NATIVE modules get an activity class
        // and a local icon, and WEB modules get a remote icon. Realtime-message modules are copied
        // into the shared messageButton instead, without a web URL or VIP flag.
        mButtonList = new ArrayList<>();
        for (ComponentParent c : componentParents) {
            if (!(c.getIdentify().equals("sRealtimeMsg") || c.getIdentify().equals("tRealtimeMsg"))) {
                MainButtonEntity entity = new MainButtonEntity();
                entity.setType(c.getType());
                if (AppJsonFileReader.NATIVE.equals(c.getType())) {
                    entity.setClassname(c.getModuleClass());
                    entity.setImage(c.geticonID());
                }else if (AppJsonFileReader.WEB.equals(c.getType())) {
                    entity.setHttpImage(c.getIcon());
                }
                entity.setTextColor(R.color.text_color_me);
                entity.setName(c.getName());
                entity.setWebUrl(c.getWebUrl());
                entity.setTAG(c.getIdentify());
                entity.setVip(c.isVip());
                mButtonList.add(entity);
            } else {
                messageButton.setType(c.getType());
                messageButton.setClassname(c.getModuleClass());
                messageButton.setImage(c.geticonID());
                messageButton.setTextColor(R.color.text_color_me);
                messageButton.setName(c.getName());
                messageButton.setTAG(c.getIdentify());
                mButtonList.add(messageButton);
            }
        }

        // Removes one card-related button based on the one-card-system right. For app type 3 a
        // true student right removes sAttendanceCard, otherwise sCardBucket. For other types a
        // school right of "1" removes the first entry tagged tManagerCard or tTeaCardAttendance,
        // otherwise tCardBucket. Each break ends its scan after one removal, so the index never
        // passes a shifted element.
        if (UserDataManager.getInstance().getAppType() == 3) {
            if (AppRightUtil.getStudentRight().one_card_system) {
                for (int i = 0; i < mButtonList.size(); i++) {
                    if ("sAttendanceCard".equals(mButtonList.get(i).getTAG())) {
                        mButtonList.remove(i);
                        break;
                    }
                }
            } else {
                for (int i = 0; i < mButtonList.size(); i++) {
                    if ("sCardBucket".equals(mButtonList.get(i).getTAG())) {
                        mButtonList.remove(i);
                        break;
                    }
                }
            }
        } else {
            if ("1".equals(AppRightUtil.getSchoolRight().get("one_card_system"))) {
                for (int i = 0; i < mButtonList.size(); i++) {
                    if ("tManagerCard".equals(mButtonList.get(i).getTAG()) || "tTeaCardAttendance".equals(mButtonList.get(i).getTAG())) {
                        mButtonList.remove(i);
                        break;
                    }
                }

            } else {
                for (int i = 0; i < mButtonList.size(); i++) {
                    if ("tCardBucket".equals(mButtonList.get(i).getTAG())) {
                        mButtonList.remove(i);
                        break;
                    }
                }
            }
        }

        // Pads the list to a multiple of four so the last grid row is full. For example, l = 6
        // gives (4 - 2) % 4 = 2 fillers, for 8 cells. l = 8 gives (4 - 0) % 4 = 0, and the outer %
        // 4 is what stops a full extra row of four from being added.
        int l = mButtonList.size();
        for (int i = 0; i < (4 - l % 4) % 4; i++) {
            MainButtonEntity entity = new MainButtonEntity();
            mButtonList.add(entity);
        }

        // The adapter wraps this same list instance, so later dot changes on the entities show up
        // after notifyDataSetChanged.
        studentButtonGridViewAdapter = new PersonalAdapter(getContext(), mButtonList);
        manaGridView.setAdapter(studentButtonGridViewAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The IM listener is removed here so that TIMManager stops calling a fragment whose views
        // are unbound. It is then set to null so the removal happens only once.
        unbinder.unbind();
        if (imMessageListener != null) {
            TIMManager.getInstance().removeMessageListener(imMessageListener);
            imMessageListener = null;
        }
    }

    /**
     * Shared callback for every red-point request. Success parses the flags and sets the button
     * dots, and failure clears all dots. onEnd runs in both cases and recomputes the message dot,
     * which also redraws the grid.
     */
    private MyJsonResponse mResponse = new MyJsonResponse() {
        @Override
        public void onMySuccess(JSONObject response) {
            super.onMySuccess(response);
            redData.analysis(response);
            setRedDot();
        }

        @Override
        public void onMyFailure(JSONObject response) {
            super.onMyFailure(response);
            // Clearing the flag makes the message dot fall back to IM unread counts only.
            hasNewSystemAnnounce = false;
            for (MainButtonEntity entity : mButtonList) {
                entity.setShowDot(false);
            }
        }

        @Override
        public void onEnd() {
            super.onEnd();
            setMessageRefreshDot();
        }
    };

    private void setMessageRefreshDot() {

        // A new system announcement forces the dot on. Otherwise the conversations are scanned:
        // conversations with system IM accounts are marked read and ignored, and the first C2C
        // conversation with unread messages turns the dot on and ends the scan. For example, a
        // system peer, a group chat with 5 unread and a C2C chat with 2 unread give a dot from the
        // third conversation only.
        if (hasNewSystemAnnounce) {
            messageButton.setShowDot(true);
        } else {
            messageButton.setShowDot(false);
            long cnt = TIMManager.getInstance().getConversationCount();
            for (long i = 0; i < cnt; i++) {
                TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
                if (UserDataManager.getInstance().isSystemImAccount(conversation.getPeer())) {
                    conversation.setReadMessage();
                } else {
                    if (conversation.getUnreadMessageNum() != 0 && conversation.getType() == TIMConversationType.C2C) {
                        messageButton.setShowDot(true);
                        break;
                    }
                }
            }

        }
        // Redraws the grid unconditionally, which also shows the dot changes made by setRedDot or
        // the failure callback.
        studentButtonGridViewAdapter.notifyDataSetChanged();
    }




    /**
     * For each incoming C2C message, one whose first element is Custom only marks its conversation
     * read. The first C2C message of any other kind turns the message dot on, redraws the grid and
     * ends the handling. Non-C2C messages are ignored, and every path returns false.
     */
    private void setImMessageListner() {
        imMessageListener = new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                if (!list.isEmpty()) {
                    for (TIMMessage message : list) {
                        if (message.getConversation().getType() == TIMConversationType.C2C) {
                            if (message.getElement(0).getType() == TIMElemType.Custom) {
                                message.getConversation().setReadMessage();
                            } else {
                                messageButton.setShowDot(true);
                                studentButtonGridViewAdapter.notifyDataSetChanged();
                                return false;
                            }
                        }
                    }
                }
                return false;
            }
        };
        TIMManager.getInstance().addMessageListener(imMessageListener);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


        // The entity comes from the adapter at the tapped position, which includes the filler
        // cells added by initButton.
        MainButtonEntity entity = studentButtonGridViewAdapter.getItem(i);

        // When showVipNotice returns true, the tap ends there and no screen opens.
        if(Util.showVipNotice(getContext(), entity.isVip())){
            return;
        } else {
            // WEB modules always end in this branch. They open NewWebModularActivity with the
            // module name and URL, or show a toast when the URL is empty, and they never reach the
            // tag dispatch below.
            if(AppJsonFileReader.WEB.equals(entity.getType())) {
                if( entity.getWebUrl() == null || entity.getWebUrl().length() == 0){
                    Toast.makeText(getActivity(),"该模块的 链接设置为空",Toast.LENGTH_SHORT).show();
                } else {

                    Intent intent = new Intent(getActivity(), NewWebModularActivity.class);
                    intent.putExtra("pageTitle", entity.getName());
                    intent.putExtra("url",entity.getWebUrl());
                    startActivity(intent);
                }

                return;
            }

            String Tag = entity.getTAG();

            // Entities with a null or empty tag do nothing.
            if(Tag == null || Tag.length() == 0){
                return;
            }

            // Class configured for NATIVE modules. Several branches below ignore it and open a
            // fixed activity instead.
            Class classname = entity.getClassname();
            Intent intent = null;
            if ("sAnnounce".equals(Tag) || "tAnnounce".equals(Tag)) {
                intent = new Intent();
                intent.setClass(BbcApplication.context, classname);

            } else if ("tRealtimeMsg".equals(Tag) || "sRealtimeMsg".equals(Tag)) {
                intent = new Intent();
                // Passes the current announcement flag on so the message screen knows about a
                // pending system announcement.
                intent.putExtra("hasNewSystemAnnounce", hasNewSystemAnnounce);
                intent.setClass(BbcApplication.context, classname);

            } else if ("tContact".equals(Tag) || "sContact".equals(Tag)) {
                intent = new Intent();
                // Parents and staff open different contact activities with different role and page
                // extras. The role values are passed on unchanged.
                if (UserDataManager.getInstance().getAppType() == 3) {
                    // 家长通讯录
                    intent.putExtra("role", 1016);
                    intent.putExtra("page", "student");
                    intent.setClass(BbcApplication.context, ListConnetctTeacherActivity.class);
                } else {
                    // 老师通讯录
                    intent.putExtra("role", 1014);
                    intent.putExtra("page", "class");
                    intent.setClass(BbcApplication.context, ListTeacherMeConnectActivity.class);
                }
            } else if ("tMasterNote".equals(Tag) || "sMasterNote".equals(Tag)) {
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(BbcApplication.context, classname);

            } else if ("tStudentAbsence".equals(Tag)) {
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(BbcApplication.context, AttendanceWebViewActivity.class);
                intent.putExtra("showhistroy", true);
                intent.putExtra("title", entity.getName());

            }else if ("tTeacherAbsence".equals(Tag)) {
                intent = new Intent();
                intent.putExtra("showhistroy", true);
                intent.putExtra("isteacher", true);
                intent.putExtra("title", entity.getName());

                intent.putExtra("showType", 8);
                intent.setClass(getActivity(), classname);
            } else if ("tMyAttendance".equals(Tag) || "sMyAttendance".equals(Tag)) {

                // Before opening, the current USER_ABSENCE value is saved and committed in
                // RedDataUtil: under STUDENT_ABSENCE for type 3 and TEACHER_ABSENCE otherwise.
                // Type 2 and the remaining types open the same configured class and differ only by
                // the isManage extra.
                if(UserDataManager.getInstance().getAppType() == 2){
                    RedDataUtil.getInstance().put("TEACHER_ABSENCE",redData.getUSER_ABSENCE());
                    RedDataUtil.getInstance().commit();

                    intent = new Intent();
                    intent.putExtra("title", entity.getName());
                    intent.putExtra("showhistroy", true);
                    intent.putExtra("isteacher", true);
                    intent.setClass(getActivity(), classname);
                }else if(UserDataManager.getInstance().getAppType() == 3){
                    RedDataUtil.getInstance().put("STUDENT_ABSENCE",redData.getUSER_ABSENCE());
                    RedDataUtil.getInstance().commit();

                    intent = new Intent(BbcApplication.context, AttendanceWebViewActivity.class);

                    intent.putExtra("showhistroy", true);
                    intent.putExtra("title", entity.getName());

                } else {
                    RedDataUtil.getInstance().put("TEACHER_ABSENCE",redData.getUSER_ABSENCE());
                    RedDataUtil.getInstance().commit();

                    intent = new Intent();
                    intent.putExtra("title", entity.getName());
                    intent.putExtra("showhistroy", true);
                    intent.putExtra("isManage", true);
                    intent.putExtra("isteacher", true);
                    intent.setClass(getActivity(), classname);
                }

            }else if(entity.getTAG().equals("tAbsenceManage") || entity.getTAG().equals("sAbsenceManage")) {
                intent = new Intent();
                Bundle bundle=new Bundle();
                bundle.putInt("itemtype",3);
                intent.putExtras(bundle);
                intent.setClass(BbcApplication.context, LeaveActivity.class);

            }else {
                // Fallback: sRelativeManage opens the account-info screen, the two card-attendance
                // tags use the configured class with the application context, and any other tag
                // opens its configured class from the fragment's context.
                if ("sRelativeManage".equals(Tag)) {
                    intent = new Intent(BbcApplication.context, DetailSettingAccountinfoActivity.class);
                } else if("tTeaCardAttendance".equals(Tag) || "sAttendanceCard".equals(Tag)) {
                    intent = new Intent();
                    intent.setClass(BbcApplication.context, classname);
                }else {
                    intent = new Intent(getContext(), classname);
                }
            }

            if (intent != null) {
                // Every screen opened through the tag dispatch also receives the module name as
                // pageTitle.
                intent.putExtra("pageTitle", entity.getName());
                startActivity(intent);
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView:
                // For app type 3 an avatar tap edits the student's info. For other types it starts
                // the avatar-change chain.
                if(UserDataManager.getInstance().getAppType() == 3){
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ModifyStudentInfoActivity.class);
                    startActivity(intent);
                } else {
                    changeHead();
                }
                break;
        }
    }


    private void changeStudentSuccess(Intent data) {
        // The switch activity returns the chosen student under "student". getStudentPrivileges
        // then decides whether the modules must be reloaded.
        StudentItem defaultStudent = (StudentItem) data.getSerializableExtra("student");
        getStudentPrivileges(defaultStudent);
    }

    /**
     * Runs only when the new student belongs to another school. It fetches that school's module
     * list, and only when the list parses into at least one component does it save the components,
     * the student right and the student, clear the teacher list, and broadcast "refreshModule". On
     * any failure the previous student stays current. onEnd hides the spinner that
     * getStudentPrivileges showed.
     */
    private void getModler(final StudentItem item, final JSONObject right){
        final ComponentManager componentManager = new ComponentManager(BbcApplication.context);

        Long schoolid = item.school_id;
        int role = UserDataManager.getInstance().getAppType();
        long accountId = UserDataManager.getInstance().getUser().account_id;

        // The query is built by string concatenation from the new student's school, the current
        // app type and the account id.
        client.get(getContext(), Macro.getModules + "?schoolId=" + schoolid + "&roleType=" + role + "&accountId="+ accountId + "&version=1", new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);

                // A missing target array gives null, so both a missing and an empty array lead to
                // the failure toast.
                String s = response.optJSONArray("target") == null ? null : response.optJSONArray("target").toString();
                if(s == null || s.length() == 0){
                    Toast.makeText(getContext(),"模板信息获取失败",Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<ComponentParent> componentParents = componentManager.sycToServer(s);
                    if(componentParents == null || componentParents.size() == 0){
                        Toast.makeText(getContext(),"模板信息获取失败",Toast.LENGTH_SHORT).show();
                    } else {
                        UserDataManager.getInstance().setComponentParents(componentParents);
                        AppRightUtil.saveStudentRight(right);
                        setStudent(item);
                        UserDataManager.getInstance().getTeacherListData().clear();
                        Intent intent = new Intent("refreshModule");
                        getContext().sendBroadcast(intent);
                    }

                }

            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                Toast.makeText(getContext(),"模板信息获取失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (layoutProgress != null) {
                    layoutProgress.setVisibility(View.GONE);
                }
            }
        });



    }

    private void setStudent(StudentItem item) {
        // Copies the student's school and class into the shared School and ClassItem objects,
        // changing them in place and then setting them back. isfirst becomes true only when the
        // student's first account number equals the user's account number.
        UserDataManager.getInstance().setStudentiterm(item);
        UserDataManager.getInstance().getUser().setRelation(item.getRelation_name());

        School school = UserDataManager.getInstance().getSchool();
        school.school_name = item.school_name;
        school.school_id = item.school_id;
        UserDataManager.getInstance().setSchool(school);

        ClassItem classItem = UserDataManager.getInstance().getClassiterm();
        classItem.class_name = item.class_name;
        classItem.class_id = item.class_id;

        if (item.first_account_no.equals(UserDataManager.getInstance().getUser().account_no)) {
            UserDataManager.getInstance().getUser().isfirst = true;
        } else {
            UserDataManager.getInstance().getUser().isfirst = false;
        }
        UserDataManager.getInstance().setClassiterm(classItem);
    }

    private void getStudentPrivileges(final StudentItem item){
        String[] key = new String[]{"student_id","account_id"};
        // Asks for the parent's privileges on the chosen student, keyed by student and account
        // ids.
        Object[] val = new Object[]{item.student_id, UserDataManager.getInstance().getUser().getAccount_id()};

        String s = Util.buildGetParams(2,key,val);

        client.get(getContext(),Macro.getStudentPrivileges+s, new MyJsonResponse() {
            @Override
            public void onStart() {
                // The spinner shown here is hidden either in this callback or, on the other-school
                // path, in getModler's onEnd.
                super.onStart();
                if (layoutProgress != null) {
                    layoutProgress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                // A student from a different school needs its module list reloaded through
                // getModler. For the same school the new rights and student are saved, the teacher
                // list is cleared, and the header and dots are refreshed in place.
                if (item.school_id != UserDataManager.getInstance().getStudentiterm().school_id) {
                    getModler(item, response);
                } else {
                    AppRightUtil.saveStudentRight(response);
                    setStudent(item);
                    UserDataManager.getInstance().getTeacherListData().clear();
                    update();
                    Toast.makeText(BbcApplication.context, "切换成功", Toast.LENGTH_SHORT).show();
                    if (layoutProgress != null) {
                        layoutProgress.setVisibility(View.GONE);
                    }
                }}

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                if (layoutProgress != null) {
                    layoutProgress.setVisibility(View.GONE);
                }
                Toast.makeText(getContext(),"家长权限获取失败！",Toast.LENGTH_SHORT).show();
            }
        });


    }

    public void changeHead() {
        // Asks for any missing storage permissions, then opens a single-photo picker. The picked
        // photo comes back to onActivityResult under request code 0x000000e9.
        initPermission();
        PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setShowGif(true)
                .setPreviewEnabled(true).start(getContext(), this, 0x000000e9);
    }

    private void initPermission() {
        // On API 23 and up, only the storage permissions not yet granted are requested. Below API
        // 23 nothing is requested.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int hasWritePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadPermission = getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            List<String> permissions = new ArrayList<String>();
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path;
        // Three result chains are handled. The picker result opens the clip screen, the clip
        // result is compressed, and the switch-student result (request code 3) goes to
        // changeStudentSuccess. An empty selection only shows a toast.
        if (resultCode == getActivity().RESULT_OK && requestCode == 0x000000e9) {
            List<String> data2 = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (data2 == null || data2.isEmpty()) {
                Toast.makeText(getActivity(), "请选择头像上传", Toast.LENGTH_SHORT).show();
            } else {
                path = data2.get(0);
                final Intent intent = new Intent(getActivity(), ClipImageActivity.class);
                intent.putExtra("path", path);
                startActivityForResult(intent, Constants.REQUEST_CLIP);
            }
        }

        // The clip result is accepted without a result-code check. It returns when no data or path
        // comes back.
        if (requestCode == Constants.REQUEST_CLIP) {
            if (data == null) return;
            path = data.getExtras().getString("path");
            if (path == null) return;
            if (path.startsWith("file://")) path = path.substring(7, path.length());
            compressedPicture(path);
        }

        if (resultCode == getActivity().RESULT_OK && requestCode == 3) {
            if (data != null) {
                changeStudentSuccess(data);
            }
        }
    }

    private void compressedPicture(String path) {
        // Wraps the single path in a list for ScaleThread, which reports back through
        // compressHandler. The handler is created on the calling thread, so its messages run on
        // that thread.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        if (compressHandler == null) {
            compressHandler = new CompressHandler(this);
        }

        ScaleThread thread = new ScaleThread(getActivity().getBaseContext(), paths, compressHandler);
        thread.start();
    }

    /**
     * A static class holding only a WeakReference, so a queued message does not keep the fragment
     * alive. Results that arrive after the fragment is gone or detached are dropped.
     */
    private static class CompressHandler extends Handler {
        private WeakReference<MainPersonalFragment> reference;

        CompressHandler(MainPersonalFragment fragment) {
            reference = new WeakReference<MainPersonalFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final MainPersonalFragment fragment = reference.get();
            if (fragment == null || fragment.isDetached()) return;
            // msg.obj is the list of compressed paths. An empty list means compression failed, and
            // only the first path is uploaded.
            ArrayList<String> path = (ArrayList<String>) msg.obj;
            if (path.size() != 0) {
                String s = path.get(0);
                fragment.uploadImage(s);
            } else {
                fragment.showToast("图片处理失败");
            }
        }
    }

    private void uploadImage(String path) {
        // Uploads the file as a multipart POST. On success, uploadCallback extracts the picture id
        // and URL and upLoadInfo attaches the picture to the account. If params.put throws
        // FileNotFoundException, the trace is printed and no request is sent.
        RequestParams params = new RequestParams();
        File file = new File(path);
        try {
            params.put("file", file);
            client.post(getContext(), Macro.uploadUrl,params ,new MyJsonResponse() {
                @Override
                public void onMySuccess(JSONObject response) {
                    super.onMySuccess(response);
                    long imageId = uploadCallback(response);
                    upLoadInfo(imageId);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onMyFailure(JSONObject response) {
                    super.onMyFailure(response);
                    showToast("图片上传失败");
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private long uploadCallback(JSONObject json){
        // Returns the picture_id from the target object, or 0 when the response or target is
        // missing. optLong also yields 0 for a missing key, and upLoadInfo treats 0 as no picture.
        // headurl is updated only when a target is present.
        if (json != null) {
            JSONObject data = json.optJSONObject("target");
            if (data != null) {
                long optLong = data.optLong("picture_id");
                headurl = data.optString("picture_url");
                return optLong;
            }
        }
        return 0;
    }

    private void upLoadInfo(long picId) {
        User user = UserDataManager.getInstance().getUser();

        // The stored gender text maps to 1 or 0, and any other value keeps 2.
        int sex = 2;

        if (user.gender.equals("男")){
            sex = 1;
        } else if (user.gender.equals("女")){
            sex = 0;
        }

        String[] key ;
        Object[] value ;

        // With picId 0 the request omits picture_id, so only the account's name and sex are sent.
        if(picId == 0){
            key = new String[]{"account_id","type","name","sex"};
            value = new Object[]{user.account_id,1, user.getName(), sex};
        } else {
            key = new String[]{"account_id","picture_id", "type","name","sex"};
            value = new Object[]{user.account_id,picId,1, user.getName(), sex};
        }

        RequestParams params = Util.buildPostParams(key, value);

        client.post(getContext(), Macro.modifySelfAccountUrl, params, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                // The new URL is applied to the user, the avatar view and the IM profile only when
                // an upload response supplied one. No failure callback is overridden, so a failed
                // account update produces no message.
                if (headurl != null) {
                    UserDataManager.getInstance().getUser().picture_url = headurl;
                    GlideUtil.showImage(getActivity(), headurl, imageView);
                    setImAvatar(headurl);
                    showToast("头像修改成功");
                }
            }
        });
    }

    private void setImAvatar(String s) {
        // Pushes the avatar URL to the IM profile. Both outcomes are only logged.
        TIMFriendshipManager.getInstance().setFaceUrl(s, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                L.e("", "setFaceUrl failed: " + code + " desc" + desc);

            }

            @Override
            public void onSuccess() {
                L.d("", "setFaceUrl succ");

            }
        });

    }

    private void switchIdentify(int another_type) {
        String message = null;
        // Types 1 and 2 name the user's position in the prompt, and 3 names the parent role. Any
        // other value returns without showing a dialog.
        switch (another_type) {
            case 1:
                message = "确认切换到" + UserDataManager.getInstance().getUser().getPosition() + "？";
                break;
            case 2:
                message = "确认切换到" + UserDataManager.getInstance().getUser().getPosition() + "？";
                break;
            case 3:
                message = "确认切换到家长？";
                break;
            default:
                return;
        }

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming relaunches Login for the other account type. Cancel just
                        // closes the dialog.
                        reLogin();

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();

                    }
                }).setCancelable(true)
                .create();
        dialog.show();
    }

    private void reLogin() {
        // Starts Login with the account number and the target type. NEW_TASK is needed because the
        // application context starts the activity, and CLEAR_TASK removes the existing stack.
        // Finishing the host activity ends the current session's screen.
        Intent rLoginIntent = new Intent();
        rLoginIntent.putExtra("username", UserDataManager.getInstance().getUser().account_no);
        rLoginIntent.putExtra("appType", another_type);
        rLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        rLoginIntent.setClass(BbcApplication.context, Login.class);
        BbcApplication.context.startActivity(rLoginIntent);
        getActivity().finish();
    }

    @OnClick(R.id.public_head_in)
    public void onViewClicked() {
        // Bound by ButterKnife to the header switch button.
        switchIdentify(another_type);
    }

    /**
     * Adds grid dividers on top of the base adapter's cells, using the ViewHolder the superclass
     * stores as the view tag.
     */
    private class PersonalAdapter extends CommonButtonGridViewAdapter {
        public PersonalAdapter(Context context, ArrayList<MainButtonEntity> buttonEntities) {
            super(context, buttonEntities);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Both dividers are hidden first because recycled views may carry an earlier state.
            // Cells 0 to 3 get the thick divider, and later cells with at least four cells after
            // them get the slender one. For 12 cells, cells 4 to 7 satisfy 12 - 1 - 7 = 4 and get
            // it, while cells 8 to 11 get none. Padding to a multiple of four keeps that last
            // group equal to the last row.
            View view = super.getView(i, convertView, parent);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.dividerSlender.setVisibility(View.GONE);
            holder.dividerThick.setVisibility(View.GONE);

            if (i < 4) {
                holder.dividerThick.setVisibility(View.VISIBLE);
            } else {
                if (getCount() - 1 - i >= 4) {
                    holder.dividerSlender.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    }
}
