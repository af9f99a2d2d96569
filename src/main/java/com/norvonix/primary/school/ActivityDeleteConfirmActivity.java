/*
 * Shows a confirmation screen for deleting one business record, identified by the id and type
 * passed in the launching Intent. Cancel, or any touch that reaches the activity itself, closes it
 * without sending a request. Apply sends a GET delete request and reports the outcome with a
 * toast. On success the screen returns RESULT_OK with business_id so the caller can drop that
 * record; on failure it closes without setting a result.
 */
package com.norvonix.primary.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;

import org.json.JSONObject;

public class ActivityDeleteConfirmActivity extends BasicActivity {

    private Button btn_apply;
    private Button btn_cancle;

    /**
     * Both default to 0 when the launching Intent lacks the extra, and are sent unchanged in the
     * delete request.
     */
    private long business_id;
    private int business_type;

    /**
     * Shared by both buttons; it dispatches on the clicked view id and ignores any other view.
     */
    private View.OnClickListener mOnCLickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_cancle:
                    finish();
                    break;
                case R.id.btn_apply:
                    deleteBusiness();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.delete_confirm);
        ButterKnife.bind(this);

        // 取出传递过来的数据
        business_id = getIntent().getLongExtra("business_id", 0);
        business_type = getIntent().getIntExtra("business_type", 0);

        btn_apply = (Button) findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(mOnCLickListener);

        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        btn_cancle.setOnClickListener(mOnCLickListener);
    }

    /**
     * Any touch event not consumed by a child view, including the first down event, closes the
     * screen, so tapping outside the buttons acts like cancel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    /**
     * Passes business_id and business_type as two key/value pairs to Util.buildGetParams and
     * appends its result to the Macro.deleteBusiness address.
     */
    private void deleteBusiness() {
        String[] key = { "business_id", "business_type" };
        Object[] value = { business_id, business_type };

        String params = Util.buildGetParams(2, key, value);

        MyAsyncHttpClient.get(getApplicationContext(), Macro.deleteBusiness + params,
                new MyJsonResponse() {
                    @Override
                    public void onMySuccess(JSONObject jsonObj) {
                        super.onMySuccess(jsonObj);
                        Toast.makeText(getApplicationContext(), R.string.delete_success,
                                Toast.LENGTH_SHORT).show();

                        // The caller receives business_id back with RESULT_OK, so it knows which
                        // record was removed.
                        Intent intent = new Intent();
                        intent.putExtra("business_id", business_id);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onMyFailure(JSONObject jsonObj) {
                        super.onMyFailure(jsonObj);
                        Toast.makeText(getApplicationContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                        // No setResult is called on this path, so the caller sees the default
                        // RESULT_CANCELED.
                        finish();
                    }
                });
    }

}
