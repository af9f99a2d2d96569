/*
 * Displays school-wide student attendance as a header of counts plus a grade-then-class tree, in
 * one of two modes chosen by the PageType argument. onCreate fixes the mode and creates the
 * matching data object. onCreateView binds the views, fills the header and starts a request whose
 * endpoint depends on the mode. A successful response clears and refills that same data object,
 * rebuilds the tree and refreshes the header, while a failure shows an error layout; the progress
 * overlay is shown from the start of a request until its end. The refresh button reruns the same
 * request, and onDestroyView cancels outstanding requests before the views are released.
 */
package com.norvonix.primary.student_attendance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.norvonix.primary.R;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.io.Serializable;

import org.json.JSONObject;

public class StudentSchoolAttendanceFragment extends Fragment {

    /**
     * Serializable so that newInstance can store it in the argument Bundle and onCreate can read
     * it back.
     */
    public enum PageType implements Serializable {
        RESIDENT,
        EXTERN
    }

    /**
     * Decides both which data class mData holds and which endpoint is queried; it is set only in
     * onCreate.
     */
    private PageType mType;

    @BindView(R.id.layout_progress)
    RelativeLayout layoutProgress;
    @BindView(R.id.textView_time)
    TextView textViewTime;
    @BindView(R.id.textView_allCount)
    TextView textViewAllCount;
    @BindView(R.id.textView_normalCount)
    TextView textViewNormalCount;
    @BindView(R.id.textView_abnormal)
    TextView textViewAbnormal;
    @BindView(R.id.button_refresh)
    Button buttonRefresh;
    @BindView(R.id.container)
    RelativeLayout container;
    private Unbinder unbinder;

    /**
     * Its runtime class is tied to mType: StudentClassExternAttendanceData for EXTERN,
     * StudentClassResidentAttendanceData otherwise. setView casts on that pairing, so the two must
     * be changed together.
     */
    private StudentClassAttendanceBaseData mData;
    /**
     * Replaced by a fresh root on every successful response rather than updated in place.
     */
    private TreeNode mRoot;
    private AndroidTreeView mTreeView;
    /**
     * Created per fragment in onCreate, so that onDestroyView cancels only this fragment's
     * requests.
     */
    private AsyncHttpClient client;

    public StudentSchoolAttendanceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type RESIDENT, 住宿学生； EXTERN， 不住宿学生
     * @return A new instance of fragment StudentSchoolAttendanceFragment.
     */
    public static StudentSchoolAttendanceFragment newInstance(PageType type) {
        StudentSchoolAttendanceFragment fragment = new StudentSchoolAttendanceFragment();
        Bundle args = new Bundle();
        // The "type" key must match the one read in onCreate; a fragment built with the empty
        // constructor has no arguments and falls back to EXTERN.
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the mode defaults to EXTERN.
        if (getArguments() != null) {
            this.mType = (PageType)getArguments().getSerializable("type");
        } else {
            this.mType = PageType.EXTERN;
        }
        // Any mode other than EXTERN gets the resident data class.
        if (this.mType == PageType.EXTERN) {
            this.mData = new StudentClassExternAttendanceData();
        } else {
            this.mData = new StudentClassResidentAttendanceData();
        }
        this.client = MyAsyncHttpClient.createClient(this.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_student_school_attendance, container, false);
        // Binding must happen before setView, which writes to the bound text views.
        this.unbinder = ButterKnife.bind(this, view);
        // Runs before any response arrives, so the header first shows the time and the counts of
        // the still-empty data object; it runs again after each success.
        this.setView();
        this.requestData();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pending requests are cancelled first, so their callbacks do not reach views that unbind
        // is about to set to null.
        this.client.cancelAllRequests(true);
        super.onDestroyView();
        unbinder.unbind();
    }

    private void setView() {
        // Resident mode hides the normal and abnormal counters and shows only the total. The
        // extern cast below is reached only in the other branch, where onCreate put the extern
        // class into mData.
        if (this.mType == PageType.RESIDENT) {
            this.textViewNormalCount.setVisibility(View.GONE);
            this.textViewAbnormal.setVisibility(View.GONE);
        } else {
            this.textViewNormalCount.setVisibility(View.VISIBLE);
            this.textViewAbnormal.setVisibility(View.VISIBLE);
            this.textViewNormalCount.setText("正常:" + ((StudentClassExternAttendanceData)this.mData).getNormal());
            this.textViewAbnormal.setText("异常:" + ((StudentClassExternAttendanceData)this.mData).getException());
        }
        // The time is taken anew on each call, so it changes with every successful refresh.
        this.textViewTime.setText(Util.getTime());
        this.textViewAllCount.setText("总人数:" + this.mData.getAll());
    }

    /**
     * Both branches send the current school id as a query parameter; only the endpoint and the
     * data class differ.
     */
    private void requestData() {
        if (this.mType == PageType.RESIDENT){
            this.requestResidentData();
        } else {
            this.requestExternData();
        }
    }

    private void requestExternData() {
        long schoolId = UserDataManager.getInstance().getCurrentSchoolId();
        this.client.get(getContext(), Macro.getAllExternAttendance + "?schoolId=" + schoolId, new MyJsonResponse(){
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                StudentSchoolAttendanceFragment.this.hideErrorLayout();
                // Clearing before parsing makes a refresh replace the previous data instead of
                // adding to it. The tree and header are then rebuilt from the new data, in that
                // order.
                StudentSchoolAttendanceFragment.this.mData.clear();
                StudentSchoolAttendanceFragment.this.mData.parse(response);
                StudentSchoolAttendanceFragment.this.initTreeNode();
                StudentSchoolAttendanceFragment.this.initTreeView();
                StudentSchoolAttendanceFragment.this.setView();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Stays visible until onEnd hides it again.
                StudentSchoolAttendanceFragment.this.layoutProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                // mData, the tree and the header counts are left untouched; only the error layout
                // is shown.
                StudentSchoolAttendanceFragment.this.showErrorLayout("获取考勤数据失败，请稍后再试");
            }

            @Override
            public void onEnd() {
                super.onEnd();
                StudentSchoolAttendanceFragment.this.layoutProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same callback sequence as requestExternData, but sent to the resident endpoint.
     */
    private void requestResidentData() {
        long schoolId = UserDataManager.getInstance().getCurrentSchoolId();
        this.client.get(getContext(), Macro.getAllResidentAttendance + "?schoolId=" + schoolId, new MyJsonResponse(){
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                StudentSchoolAttendanceFragment.this.hideErrorLayout();
                StudentSchoolAttendanceFragment.this.mData.clear();
                StudentSchoolAttendanceFragment.this.mData.parse(response);
                StudentSchoolAttendanceFragment.this.initTreeNode();
                StudentSchoolAttendanceFragment.this.initTreeView();
                StudentSchoolAttendanceFragment.this.setView();
            }

            @Override
            public void onStart() {
                super.onStart();
                StudentSchoolAttendanceFragment.this.layoutProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                StudentSchoolAttendanceFragment.this.showErrorLayout("获取考勤数据失败，请稍后再试");
            }

            @Override
            public void onEnd() {
                super.onEnd();
                StudentSchoolAttendanceFragment.this.layoutProgress.setVisibility(View.GONE);
            }
        });
    }

    private void initTreeView() {
        // A new tree view is created on each rebuild. removeAllViews drops the previous one, so
        // only the latest tree sits in the container.
        this.mTreeView = new AndroidTreeView(getContext());
        this.mTreeView.setRoot(this.mRoot);
        this.mTreeView.setDefaultAnimation(true);
        this.container.removeAllViews();
        this.container.addView(this.mTreeView.getView());
    }

    private void initTreeNode() {
        // Builds two levels under a fresh root: one node per grade from getGradeList, each with
        // one child per class item of that grade, in the order the data object returns them. Class
        // holders also receive mType.
        this.mRoot = TreeNode.root();
        for (String grade : this.mData.getGradeList()) {
            TreeNode gradeNode = new TreeNode(grade).setViewHolder(new AttendanceGradeTreeHolder(this.getContext()));
            this.mRoot.addChild(gradeNode);
            for (StudentClassAttendanceItem item : this.mData.getClassList(grade)) {
                TreeNode classNode = new TreeNode(item).setViewHolder(new AttendanceClassTreeHolder(this.getContext(), this.mType));
                gradeNode.addChild(classNode);
            }
        }
    }

    private void hideErrorLayout() {
        // Returns quietly when the view is gone or has no layout_nothing, for example when a
        // callback arrives after the view was destroyed.
        if (this.getView() == null) {
            return;
        }
        View layout = this.getView().findViewById(R.id.layout_nothing);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same guards as hideErrorLayout; a null msg keeps whatever text the message view
     * already shows.
     */
    public void showErrorLayout(String msg) {
        if (this.getView() == null) {
            return;
        }
        View layout = this.getView().findViewById(R.id.layout_nothing);
        if (layout == null) {
            return;
        }
        layout.setVisibility(View.VISIBLE);

        TextView textMsg = (TextView)this.getView().findViewById(R.id.text_msg_error);
        if (msg != null) {
            textMsg.setText(msg);
        }
    }


    /**
     * Each click sends a fresh request for the current mode; the old tree stays until the new
     * response succeeds.
     */
    @OnClick(R.id.button_refresh)
    public void onViewClicked() {
        this.requestData();
    }
}
