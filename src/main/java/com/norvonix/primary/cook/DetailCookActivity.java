/*
 * Shows one week's cook menu. The menu is either a history item passed in under the "item" extra
 * or, when none is passed, the newest menu fetched from the server. onCreate runs initWidgets,
 * initData and initView in that order, because initData toggles views that initWidgets looks up
 * and initView builds the adapter from the item that initData settles. mCookListData and
 * mCookDetailItem are shared state: a successful fetch fills the list, makes its first entry the
 * shown menu, and reinit redraws the title, picture or list. The header button hands the fetched
 * list to ListCookActivity, whose item taps reopen this screen in history mode.
 */
package com.norvonix.primary.cook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.melnykov.fab.FloatingActionButton;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ImagePagerActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.view.DialogIosSheet;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class DetailCookActivity extends BasicAppCompatActivity {
    /**
     * Request code used for both publish screens; a RESULT_OK that comes back under it triggers a
     * fresh fetch in onActivityResult.
     */
    public static final int REFRESH = 0;
    private RelativeLayout loading;
    private ImageView cookHeadImageview;
    private ListView listViewCook;
    private CookHeadAdapter cookHeadAdapter;
    /**
     * Page of fetched menus; initData creates it empty so the history button has a list to send
     * even before any reply arrives.
     */
    private CookListData mCookListData;
    private ImageView mBtnBack;
    private TextView mBtnHistoryCook;
    /**
     * Menu currently shown: the passed history item or a blank placeholder at first, then replaced
     * by the first entry of each non-empty fetch.
     */
    private CookDetailItem mCookDetailItem;
    private TextView cookTitle;
    private boolean isHistroy = false;//是否为历史记录，如果是的话，就为true；不是为false
    private TextView headTitle;
    private FloatingActionButton mFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_cook);
        initWidgets();
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        mCookListData = new CookListData();
        // Whether this extra is present decides the mode: ListCookActivity puts the tapped entry
        // under "item", while a plain launch leaves it absent.
        mCookDetailItem = (CookDetailItem) intent.getSerializableExtra("item");
        if (mCookDetailItem == null) {

            isHistroy = false;
            // A blank item lets the adapter and reinit run with empty fields until the reply
            // arrives; reinit then shows "暂无食谱" because begin_time is empty.
            mCookDetailItem = new CookDetailItem();
            mBtnHistoryCook.setVisibility(View.VISIBLE);
            // Uses the same arguments as the refresh in onActivityResult.
            requestCook(0, 1);
        } else {
            isHistroy = true;
            // A history view offers no link back to the history list.
            mBtnHistoryCook.setVisibility(View.GONE);
        }
    }

    /***
     * 初始化控件
     */
    public void initView() {
        // The publish button appears only in live mode, and setFab, which runs afterwards, hides
        // it again for app role 3.
        if (isHistroy) {
            mFab.setVisibility(View.GONE);
        } else {
            mFab.setVisibility(View.VISIBLE);
        }
        // Tapping the picture opens ImagePagerActivity with a one-element URL list at index 0,
        // with downloading allowed.
        cookHeadImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailCookActivity.this, ImagePagerActivity.class);
                ArrayList<String> url = new ArrayList<>();
                url.add(mCookDetailItem.pic_url);
                intent.putExtra("images", url);
                intent.putExtra("index", 0);
                intent.putExtra("need_download", true);
                startActivity(intent);
            }
        });
        setTitleView();
        setListView();
        setFab();
        reinit();
    }

    /**
     * For app role 3 the button is hidden and gets no listener. For any other role it opens a
     * two-item sheet, picture menu or text menu, and each screen is started for result under
     * REFRESH so that a successful publish reloads this page.
     */
    private void setFab() {
        if (Macro.getCurrentAppRole() == 3) {
            mFab.setVisibility(View.GONE);
        } else {
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    new DialogIosSheet(DetailCookActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                            .addSheetItem("发布图片食谱", DialogIosSheet.SheetItemColor.Blue,
                                    new DialogIosSheet.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            startActivityForResult(new Intent(DetailCookActivity.this, NewCookPicActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), REFRESH);
                                        }
                                    })
                            .addSheetItem("文字食谱", DialogIosSheet.SheetItemColor.Blue, new DialogIosSheet.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {//点击下面button，跳转到文字每周食谱页面。
                                    startActivityForResult(new Intent(DetailCookActivity.this, NewCookTextActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), REFRESH);
                                }
                            }).show();
                }

            });
        }
        // Runs for every role and links the button's show and hide behaviour to the list's
        // scrolling.
        mFab.attachToListView(listViewCook);

    }

    /**
     * 初始化控件
     */
    private void initWidgets() {
        mFab = (FloatingActionButton) findViewById(R.id.detail_cook_fab);
        headTitle = (TextView) findViewById(R.id.public_head_title);
        loading = (RelativeLayout) findViewById(R.id.layout_progress);
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnHistoryCook = (TextView) findViewById(R.id.public_head_in);
        listViewCook = (ListView) findViewById(R.id.detail_cook_list);
        cookTitle = (TextView) findViewById(R.id.cook_title);
        cookHeadImageview = (ImageView) findViewById(R.id.cook_header_imageview);
    }

    private void setListView() {
        // The adapter is built around the current item; requestCook later swaps in the fetched one
        // through setCookDetailItem.
        cookHeadAdapter = new CookHeadAdapter(DetailCookActivity.this, mCookDetailItem);
        listViewCook.setAdapter(cookHeadAdapter);

    }

    private void setTitleView() {
        super.initLayout(pageTitle, true, true, "历史食谱");
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK lets a caller that started this screen for a result react when it
                // closes.
                setResult(RESULT_OK);
                DetailCookActivity.this.finish();
            }
        });
        mBtnHistoryCook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The whole fetched list is sent as a Serializable under "data", the key
                // ListCookActivity reads; before any reply arrives this is the empty list.
                bundle.putSerializable("data", mCookListData);
                intent.putExtras(bundle);
                intent.setClass(DetailCookActivity.this, ListCookActivity.class);
                startActivity(intent);
            }
        });
        // Live mode keeps pageTitle, and history mode always reads "历史食谱".
        if (!isHistroy) {
            headTitle.setText(pageTitle);
        } else {
            headTitle.setText("历史食谱");
        }

    }


    /**
     * Redraws the screen from mCookDetailItem and does nothing if it is null. The title comes from
     * the date range, or reads "暂无食谱" when begin_time is empty. Exactly one of the picture and the
     * list is made visible, depending on pic_url.
     */
    public void reinit() {
        if (mCookDetailItem != null) {
            if (mCookDetailItem.begin_time == null || mCookDetailItem.begin_time.length() == 0) {
                cookTitle.setText("暂无食谱");

            } else {
                // For example, begin_time "X" and end_time "Y" give the title "X--Y食谱".
                cookTitle.setText(mCookDetailItem.begin_time + "--" + mCookDetailItem.end_time + "食谱");
            }
            // The literal text "null" also counts as no picture, so it is never handed to Glide as
            // a URL.
            if (TextUtils.isEmpty(mCookDetailItem.pic_url) || "null".equals(mCookDetailItem.pic_url)) {
//                图片为空为显示list
                cookHeadImageview.setVisibility(View.GONE);
                listViewCook.setVisibility(View.VISIBLE);
                // Only the list branch refreshes the adapter, because the list is hidden whenever
                // a picture is shown.
                cookHeadAdapter.notifyDataSetChanged();
            } else {
                listViewCook.setVisibility(View.GONE);
                cookHeadImageview.setVisibility(View.VISIBLE);
                GlideUtil.showIntoUseFitWidth(getApplicationContext(), mCookDetailItem.pic_url, cookHeadImageview);
            }
        }

    }

    /**
     * Posts the school id, tagid, forward and a fixed page size of 10 to Macro.cookUrl. The
     * loading overlay is shown in onStart and hidden in onEnd, so it clears on success and on
     * failure alike.
     */
    public void requestCook(long tagid, int forward) {
        String cookkey[] = new String[]{"school_id", "tagid", "forward", "page_size"};
        Object cookvalue[] = new Object[]{UserDataManager.getInstance().getSchool().getSchool_id(), tagid, forward, 10};
        RequestParams cookparams = Util.buildPostParams(cookkey, cookvalue);
        MyAsyncHttpClient.post(getApplicationContext(), Macro.cookUrl, cookparams, new MyJsonResponse() {
            @Override
            public void onStart() {
                super.onStart();
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMySuccess(JSONObject obj) {
                super.onMySuccess(obj);
                // The parsed reply fills the shared list; only a non-empty result replaces the
                // shown menu, and it takes entry 0.
                mCookListData.parseCookJsonObject(obj);
                if (mCookListData != null && mCookListData.getCount() > 0) {
                    hideErrorLayout();
                    mCookDetailItem = mCookListData.getItem(0);
                    cookHeadAdapter.setCookDetailItem(mCookDetailItem);
                    reinit();
                } else {
                    showErrorLayout("暂无食谱");
                }
            }

            @Override
            public void onMyFailure(JSONObject obj) {
                super.onMyFailure(obj);
                Toast.makeText(getApplicationContext(), "网络错误，获取食谱失败！", Toast.LENGTH_SHORT).show();
                // The full-page error appears only when nothing has been loaded yet; otherwise the
                // earlier menu stays visible and only the toast reports the failure.
                if (mCookListData == null || mCookListData.getCount() == 0) {
                    showErrorLayout("网络错误，请稍后重试");
                } else {
                    hideErrorLayout();
                }

            }

            @Override
            public void onEnd() {
                super.onEnd();
                loading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes or a cancelled publish leave the screen as it is.
        if (requestCode == REFRESH && resultCode == RESULT_OK) {
            requestCook(0, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics are opened here and closed in onPause under the same page name.
        MobclickAgent.onPageStart("每周食谱");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("每周食谱");
        MobclickAgent.onPause(this);
    }
}
