/*
 * Shows the logged-in user's own account details and the other guardians linked to the current
 * student, loaded from the server. initView fills the header from UserDataManager and requests the
 * guardian list. The parsed reply fills parentsData and rebuilds the ListView adapter; for the
 * first guardian it also attaches edit-on-tap and delete-on-long-press handlers. Editing and
 * adding both open NewAccountActivity with request code 10007, and a successful return reloads the
 * list and refreshes the header. Deleting asks for confirmation, calls the server and removes the
 * row by position on success.
 */
package com.norvonix.primary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.adapter.ParentsAdapter;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.GuardianBean;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.User;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号管理
 * 如果当前用户是学生主人，就会显示添加账号的按钮
 * 可以选择某个账号进行编辑，删除等操作
 */
public class DetailSettingAccountinfoActivity extends BasicAppCompatActivity{

    private ImageView mBtnBack;

    private ImageView headImg;

    /**
     * Loading overlay, visible between onStart and onEnd of each request.
     */
    private View mProgress;

    /**
     * Guardians other than the logged-in user; the adapter, the delete-by-position and the invite
     * limit check all share it.
     */
    private List<GuardianBean> parentsData;

    /**
     * Created in initDynamicData and made anew after each parsed reply that carries a target
     * array.
     */
    private ParentsAdapter parentsadapter;

    private ListView parentsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);

        initView();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onPageStart/onPageEnd use the same page name in onResume/onPause so MobclickAgent can
        // pair them.
        MobclickAgent.onPageStart("亲友管理");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("亲友管理");
        MobclickAgent.onPause(this);
    }
    public void initView(){
        super.initLayout(pageTitle,true,false,"");
        mProgress = findViewById(R.id.layout_progress);
        mBtnBack = (ImageView)findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                finish();
            }

        });

        Button add_account_btn = (Button)findViewById(R.id.add_account_btn);

        // The add button stays only when the user is the first guardian and the app rights allow
        // inviting relatives; if either is false it is hidden.
        if(!UserDataManager.getInstance().getUser().isfirst || !UserDataManager.getInstance().getAppRight().inviteRelatives){
            add_account_btn.setVisibility(View.GONE);
        }


        headImg = (ImageView) findViewById(R.id.photo_view);
        TextView user_name_txt = (TextView)findViewById(R.id.user_name_txt);
        TextView role_txt =(TextView)findViewById(R.id.role_txt);
        TextView phone_txt = (TextView)findViewById(R.id.phone_txt);
        User user = UserDataManager.getInstance().getUser();
        StudentItem student = UserDataManager.getInstance().getStudentiterm();
        // The photo is the student's picture, while name, relation and account number come from
        // the logged-in user.
        GlideUtil.showImage(this,student.picture_url,headImg);
        user_name_txt.setText(user.getName());
        role_txt.setText("关系："+ user.relation);
        phone_txt.setText("账号："+ user.account_no);
        // The list must exist before the request, because the success callback clears and fills
        // it.
        parentsData = new ArrayList<>();
        getParentsByStudentID();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Edit and add both use 10007, so either successful return reloads the guardians and
        // re-reads the user's name, relation and account number.
        if (resultCode == RESULT_OK && requestCode == 10007) {
            getParentsByStudentID();
            TextView user_name_txt = (TextView)findViewById(R.id.user_name_txt);
            TextView role_txt =(TextView)findViewById(R.id.role_txt);
            TextView phone_txt = (TextView)findViewById(R.id.phone_txt);
            User user = UserDataManager.getInstance().getUser();
            user_name_txt.setText(user.getName());
            role_txt.setText("关系：" + user.relation);
            phone_txt.setText("账号："+user.account_no);
        }
    }


    /**
     * 得到学生的家长
     */
    private void getParentsByStudentID(){

        // Requests the guardians of the current student, whose id goes in the query string.
        client.get(Macro.getStudentParentsUrl+"?student_id="+UserDataManager.getInstance().getStudentiterm().student_id, new MyJsonResponse(
        ) {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                // Clearing first keeps a reload from doubling the rows.
                parentsData.clear();
                parseTeachersJsonObject(response);
                parentsadapter.notifyDataSetChanged();

            }

            @Override
            public void onStart()
            {
                super.onStart();
                mProgress.setVisibility(View.VISIBLE);

            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                // On failure the base class shows the error message in place of the list.
                DetailSettingAccountinfoActivity.this.showErrorLayout("获取亲友信息失败,请稍后再试");
            }

            @Override
            public void onEnd(){
                super.onEnd();
                mProgress.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Only a reply with code 0 and a "target" array is used; missing fields take the opt* defaults
     * of 0, "" or false. For a target of three accounts that includes the user's own, two rows are
     * added.
     */
    private void parseTeachersJsonObject(JSONObject root){
        if(root!=null){
            int code = root.optInt("code");
            if(code == 0){

                JSONArray array = root.optJSONArray("target");
                if(array!=null){
                    int len = array.length();
                    for(int i=0;i<len;i++){
                        JSONObject temp = array.optJSONObject(i);
                        if(temp != null){


                            GuardianBean item = new GuardianBean();

                            item.student_id = temp.optLong("student_id");
                            item.account_name = temp.optString("account_name");
                            item.account_id = temp.optLong("account_id");
                            item.picture_id = temp.optLong("picture_id");
                            item.picture_url = temp.optString("picture_url");
                            item.account_no = temp.optString("account_no");
                            item.is_first = temp.optBoolean("is_first");
                            item.relation = temp.optString("relation");
                            item.inout = temp.optBoolean("parent_inout");


                            // compareTo gives 0 for the logged-in account, which is left out of
                            // the list.
                            if(item.account_id.compareTo(UserDataManager.getInstance().getUser().getAccount_id()) !=0){
                                parentsData.add(item);
                            }
                        }
                    }

                    // Runs once per parsed reply, so each reload binds a new adapter and new
                    // listeners over the same list.
                    initDynamicData();
                }

            }
        }
    }
    public void initDynamicData() {
        parentsView = (ListView) findViewById(R.id.add_account_list);
        parentsadapter = new ParentsAdapter(this, parentsData);
        parentsView.setAdapter(parentsadapter);

        if(UserDataManager.getInstance().getUser().isfirst){
            //只有第一家长可以点击编辑账号信息
            parentsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int i, long l) {
                    GuardianBean item = (GuardianBean) parentsadapter.getItem(i);

                    // Passes the tapped guardian as "item", with isnew and self both false.
                    Intent intent = new Intent();
                    intent.putExtra("isnew", false);
                    intent.putExtra("item", item);
                    intent.putExtra("self",false);
                    intent.setClass(DetailSettingAccountinfoActivity.this,NewAccountActivity.class);
                    startActivityForResult(intent, 10007);

                }
            });
        }

        if(UserDataManager.getInstance().getUser().isfirst){
            //只有第一家长可以长按删除账号
            parentsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                               int i, long l) {
                    // Returning true consumes the long press, so no item click fires after it.
                    deleteGuardian(i);

                    return true;
                }
            });
        }

    }

    /**
     * Only asks; the server request runs on confirm, while cancel just closes the dialog.
     */
    private void deleteGuardian(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认要删除该账户吗?").setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                requestDeleteGuardian(position);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * 解绑家长
     */
    private void requestDeleteGuardian(final int position){

        // The row is read by the position captured when the dialog opened, and on success that
        // same position is removed locally without reloading.
        final GuardianBean item = parentsData.get(position);

        // Sends both account_id and student_id, so the unbind covers this guardian and student
        // pair.
        client.get(Macro.deleteParents+"?account_id="+item.account_id+"&student_id="+item.student_id, new MyJsonResponse(
        ) {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                parentsData.remove(position);
                parentsadapter.notifyDataSetChanged();

            }

            @Override
            public void onStart()
            {
                super.onStart();
                mProgress.setVisibility(View.VISIBLE);



            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                Toast.makeText(DetailSettingAccountinfoActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEnd(){
                super.onEnd();
                mProgress.setVisibility(View.GONE);

            }
        });

    }
    public void openAddAccount(View v){
        //打开添加一个用户的界面
        int size = parentsData.size();
        int count = UserDataManager.getInstance().getAppRight().invite_num;


        if(count>size){

            Intent intent = new Intent();
            intent.putExtra("isnew",true);
            intent.setClass(this,NewAccountActivity.class);

            startActivityForResult(intent, 10007);

        }else{
            Toast.makeText(this,"您当前最多可以邀请"+count+"位亲友",Toast.LENGTH_SHORT).show();
        }




    }

}
