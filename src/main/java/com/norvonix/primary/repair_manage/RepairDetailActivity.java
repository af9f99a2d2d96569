package com.norvonix.primary.repair_manage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ImagePagerActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.repair_manage.adapter.RepairImageAdapter;
import com.norvonix.primary.repair_manage.adapter.RepairOperationAdapter;
import com.norvonix.primary.repair_manage.model.Operation;
import com.norvonix.primary.repair_manage.model.RepairItem;
import com.norvonix.primary.view.CommonGridView;
import com.norvonix.primary.view.ListViewForScrollView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 报修详情
 */
public class RepairDetailActivity extends BasicAppCompatActivity {

    private static final int TYPE_MANAGER = 0;
    private static final int TYPE_REPAIRMAN = 1;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.public_head_in)
    TextView publicHeadIn;
    @BindView(R.id.divider_center)
    View dividerCenter;
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.btn_left)
    Button btnLeft;
    @BindView(R.id.image_head)
    ImageView imageHead;
    @BindView(R.id.text_name)
    TextView textName;
    @BindView(R.id.text_type)
    TextView textType;
    @BindView(R.id.text_location)
    TextView textLocation;
    @BindView(R.id.text_content)
    TextView textContent;
    @BindView(R.id.gridView_image)
    CommonGridView gridViewImage;
    @BindView(R.id.listView_operation)
    ListViewForScrollView listViewOperation;
    @BindView(R.id.layout_progress)
    RelativeLayout layoutProgress;
    @BindView(R.id.layout_button)
    RelativeLayout layoutButton;
    private RepairItem mItem;
    private int userType;
    private RepairImageAdapter mImageAdapter;
    private RepairOperationAdapter mOperationAdapter;
    private Operation optCreate;
    AlertDialog mRefuseDialog;
    EditText mRefuseEdit;
    Button mBtnConfirm;
    Button mBtnCancel;

    public static void start(Context context, RepairItem item) {
        Intent starter = new Intent(context, RepairDetailActivity.class);
        starter.putExtra("item", item);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_detail);
        ButterKnife.bind(this);

        initData();
        initView();
    }

    private void initData() {
        if (getIntent() != null) {
            mItem = (RepairItem) getIntent().getSerializableExtra("item");
            if (mItem != null) {
                optCreate = mItem.getOperation(0);
                // the user who made the first operation on the repair sees the creator's buttons
                userType = optCreate.operatorId == UserDataManager.getInstance().getUser().account_id ? TYPE_MANAGER : TYPE_REPAIRMAN;
            }
        }
    }

    private void initView() {
        publicHeadTitle.setText("报修详情");
        publicHeadIn.setVisibility(View.GONE);
        if (mItem == null) {
            return;
        }
        GlideUtil.showImage(this, optCreate.operatorHead, imageHead);
        textName.setText(optCreate.operatorName);
        textType.setText(mItem.topical);
        textLocation.setText(mItem.address);
        textContent.setText(mItem.content);

        final ArrayList<String> urls = new ArrayList<>();
        if (!Util.isEmptyText(mItem.imgFileUrls)) {
            String[] split = mItem.imgFileUrls.split(",");
            for (String s : split) {
                urls.add(s);
            }
        }

        mImageAdapter = new RepairImageAdapter(urls, this);
        gridViewImage.setOnItemClickListener((parent, view, position, id) -> ImagePagerActivity.start(this, urls, position, true));
        gridViewImage.setAdapter(mImageAdapter);

        mOperationAdapter = new RepairOperationAdapter(mItem.operations, this);
        listViewOperation.setAdapter(mOperationAdapter);

        layoutButton.setVisibility(View.VISIBLE);
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);
        dividerCenter.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(null);
        btnRight.setOnClickListener(null);
        switch (mItem.repairState) {
            case 0:
                if (userType == TYPE_MANAGER) {
                    btnLeft.setText("撤销");
                    btnLeft.setOnClickListener(v -> requestOpt(1, "", 0));
                    btnLeft.setTextColor(getResources().getColor(R.color.color_text_repair_refuse));
                    dividerCenter.setVisibility(View.GONE);
                    btnRight.setVisibility(View.GONE);
                } else {
                    btnLeft.setText("通过");
                    btnLeft.setTextColor(getResources().getColor(R.color.color_text_repair_success));
                    btnLeft.setOnClickListener(v -> requestOpt(2, "", 1));
                    btnRight.setText("不通过");
                    btnRight.setTextColor(getResources().getColor(R.color.color_text_repair_refuse));
                    btnRight.setOnClickListener(v -> showRefuseDialog());
                }
                break;
            case 1:
                layoutButton.setVisibility(View.GONE);
                break;
            case 2:
                if (userType == TYPE_MANAGER) {
                    layoutButton.setVisibility(View.GONE);
                } else {
                    btnLeft.setVisibility(View.GONE);
                    dividerCenter.setVisibility(View.GONE);
                    btnRight.setText("维修完成");
                    btnRight.setTextColor(getResources().getColor(R.color.color_text_repair_success));
                    btnRight.setOnClickListener(v -> requestOpt(4, "", 1));
                }
                break;
            case 3:
                layoutButton.setVisibility(View.GONE);
                break;
            case 4:
                if (userType == TYPE_MANAGER) {
                    btnLeft.setVisibility(View.GONE);
                    dividerCenter.setVisibility(View.GONE);
                    btnRight.setText("确认完成");
                    btnRight.setOnClickListener(v -> requestOpt(5, "", 0));
                    btnRight.setTextColor(getResources().getColor(R.color.color_text_repair_confirm));
                } else {
                    layoutButton.setVisibility(View.GONE);
                }
                break;
            case 5:
                layoutButton.setVisibility(View.GONE);
                break;
            default:
                layoutButton.setVisibility(View.GONE);
                break;
        }
    }

    private void showRefuseDialog() {
        if (mRefuseDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_absence_refuse, null, true);
            builder.setView(view);
            builder.setCancelable(true);

            mRefuseEdit = (EditText) view.findViewById(R.id.dialog_edit);
            mBtnConfirm = (Button) view.findViewById(R.id.dialog_btn_confirm);
            mBtnCancel = (Button) view.findViewById(R.id.dialog_btn_cancle);

            mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String reason = mRefuseEdit.getText().toString();
                    if (TextUtils.isEmpty(reason)) {
                        showToast("请输入不通过理由");
                    } else {
                        requestOpt(3, reason, 1);
                        mRefuseDialog.dismiss();
                    }
                }
            });

            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRefuseDialog.dismiss();
                }
            });

            mRefuseDialog = builder.create();
            mRefuseDialog.show();
            Window window = mRefuseDialog.getWindow();
            window.setLayout(Util.dp2px(this, 300f), Util.dip2px(this, 200f));
        }

        if (!mRefuseDialog.isShowing()) {
            mRefuseDialog.show();
            mRefuseEdit.setText("");
        }
    }

    private void requestOpt(int optType, String reason, int opreationType) {
        requestOpt(mItem.repairId, optType, reason, UserDataManager.getInstance().getUser().account_id, opreationType);
    }

    private void requestOpt(long repairId, int optType, String reason, long operatorId, int operationType) {
        String[] key = {"repairId", "optType", "reason", "operatorId", "operationType"};
        Object[] value = {repairId, optType, reason, operatorId, operationType};
        RequestParams params = Util.buildPostParams(key, value);
        client.post(this, Macro.repairOpt, params, new MyJsonResponse() {
            @Override
            public void onStart() {
                super.onStart();
                layoutProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                requestDetail();
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                showToast("操作失败");
                layoutProgress.setVisibility(View.GONE);
            }

            @Override
            public void onEnd() {
                super.onEnd();
            }
        });
    }

    private void requestDetail() {
        client.get(this, Macro.getRepairDetail + "?repairId=" + mItem.repairId, new MyJsonResponse() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                JSONObject target = response.optJSONObject("target");
                mItem = RepairItem.newItem(target);
                initView();
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                showToast("刷新数据失败");
            }

            @Override
            public void onEnd() {
                super.onEnd();
                layoutProgress.setVisibility(View.GONE);
            }
        });
    }

    @OnClick(R.id.public_head_back)
    public void onViewClicked() {
        finish();
    }
}
