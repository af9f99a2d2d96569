/*
 * Shows one tab per announce audience that the component configuration enables, and lets the user
 * pick recipients for a new announcement. onCreate builds mTypeList from the children of the
 * "tAnnounce" component, then creates one AnnounceBaseFragment per type in that order and binds
 * them to the ViewPager and TabLayout. The confirm button hands off to the fragment on the visible
 * tab. While the screen is resumed, a broadcast with AnnounceBaseFragment.ACTION_NEW_ANNOUNCE
 * closes it with RESULT_OK.
 */
package com.norvonix.primary.notice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.component.ComponentManager;
import com.norvonix.primary.component.ComponentParent;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.notice.AnnounceBaseFragment.Type;

import java.util.ArrayList;

/**
 * 选择要发布的对象
 */
public class NewAnnounceSelectActivity extends BasicAppCompatActivity{
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ImageView mButtonBack;
    private TextView mButtonConfirm;
    private NewAnnounceViewPagerAdapter mAdapter;

    private ArrayList<AnnounceBaseFragment> mFragmentList;
    /**
     * Filled by initAnnounceType in the order the component manager returns the children, so this
     * order is also the tab order.
     */
    ArrayList<Type> mTypeList = new ArrayList<>();

    public static final int REQUEST_CODE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_announce_select);
        // initData must run before setView, because setViewPager reads mTypeList and adds to
        // mFragmentList; initView must run before setView, because setView attaches listeners to
        // the views it looks up.
        initData();
        initView();
        setView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so a broadcast sent while
        // the screen is paused does not close it.
        IntentFilter filter = new IntentFilter(AnnounceBaseFragment.ACTION_NEW_ANNOUNCE);
        registerReceiver(mRececier,filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mRececier);
    }

    private BroadcastReceiver mRececier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The received broadcast intent itself becomes the result data, so any extras the
            // sender attached reach the caller's onActivityResult.
            NewAnnounceSelectActivity.this.setResult(Activity.RESULT_OK,intent);
            NewAnnounceSelectActivity.this.finish();
        }
    };

    private void initData(){
        mFragmentList = new ArrayList<>();
        initAnnounceType();
    }

    private void initAnnounceType(){
        ComponentManager componentManager = new ComponentManager(BbcApplication.context);
        ArrayList<ComponentParent> componentParents = componentManager.sycToParent("com.norvonix.primary.activity.MainPersonalFragment");
        ComponentParent announceParent = null;
        // There is no break, so if several parents have the identify "tAnnounce", the last one
        // wins.
        for (ComponentParent componentParent : componentParents) {
            if (componentParent.getIdentify().equals("tAnnounce")) {
                announceParent = componentParent;
            }
        }
        // If no "tAnnounce" parent exists, mTypeList stays empty, no tabs are built, and confirm
        // does nothing.
        if(announceParent != null){
            // A second lookup keyed by the announce parent's module class name, given the list
            // from the first call; each returned identify is mapped to a tab type, and unknown
            // identifies are skipped.
            ArrayList<ComponentParent> list = componentManager.sycToParent(announceParent.getModuleClassName(),componentParents);
            for(ComponentParent temp : list){
                switch (temp.getIdentify()){
                    case "tTeacherAnnounce":
                        mTypeList.add(Type.TYPE_TEACHER);
                        break;
                    case "tClassAnnounce":
                        mTypeList.add(Type.TYPE_CLASS);
                        break;
                    case "tTeamAnnounce":
                        mTypeList.add(Type.TYPE_GROUP);
                        break;
                    case "tStudentAnnounce":
                        mTypeList.add(Type.TYPE_STUDENT);
                        break;
                    default:break;
                }
            }
        }
    }

    private void initView(){
        mButtonBack = (ImageView)findViewById(R.id.public_head_back);
        mButtonConfirm = (TextView)findViewById(R.id.public_head_in);
        mViewPager = (ViewPager)findViewById(R.id.new_announce_viewPager);
        mTabLayout = (TabLayout)findViewById(R.id.new_announce_tabLayout);
    }

    private void setView(){
        setTitle();
        setViewPager();
    }

    private void setTitle(){
        mButtonBack.setOnClickListener(mOnClickListener);
        mButtonConfirm.setOnClickListener(mOnClickListener);
        mButtonConfirm.setText(R.string.confirm);
    }

    private void setViewPager(){
        // Building fragments in mTypeList order keeps tab index i equal to mFragmentList index i,
        // which onConfirmClick relies on.
        for(Type type : mTypeList){
            switch (type){
                case TYPE_TEACHER:{
                    AnnounceBaseFragment teacherFragment = AnnounceBaseFragment.create(Type.TYPE_TEACHER,null,"老师");
                    mFragmentList.add(teacherFragment);
                    break;
                }case TYPE_CLASS:{
                    // Only the class tab gets the current user's classList as its data; the other
                    // types get null.
                    AnnounceBaseFragment classFragment = AnnounceBaseFragment.create(Type.TYPE_CLASS,UserDataManager.getInstance().getUser().classList,"班级");
                    mFragmentList.add(classFragment);
                    break;
                }case TYPE_GROUP:{
                    AnnounceBaseFragment groupFragment = AnnounceBaseFragment.create(Type.TYPE_GROUP,null,"分组");
                    mFragmentList.add(groupFragment);
                    break;
                }case TYPE_STUDENT:{
                    AnnounceBaseFragment studentFragment = AnnounceBaseFragment.create(Type.TYPE_STUDENT,null,"学生");
                    mFragmentList.add(studentFragment);
                    break;
                }
            }
        }
        mAdapter = new NewAnnounceViewPagerAdapter(getSupportFragmentManager(),mFragmentList);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Fixed mode gives every tab an equal share of the width instead of letting the strip
        // scroll.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.public_head_back:
                    finish();
                    break;
                case R.id.public_head_in:
                    onConfirmClick();
                    break;
                default:
            }
        }
    };

    private void onConfirmClick(){
       // The isEmpty guard keeps get() from throwing when no tabs exist. For example, with three
       // tabs and the second one visible, getCurrentItem is 1, so mFragmentList.get(1).confirm()
       // runs.
       if(mViewPager != null && !mFragmentList.isEmpty()){
           int currentIndex = mViewPager.getCurrentItem();
           AnnounceBaseFragment currentFragment = mFragmentList.get(currentIndex);
           currentFragment.confirm();
       }
    }
}
