/*
 * Shows one leave record and lets the user act on it. onCreate reads the AbsenceItem extra,
 * renders it at once with show(), and then fetches the latest copy by absenceId. Every reply,
 * whether to that fetch or to an operation posted by operate(), goes through Reply. Reply replaces
 * mItem with the returned "target" and calls show() again. show() uses the record's state, the app
 * type and the first operation's relation id to decide which of the confirm, refuse and revoke
 * buttons are visible.
 */
package com.norvonix.primary.absence;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.absence.model.AbsenceItem;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;

import org.json.JSONObject;

/** One leave record (extra "item"): who, when, why, its operations; staff confirm or refuse, the requester revokes. */
public class LeaveDetailActvity extends BasicAppCompatActivity implements View.OnClickListener {
    private AbsenceItem mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_detail);
        initLayout(getString(R.string.leave_detail), true, false, "");
        findViewById(R.id.public_head_back).setOnClickListener(this);
        mItem = (AbsenceItem) getIntent().getSerializableExtra("item");
        // Without an item there is nothing to show or act on, and both show() and the request
        // dereference mItem. The screen therefore closes before any listener or request is set up.
        if (mItem == null) {
            finish();
            return;
        }
        findViewById(R.id.leave_detail_confirm).setOnClickListener(this);
        findViewById(R.id.leave_detail_refuse).setOnClickListener(this);
        findViewById(R.id.leave_detail_revoke).setOnClickListener(this);
        show();
        // The passed item is already on screen, so the screen is not blank while this refresh from
        // the server runs.
        client.get(this, Macro.getOneAbsence + "?absenceId=" + mItem.absenceId, new Reply());
    }

    private void show() {
        ((TextView) findViewById(R.id.leave_detail_info)).setText(getString(R.string.leave_detail_info,
                mItem.studentName, mItem.beginTime, mItem.endTime, mItem.reason));
        ((ListView) findViewById(R.id.leave_detail_list)).setAdapter(new LeaveOperationAdapter(mItem.operations, this));
        // Buttons appear only while state is 0 or 6; for any other state all three are hidden.
        boolean open = mItem.state == 0 || mItem.state == 6;
        // App type 3 counts as non-staff; every other app type may confirm or refuse.
        boolean staff = UserDataManager.getInstance().getAppType() != 3;
        // The record counts as the user's own when the first operation's relation id equals the
        // signed-in account. With no operations it never counts, and the empty check keeps get(0)
        // from throwing.
        boolean mine = !mItem.operations.isEmpty()
                && mItem.operations.get(0).getRelationId() == UserDataManager.getInstance().getUser().account_id;
        findViewById(R.id.leave_detail_confirm).setVisibility(open && staff ? View.VISIBLE : View.GONE);
        findViewById(R.id.leave_detail_refuse).setVisibility(open && staff ? View.VISIBLE : View.GONE);
        findViewById(R.id.leave_detail_revoke).setVisibility(open && mine ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.public_head_back) {
            finish();
        } else if (v.getId() == R.id.leave_detail_confirm) {
            operate(1, "");
        } else if (v.getId() == R.id.leave_detail_revoke) {
            operate(2, "");
        } else {
            // Reached by any click that is not back, confirm or revoke, which here means refuse.
            // The trimmed memo typed in the dialog goes out with optType 3, beside 1 for confirm
            // and 2 for revoke.
            final EditText memo = new EditText(this);
            memo.setHint(R.string.leave_refuse_hint);
            new AlertDialog.Builder(this).setTitle(R.string.leave_refuse).setView(memo)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            operate(3, memo.getText().toString().trim());
                        }
                    }).show();
        }
    }

    /**
     * The key and value arrays pair by index, so both must keep the same order and length.
     */
    private void operate(int optType, String memo) {
        String[] key = {"absenceId", "accountId", "optType", "memo"};
        Object[] value = {mItem.absenceId, UserDataManager.getInstance().getUser().account_id, optType, memo};
        client.post(this, Macro.absencesOpt, Util.buildPostParams(key, value), new Reply());
    }

    private class Reply extends MyJsonResponse {
        @Override
        public void onMySuccess(JSONObject response) {
            super.onMySuccess(response);
            // A success without "target" leaves the current record and buttons as they are.
            JSONObject target = response.optJSONObject("target");
            if (target != null) {
                mItem = new AbsenceItem();
                mItem.parseAbsenceItem(target);
                show();
            }
        }

        @Override
        public void onMyFailure(JSONObject response) {
            super.onMyFailure(response);
            // Shows the server's "text" when present, otherwise the generic network error.
            Util.showShort(LeaveDetailActvity.this, response.optString("text", getString(R.string.net_error)));
        }
    }
}
