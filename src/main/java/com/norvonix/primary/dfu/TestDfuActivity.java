/*
 * Shows the names of files in the external storage root that end in "_ok.zip", rescanning each
 * time the activity resumes. Tapping a name starts DfuInitiatorActivity with that file's full path
 * as EXTRA_FILE_PATH. A local receiver registered from onCreate until onDestroy turns
 * DfuBaseService progress and error broadcasts into the status text, so updates arrive even while
 * another activity covers this one.
 */
package com.norvonix.primary.dfu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.primary.R;

import java.io.File;

import no.nordicsemi.android.dfu.DfuBaseService;

/** Lists the firmware files DfuDemoActivity downloaded and checked (*_ok.zip); a tap sends one to a device and shows its progress. */
public class TestDfuActivity extends AppCompatActivity {

    private TextView mStatus;
    private ArrayAdapter<String> mFiles;

    private final BroadcastReceiver mProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The same extra holds the progress value for progress broadcasts and the error code
            // for error broadcasts. It is 0 when absent.
            int data = intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0);
            // The action is tested first, so an error code is never shown as progress.
            if (DfuBaseService.BROADCAST_ERROR.equals(intent.getAction())) {
                mStatus.setText(getString(R.string.dfu_error, data));
            } else if (data == DfuBaseService.PROGRESS_COMPLETED) {
                mStatus.setText(R.string.dfu_done);
            } else {
                mStatus.setText(getString(R.string.dfu_progress, data));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_dfu);
        mStatus = (TextView) findViewById(R.id.dfu_status);
        mFiles = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.dfu_files);
        list.setAdapter(mFiles);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds only file names, so the full path is rebuilt from the storage
                // root.
                startActivity(new Intent(TestDfuActivity.this, DfuInitiatorActivity.class).putExtra(DfuBaseService.EXTRA_FILE_PATH,
                        new File(Environment.getExternalStorageDirectory(), mFiles.getItem(position)).getPath()));
            }
        });
        IntentFilter filter = new IntentFilter(DfuBaseService.BROADCAST_PROGRESS);
        filter.addAction(DfuBaseService.BROADCAST_ERROR);
        // The local broadcast manager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mProgress, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before rescanning drops files deleted since the last visit and avoids listing
        // any file twice.
        mFiles.clear();
        // list returns null when the directory cannot be read, and that case is treated as empty.
        String[] names = Environment.getExternalStorageDirectory().list();
        for (String name : names == null ? new String[0] : names) {
            if (name.endsWith("_ok.zip")) {
                mFiles.add(name);
            }
        }
        // The status changes only when no file is found, so otherwise the last progress message
        // stays visible.
        if (mFiles.isEmpty()) {
            mStatus.setText(R.string.dfu_no_file);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mProgress);
        super.onDestroy();
    }
}
