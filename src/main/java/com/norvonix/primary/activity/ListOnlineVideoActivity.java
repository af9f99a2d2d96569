/*
 * Fetches the current user's online camera list from the server, groups it by group name into an
 * expandable list, and opens live play or playback screens for a chosen item. On creation the
 * activity sets P2P, builds the view and calls requestOlVideoList. On success, the response is
 * parsed into mData; initDynamic then builds the groups and adapter, and getAllDeviceInfo loads
 * device details on an IO thread before hiding the progress layout. For live play outside app type
 * 1, the current HH:mm time is fetched from a website and checked against each item's config time
 * windows. mData, curItem and currentTime are shared between these steps.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.adapter.OlVideoExpandableAdapter;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.L;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.T;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.config.AppRightUtil;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.OlVideoItem;
import com.norvonix.primary.model.User;
import com.norvonix.primary.videogo.OnlineVideoData;
import com.norvonix.primary.videogo.ui.playback.PlayBackListActivity;
import com.norvonix.primary.videogo.ui.realplay.EZRealPlayActivity;
import com.umeng.analytics.MobclickAgent;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.Subject;

public class ListOnlineVideoActivity extends BasicAppCompatActivity {
    private static final String TAG = "ListOnlineVideoActivity";
    private ExpandableListView listView = null;
    private RelativeLayout layoutProgress = null;

    private ExpandableListAdapter mAdapter;
    private ImageView mBtnBack;
    /**
     * Filled by parseOlVideoList in the request callback; initDynamic, toPlayPage and
     * getAllDeviceInfo all read its item list afterwards.
     */
    OnlineVideoData mData;
    private EZOpenSDK mEZOpenSDK = null;
    /**
     * HH:mm time from the last website lookup; stays null until one succeeds, and validateConfig
     * treats null as "any time allowed".
     */
    private String currentTime;

    /**
     * Handle for the time lookup in startRealPlay; each tap replaces it, and onStop and onDestroy
     * cancel it.
     */
    protected Subscription subscription;
    private Subscription subscribeDeviceInfo;
    /**
     * Item last tapped for live play; toPlayPage uses it to compute the start position.
     */
    private OlVideoItem curItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_olvideo);
        setP2P();
        initView();
        initData();
    }

    /**
     * App type 3 uses the student flag; any other type, or type 3 with that flag false, falls back
     * to the school right map value "1". P2P is only ever switched on here, never off.
     */
    private void setP2P() {
        if (UserDataManager.getInstance().getAppType() == 3 && AppRightUtil.getStudentRight().video_p2p_support)
            EZOpenSDK.enableP2P(true);
        else if ("1".equals(AppRightUtil.getSchoolRight().get("video_p2p_support")))
            EZOpenSDK.enableP2P(true);
    }

    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    final void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    /**
     * Needs mData already parsed. The SDK access token comes from the first item only, so it must
     * be set before getAllDeviceInfo queries devices.
     */
    private void initDynamic() {
        listView = (ExpandableListView) findViewById(R.id.olvideo_list);
        if (mData.getOlViedoItemList().size() == 0)
            Toast.makeText(ListOnlineVideoActivity.this, "没有任何视频", Toast.LENGTH_SHORT).show();
        else {
            mEZOpenSDK.setAccessToken(mData.getOlVideoItem(0).getHkToken());
            // Group name maps to its items, and groupList keeps display order by first appearance;
            // repeated names reuse the existing list, and null or empty names go to the fallback
            // key.
            Map<String, ArrayList<OlVideoItem>> mGroup = new HashMap<>();
            mGroup.put("未分组", new ArrayList<OlVideoItem>());
            ArrayList<String> groupList = new ArrayList<>();
            groupList.add("未分组");
            for (OlVideoItem olVideoItem : mData.getOlViedoItemList()) {
                if (olVideoItem.getGroupName() == null || olVideoItem.getGroupName().length() == 0)
                    mGroup.get("未分组").add(olVideoItem);
                else {
                    if (mGroup.get(olVideoItem.getGroupName()) != null)
                        mGroup.get(olVideoItem.getGroupName()).add(olVideoItem);
                    else {
                        mGroup.put(olVideoItem.getGroupName(), new ArrayList<OlVideoItem>());
                        groupList.add(olVideoItem.getGroupName());
                        mGroup.get(olVideoItem.getGroupName()).add(olVideoItem);
                    }
                }
            }
            // The fallback group is dropped if empty, otherwise moved to the end; e.g. groups A,
            // empty, B give ["fallback","A","B"], which becomes ["A","B","fallback"], so
            // expandGroup(0) opens A.
            if (mGroup.get("未分组").size() == 0)
                groupList.remove(0);
            else
                groupList.add(groupList.remove(0));
            mAdapter = new OlVideoExpandableAdapter(this, mGroup, groupList, new OlVideoExpandableAdapter.OnItemPlayListener() {
                @Override
                public void play(OlVideoItem item) {
                    // Rapid repeated taps are ignored, and null items are skipped, for both live
                    // play and playback.
                    if (!Util.isFastDoubleClick()) {
                        if (item != null)
                            startRealPlay(item);
                    }
                }

                @Override
                public void playBack(OlVideoItem item) {
                    if (!Util.isFastDoubleClick()) {
                        if (item != null)
                            startPlayBack(item);
                    }
                }
            });
            listView.setAdapter(mAdapter);
            listView.setItemsCanFocus(false);
            listView.expandGroup(0);
        }
    }

    private void startRealPlay(final OlVideoItem item) {
        curItem = item;

        // App type 1 skips the time check and goes straight to the play page.
        if (UserDataManager.getInstance().getAppType() == 1)
            toPlayPage(true);
        else {
            Observable observable = Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    Subscriber subscriber = (Subscriber) o;
                    // Runs on the IO thread; the local shadows the field, which is only set in
                    // onNext on the main thread.
                    String currentTime = Util.getWebsiteDatetime("http://www.timesource.example", "HH:mm");
                    subscriber.onNext(currentTime);
                    subscriber.onCompleted();
                }
            });
            subscription = observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onNext(String currentTime) {
                            ListOnlineVideoActivity.this.currentTime = currentTime;
                        }

                        // Validation runs on completion, after onNext has stored the time. An
                        // error skips onCompleted, so the failure is only logged and no page
                        // opens.
                        @Override
                        public void onCompleted() {
                            boolean bool = validateConfig(item.getConfig(), ListOnlineVideoActivity.this.currentTime);
                            toPlayPage(bool);
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.e(TAG, "observable.subscribeOn - onError!");
                        }
                    });
        }
    }


    /**
     * Without camera info nothing happens; otherwise the playback list opens with today's date as
     * the query date.
     */
    private void startPlayBack(OlVideoItem item) {
        EZCameraInfo cameraInfo = item.getCameraInfo();
        if (cameraInfo != null) {
            Intent intent = new Intent(this, PlayBackListActivity.class);
            intent.putExtra("queryDate", DateTimeUtil.getNow());
            intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
            startActivity(intent);
        }
    }

    /**
     * False shows a toast that online video is closed at this time. True builds the list of items
     * allowed at currentTime; position is curItem's index in that filtered list, e.g. allowed [X,
     * Z] with curItem Z gives 1, and -1 if curItem is not allowed. mData is posted sticky so
     * EZRealPlayActivity can read it after it starts.
     */
    public void toPlayPage(boolean bool) {
        if (bool) {
            ArrayList<OlVideoItem> olVideoItemArrayList = new ArrayList<>();
            for (OlVideoItem itemTemp : mData.getOlViedoItemList()) {
                if (validateConfig(itemTemp.getConfig(), ListOnlineVideoActivity.this.currentTime))
                    olVideoItemArrayList.add(itemTemp);
            }
            int position = olVideoItemArrayList.indexOf(curItem);
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.setClass(ListOnlineVideoActivity.this, EZRealPlayActivity.class);
            EventBus.getDefault().postSticky(mData);
            startActivity(intent);
        } else
            T.showShort(ListOnlineVideoActivity.this, "当前时段不开放在线视频");
    }

    public void initView() {
        super.initLayout(pageTitle, true, false, "");
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
    }

    public void initData() {
        mData = new OnlineVideoData();
        mEZOpenSDK = EZOpenSDK.getInstance();
        requestOlVideoList();
    }

    /**
     * Checks one "start-end" window. The two ends are swapped if needed, so "12:00-08:00" means
     * the same window as "08:00-12:00". Comparison uses string order, which matches clock order
     * only for same-width zero-padded values. Example: "08:00-12:00" with "09:30" gives true; a
     * value without exactly one dash gives false.
     */
    private static boolean isDuring(String s, String dateStr) {
        boolean flag = false;
        // 判空
        if (dateStr != null && dateStr.length() != 0) {
            if (s == null || "".equals(s))
                return flag;
            String[] arr = s.split("-");
            if (arr.length == 2) {
                String startDate = "";
                String endDate = "";
                if (arr[0].compareTo(arr[1]) >= 0) {
                    startDate = arr[1];
                    endDate = arr[0];
                } else {
                    startDate = arr[0];
                    endDate = arr[1];
                }
                //判断是否在时间段内
                if (dateStr.compareTo(startDate) >= 0) {
                    if (endDate.compareTo(dateStr) >= 0)
                        flag = true;
                }
            }
            return flag;
        }
        return flag;
    }

    /**
     * An empty time allows play; an empty config denies it. Otherwise the config is split on
     * commas and the first matching window wins; e.g. "08:00-09:00,14:00-16:00" with "15:00" fails
     * the first window, then matches the second and returns true.
     */
    public static boolean validateConfig(String configStr, String dateStr) {
        boolean flag = false;
        if (dateStr == null || dateStr.length() == 0) {
            flag = true;
            return flag;
        } else {
            //判空配置数据
            if (configStr == null || "".equals(configStr))
                return flag;
            else {
                //配置数据分割
                String[] arr = configStr.split(",");
                for (String item : arr) {
                    flag = isDuring(item, dateStr);
                    if (flag)
                        break;
                }
            }
            return flag;
        }
    }


    public void requestOlVideoList() {
        // School id for app type 1, current class id for types 2 and 3, and 0 for any other type.
        // With no user, no request is sent and the progress layout never appears.
        long businessId = 0;
        User curUser = UserDataManager.getInstance().getUser();
        if (curUser != null) {
            if (UserDataManager.getInstance().getAppType() == 1)
                businessId = curUser.school_id;
            else if (UserDataManager.getInstance().getAppType() == 3)
                businessId = UserDataManager.getInstance().getCurrentClassid();
            else if (UserDataManager.getInstance().getAppType() == 2)
                businessId = UserDataManager.getInstance().getCurrentClassid();
            String[] paramkey = new String[]{"account_id", "business_id", "account_type"};
            Object[] paramvalue = new Object[]{curUser.account_id, businessId, UserDataManager.getInstance().getAppType()};
            String params = Util.buildGetParams(3, paramkey, paramvalue);
            // The three key/value pairs are encoded as a query string and appended to the list
            // URL.
            client.get(getApplicationContext(), Macro.getOlVideoList + params, new MyJsonResponse() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The progress layout stays visible past this callback and is hidden only when
                    // getAllDeviceInfo finishes or fails.
                    showObtaining();
                }

                @Override
                public void onMySuccess(JSONObject response) {
                    super.onMySuccess(response);
                    // Parse must come first: initDynamic and getAllDeviceInfo both read the parsed
                    // list.
                    mData.parseOlVideoList(response);
                    initDynamic();
                    getAllDeviceInfo();
                    if (mData == null || mData.getCount() == 0) {
                        showErrorLayout("暂无直播信息");
                    } else {
                        hideErrorLayout();
                    }
                }

                @Override
                public void onMyFailure(JSONObject response) {
                    super.onMyFailure(response);
                    // On failure the progress layout is hidden here, because getAllDeviceInfo
                    // never runs.
                    dismissObtaining();
                    Toast.makeText(ListOnlineVideoActivity.this, "重新获取摄像头信息失败", Toast.LENGTH_SHORT).show();
                    if (mData == null || mData.getCount() == 0) {
                        showErrorLayout("获取直播信息失败，请稍后重试");
                    } else {
                        hideErrorLayout();
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                }
            });
        }
    }


    /**
     * Only items that allow intercom or playback are queried. Each SDK call blocks on the IO
     * thread and stores the result on the item. A BaseException is printed and the item passes
     * through without device info, so one bad serial does not stop the others.
     */
    private void getAllDeviceInfo() {
        subscribeDeviceInfo = Subject.from(mData.getOlViedoItemList())
                .filter(new Func1<OlVideoItem, Boolean>() {
                    @Override
                    public Boolean call(OlVideoItem olVideoItem) {
                        return (olVideoItem.isIntercom() || olVideoItem.isPlayback());
                    }
                })
                .map(new Func1<OlVideoItem, OlVideoItem>() {
                    @Override
                    public OlVideoItem call(OlVideoItem olVideoItem) {
                        String hkSerialNum = olVideoItem.getHkSerialNum();
                        try {
                            EZDeviceInfo deviceInfo = EZOpenSDK.getInstance().getDeviceInfo(hkSerialNum);
                            olVideoItem.setDeviceInfo(deviceInfo);
                        } catch (BaseException e) {
                            e.printStackTrace();
                        }
                        return olVideoItem;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<OlVideoItem>() {
                            // Results are already stored on the items, so per-item emissions need
                            // no handling.
                            @Override
                            public void call(OlVideoItem item) {
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Hiding progress on both error and completion ends the loading
                                // state started in onStart; an empty list completes at once.
                                dismissObtaining();
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                                dismissObtaining();
                            }
                        }
                );
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page name and resume/pause calls are paired with onPause for analytics session tracking.
        MobclickAgent.onPageStart("直播列表");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("直播列表");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        // Only the time lookup is cancelled when the activity stops; device-info loading continues
        // until onDestroy.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unsubscribe();
        super.onDestroy();
    }

    /**
     * Cancels both streams so their main-thread callbacks do not touch views after destruction.
     */
    protected void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();
        if (subscribeDeviceInfo != null && !subscribeDeviceInfo.isUnsubscribed())
            subscribeDeviceInfo.unsubscribe();
    }
}
