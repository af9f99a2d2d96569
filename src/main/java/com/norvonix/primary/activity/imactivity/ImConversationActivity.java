/*
 * Shows the instant-messaging conversation list, with a system announcement header above it.
 * Conversations reach conversationList through the ConversationView, FriendshipMessageView and
 * GroupManageMessageView callbacks. getUserInfo then fetches profiles for the SDK's conversation
 * peers and rebuilds messageList, the adapter's backing list, by pairing each qualifying
 * conversation with its profile. refresh runs on resume and after most callbacks: it sets the
 * unread dot, reruns the profile lookup and redraws the list. The header text comes from a POST
 * request, and the parsed mData is also passed to SystemAnnounceActivity when the header is
 * tapped.
 */
package com.norvonix.primary.activity.imactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.adapter.imadapter.ConversationAdapter;
import com.norvonix.primary.addressbook.ListConnetctTeacherActivity;
import com.norvonix.primary.addressbook.ListTeacherMeConnectActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.L;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.listener.ConversationView;
import com.norvonix.primary.listener.FriendshipMessageView;
import com.norvonix.primary.listener.GroupManageMessageView;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.immodel.Conversation;
import com.norvonix.primary.model.immodel.FriendshipConversation;
import com.norvonix.primary.model.immodel.GroupManageConversation;
import com.norvonix.primary.model.immodel.ImMessageFactory;
import com.norvonix.primary.model.immodel.ImMessageItem;
import com.norvonix.primary.model.immodel.NomalConversation;
import com.norvonix.primary.model.immodel.UserInfo;
import com.norvonix.primary.presenter.ConversationPresenter;
import com.norvonix.primary.presenter.FriendshipManagerPresenter;
import com.norvonix.primary.presenter.GroupManagerPresenter;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendFutureItem;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupPendencyItem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ImConversationActivity extends BasicAppCompatActivity implements ConversationView,FriendshipMessageView,GroupManageMessageView {


    private String TAG = "ImConversationActivity";
    private ListView connListView;      //会话列表
    /**
     * Backing list of conversationAdapter and the list that list positions and context menu
     * positions index into. It is only rebuilt inside the getUserInfo profile callback, so it can
     * lag behind conversationList until that callback returns.
     */
    private final List<ImMessageItem> messageList = new ArrayList<>();
    private ConversationAdapter conversationAdapter;    //会话列表适配器
    private ConversationPresenter presenter;            //会话管理类，用于获取会话列表
    private FriendshipManagerPresenter friendshipManagerPresenter;
    private GroupManagerPresenter groupManagerPresenter;

    private SystemAnnounceData mData;
    /**
     * Conversation models collected from the SDK callbacks. Every insert is followed by
     * Collections.sort, so order follows Conversation's own ordering.
     */
    private List<Conversation> conversationList = new LinkedList<>();

    /**
     * Created on the first friendship callback and then updated in place, so at most one such
     * entry is ever added to conversationList.
     */
    private FriendshipConversation friendshipConversation;
    private GroupManageConversation groupManageConversation;
    private List<String> groupList;
    private List<UserInfo>imUserInfoList;


    private ImageView ivBack;    //返回ibutton
    private TextView tvTitle;   //添加按钮
    /**
     * Set in onCreate from the application context; the adapter and the add-contact intents are
     * built with it.
     */
    private static Context mApplication;
    private TextView message_System_content;
    private TextView message_System_time;
    private TextView message_System_title;
    private RelativeLayout message_System_layout;
    private ImageView message_System_img;
    private ImageView message_System_dot;           //未读红点
    /**
     * Drives the red dot in refresh; cleared once the user opens the announcement screen.
     */
    private boolean hasNewSystemAnnounce = false;   //是否有未读的系统通知


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        mApplication = BbcApplication.context;

        //初始化系统通知
        mData = new SystemAnnounceData();
        // Whether the launcher reported an unread announcement; missing extra means no dot.
        hasNewSystemAnnounce = getIntent().getBooleanExtra("hasNewSystemAnnounce",false);

        // The profile callback started here notifies conversationAdapter, which only exists after
        // setListView inside initView, so that callback must arrive after initView has run.
        getUserInfo();
        initView();
        requestSystemAnnounce();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the dot reflects a flag cleared by tapping the
        // header, and profiles and the list are reloaded.
        refresh();
        MobclickAgent.onPageStart("消息");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息");
        MobclickAgent.onPause(this);
    }

    /**
     * 获取聊天列表的头像和昵称。
     */
    public void getUserInfo() {
        List<TIMConversation> userList= new ArrayList<TIMConversation>();
        // Every conversation the SDK holds locally, of any type; when it is empty no profile
        // request is made and messageList keeps its current contents.
        userList = TIMManager.getInstance().getConversionList();

        if (!userList.isEmpty()){
            final List<String> imIdList = new ArrayList<String>();
            // Shared list held by UserDataManager; the callback clears and refills it, so other
            // readers of that list see the refreshed profiles.
            imUserInfoList = UserDataManager.getInstance().getImUserInfoList();

            for ( TIMConversation timConversation : userList ){
                final String peer = timConversation.getPeer();
                imIdList.add(peer);
            }

            // Asynchronous request; on error only a log line is written and messageList is left
            // unchanged.
            TIMFriendshipManager.getInstance().getUsersProfile(imIdList, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int i, String s) {
                    L.e(TAG, "getUsersProfile failed: " + i + " desc: " + s);
                }

                @Override
                public void onSuccess(List<TIMUserProfile> result) {
                    L.d(TAG, "getUsersProfile onSuccess");
                    imUserInfoList.clear();
                    for ( TIMUserProfile res : result  ){
                        UserInfo userInfo = new UserInfo();
                        String NickName = res.getNickName();
                        String FaceUrl = res.getFaceUrl();
                        String id = res.getIdentifier();

                        userInfo.setNickName(NickName);
                        userInfo.setFaceUrl(FaceUrl);
                        userInfo.setId(id);

                        imUserInfoList.add( userInfo );

                    }
                    // messageList is rebuilt from conversationList, not from the SDK list fetched
                    // above, so only conversations already passed through initView or the other
                    // callbacks can appear.
                    messageList.clear();
                    for ( Conversation conversation : conversationList) {
                        String identify =  conversation.getIdentify();//个人ID
                        long lastMessageTime = conversation.getLastMessageTime();
                        // A conversation is shown only if it has a non-empty identify, a non-zero
                        // last message time and is not a system account.
                        if (!(identify == null || "".equals(identify)) && lastMessageTime != 0 && (!UserDataManager.getInstance().isSystemImAccount(identify))) {
                            for (UserInfo imUserItem : imUserInfoList) {
                                // Matching is by id, so a conversation with no returned profile is
                                // left out, and one whose id appears twice in the profile result
                                // is added twice.
                                if ( imUserItem.getId().equals(identify) ){

                                    ImMessageItem mMessageItem = new ImMessageItem();
                                    mMessageItem.setUserInfoItem(imUserItem);
                                    mMessageItem.setConversation(conversation);
                                    messageList.add(mMessageItem);
                                }
                            }

                        }
                    }

                    conversationAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Order matters: the notice views must exist before refresh reads message_System_dot,
        // ivBack and tvTitle before setTitle uses them, and the adapter is created last in
        // setListView.
        initSystemNoticeView();
        initPresenter();
        initWidgets();
        setTitle();
        setListView();
    }

    private void initSystemNoticeView(){
        message_System_img = ( ImageView )findViewById(R.id.message_System_img );

        message_System_content = ( TextView )findViewById(R.id.message_System_content );
        message_System_time = ( TextView )findViewById(R.id.message_System_time );
        message_System_title = ( TextView )findViewById(R.id.message_System_title );

        message_System_layout = ( RelativeLayout )findViewById(R.id.message_System_layout) ;
        //设置监听获得系统通知界面    SystemAnnounceActivity
        message_System_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the announcement screen only when the parsed data has at least one item;
                // before the request succeeds, or on an empty result, a toast is shown instead.
                if (mData != null && mData.getCount() > 0) {
                    Intent intent = new Intent(ImConversationActivity.this, SystemAnnounceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Bundle bundle = new Bundle();
                    // Passes the same data object that filled the header, under the key that
                    // SystemAnnounceActivity reads.
                    bundle.putSerializable("data", mData);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Cleared here so the next refresh, on returning to this screen, hides the
                    // dot.
                    hasNewSystemAnnounce = false;
                } else {
                    Toast.makeText(getApplicationContext(),"暂无系统通知",Toast.LENGTH_SHORT).show();
                }
            }
        });
        message_System_dot = ( ImageView )findViewById(R.id.message_System_dot) ;

    }

    /**
     * 初始化会话列表Presenter,用于请求会话列表数据
     */
    private void initPresenter() {
        presenter = new ConversationPresenter(this);
        friendshipManagerPresenter = new FriendshipManagerPresenter(this);
        groupManagerPresenter = new GroupManagerPresenter(this);
        // Starts loading; the result comes back through initView(List<TIMConversation>).
        presenter.getConversation();

    }

    /**
     * 初始化控件
     */
    private void initWidgets() {
        ivBack = (ImageView)findViewById(R.id.public_head_back);
        tvTitle = (TextView)findViewById(R.id.public_head_in);
        connListView = (ListView)findViewById(R.id.conversation_list);
    }


    private void setTitle() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        super.initLayout(pageTitle, true, true, "");
        tvTitle.setBackgroundResource(R.drawable.icon_add_black);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        // Layout params are in pixels, so the add button becomes a 70 by 70 px square regardless
        // of screen density.
        p.height = 70;
        p.width = p.height;
        tvTitle.setLayoutParams(p);

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The current role picks the target screen and extras; roles 1 and 2 lead to the
                // same screen, and any other role makes the tap do nothing.
                if (Macro.getCurrentAppRole() == 3){
                    intent.setClass(mApplication, ListConnetctTeacherActivity.class);
                    intent.putExtra("role",1016);
                    intent.putExtra("page", "student");
                    startActivity(intent);
                }else if (Macro.getCurrentAppRole() == 1) {
                    intent.setClass(mApplication, ListTeacherMeConnectActivity.class);
                    intent.putExtra("role",1014);
                    intent.putExtra("page", "class");
                    startActivity(intent);
                }else if (Macro.getCurrentAppRole() == 2){
                    intent.setClass(mApplication, ListTeacherMeConnectActivity.class);
                    intent.putExtra("role",1014);
                    intent.putExtra("page", "class");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 会话列表
     */
    private void setListView() {
        conversationAdapter = new ConversationAdapter(mApplication,
                R.layout.item_conversation,
                messageList);

        connListView.setAdapter(conversationAdapter);

                connListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position is an index into messageList, the same list the adapter draws.
                Conversation conversation = messageList.get(position).getConversation();
                UserInfo userInfoItem = messageList.get(position).getUserInfoItem();

                    // Tapping a group management entry also re-requests its last message, which
                    // ends in onGetGroupManageLastMessage and a refresh.
                    if (conversation instanceof GroupManageConversation) {
                        groupManagerPresenter.getGroupManageLastMessage();
                    }

                    // Every row opens a C2C chat with the paired profile's nickname as the title.
                    ActivityChatConversation.navToChat(ImConversationActivity.this, conversation.getIdentify(), TIMConversationType.C2C, userInfoItem.getNickName());
                }
        });
        // Long press on a row goes through onCreateContextMenu and onContextItemSelected below.
        registerForContextMenu(connListView);
    }

    private void requestSystemAnnounce() {
        // Keys and values are parallel arrays, so tagid is sent as 0 and forward as 1 in the POST
        // body.
        String []key = {"tagid","forward"};
        Object [] value = {0, 1};
        RequestParams params = Util.buildPostParams(key, value);

        MyAsyncHttpClient.post(getApplicationContext(), Macro.getSystemAnnounce, params, new MyJsonResponse(){

            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                // Parsed into the same mData instance that the header click listener passes on.
                mData.parseSystemAnnounce(response);
                getSystemMessageView();
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                Toast.makeText(getApplicationContext(),"请求系统通知失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getSystemMessageView(){
        // Only the first announcement is shown in the header; a null title or time keeps the text
        // the view already had.
        if ( mData.getCount() > 0 ){
            SystemAnnounceItem item = mData.getItem(0);
            if ( item != null ){
                String title = item.getTitle();
                if ( title != null )
                    message_System_content.setText(item.getTitle());

                String time = item.getPublish_time();
                if ( time != null )
                    message_System_time.setText(time);
            }
        }
    }

    /**
     * 初始化会话列表，在初始化Presenter之后调用
     *
     * @param conversationList 会话列表
     */
    @Override
    public void initView(List<TIMConversation> conversationList) {
        // Rebuilds conversationList from scratch on each call; only C2C conversations that are not
        // system accounts are kept, and all other types are dropped.
        this.conversationList.clear();
        groupList = new ArrayList<String>();
        for (TIMConversation item : conversationList) {
            switch (item.getType()) {
                case C2C:
                    if (!UserDataManager.getInstance().isSystemImAccount(item.getIdentifer())){
                        this.conversationList.add(new NomalConversation(item));
                        groupList.add(item.getPeer());
                    }

                    break;
                default:
                    break;
            }

        }
        // After the plain conversations, the friendship and group management entries are
        // requested; their callbacks add those entries, sort and refresh.
        friendshipManagerPresenter.getFriendshipLastMessage();
        groupManagerPresenter.getGroupManageLastMessage();
    }

    /**
     * 有新消息到来时，刷新列表方法
     *
     * @param message 最新一条消息
     */
    @Override
    public void updateMessage(TIMMessage message) {
        // A null message only redraws the current list.
        if (message == null) {
            conversationAdapter.notifyDataSetChanged();
            return;
        }
        // System-type messages are routed to the group management entry rather than to a plain
        // conversation.
        if (message.getConversation().getType() == TIMConversationType.System) {
            groupManagerPresenter.getGroupManageLastMessage();
            return;
        }
        //否则查找该会话，并更新
        NomalConversation conversation = new NomalConversation(message.getConversation());
        Iterator<Conversation> iterator = conversationList.iterator();
        while (iterator.hasNext()) {
            Conversation c = iterator.next();
            if (conversation.equals(c)) {
                conversation = (NomalConversation) c;
                iterator.remove();
                break;
            }
        }



        // When no equal entry exists, the new wrapper becomes a new conversation carrying this
        // message.
        conversation.setLastMessage(ImMessageFactory.getMessage(message));
        // System accounts are dropped here, so a message from one removes any existing entry for
        // it.
        if(!UserDataManager.getInstance().isSystemImAccount(conversation.getIdentify()))
            conversationList.add(conversation);
        // Sorting after re-adding moves the updated conversation to its place under Conversation's
        // ordering.
        Collections.sort(conversationList);

        refresh();
    }

    /**
     * 切换到当前界面时，刷新会话列表
     */
    @Override
    public void refresh() {
        if ( hasNewSystemAnnounce )
            message_System_dot.setVisibility(View.VISIBLE);
        else
            message_System_dot.setVisibility(View.GONE);

        // getUserInfo rebuilds messageList asynchronously; the notify that follows redraws the
        // current contents at once.
        getUserInfo();
        conversationAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateFriendshipMessage() {
        friendshipManagerPresenter.getFriendshipLastMessage();
    }

    @Override
    public void removeConversation(String identify) {

        // Removes only the first entry whose identify matches; messageList is left as it is until
        // the next profile callback rebuilds it.
        Iterator<Conversation> iterator = conversationList.iterator();
        while (iterator.hasNext()) {
            Conversation c = iterator.next();
            // Entries without an identify can never match and are skipped.
            if(c.getIdentify() == null)continue;
            if (c.getIdentify().equals(identify)) {
                iterator.remove();
                conversationAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {
        for (Conversation conversation : conversationList) {
            if(conversation.getIdentify() == null)continue;
            if (conversation.getIdentify().equals(info.getGroupInfo().getGroupId())) {
                String name = info.getGroupInfo().getGroupName();
                // An empty group name falls back to the id, so a group with id g1 and name "" is
                // shown as g1.
                if (name.equals("")) name = info.getGroupInfo().getGroupId();
                conversation.setName(name);
                break;
            }
        }
    }

    @Override
    public void onGetFriendshipLastMessage(TIMFriendFutureItem message, long unreadCount) {
        // The first call creates the single friendship entry and adds it only if its identify is
        // not a system account; later calls update that same object.
        if (friendshipConversation == null) {
            friendshipConversation = new FriendshipConversation(message);
            if(!UserDataManager.getInstance().isSystemImAccount(friendshipConversation.getIdentify()))//不是系统添加的人才做显示
                conversationList.add(friendshipConversation);
        } else {
            friendshipConversation.setLastMessage(message);
        }
        // The unread count is stored even when the entry was not added to conversationList.
        friendshipConversation.setUnreadCount(unreadCount);
        Collections.sort(conversationList);
        refresh();
    }

    @Override
    public void onGetFriendshipMessage(List<TIMFriendFutureItem> message) {
        friendshipManagerPresenter.getFriendshipLastMessage();
    }

    @Override
    public void onGetGroupManageLastMessage(TIMGroupPendencyItem message, long unreadCount) {
        // Same create-once, update-later pattern as the friendship entry above.
        if (groupManageConversation == null) {
            groupManageConversation = new GroupManageConversation(message);
            if(!UserDataManager.getInstance().isSystemImAccount(groupManageConversation.getIdentify()))
            conversationList.add(groupManageConversation);
        } else {
            groupManageConversation.setLastMessage(message);
        }
        groupManageConversation.setUnreadCount(unreadCount);
        Collections.sort(conversationList);
        refresh();
    }

    @Override
    public void onGetGroupManageMessage(List<TIMGroupPendencyItem> message) {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position indexes messageList, matching the adapter's rows.
        Conversation conversation = messageList.get(info.position).getConversation();
        // Only plain conversations get the delete item (item id 1); other entries show no menu
        // items.
        if (conversation instanceof NomalConversation) {
            menu.add(0, 1, 0, getString(R.string.conversation_del));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ImMessageItem imMessageItem = messageList.get(info.position);
        if (imMessageItem != null){
            Conversation conversation = imMessageItem.getConversation();
            if (conversation instanceof NomalConversation){
                NomalConversation nomalConversation = (NomalConversation) conversation;
                // The SDK deletion runs first; both local lists are changed only when it reports
                // success.
                if(presenter.delConversation(nomalConversation.getType(), nomalConversation.getIdentify())) {
                    conversationList.remove(nomalConversation);
                    messageList.remove(imMessageItem);
                    conversationAdapter.notifyDataSetChanged();
                }
            }

        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sum of unread counts over conversationList, which includes the friendship and group
     * management entries when they were added; 0 for an empty list.
     */
    private long getTotalUnreadNum(){
        long num = 0;
        for (Conversation conversation : conversationList){
            num += conversation.getUnreadNum();
        }
        return num;
    }
}
