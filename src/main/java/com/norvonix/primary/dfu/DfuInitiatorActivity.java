/*
 * Shows a Bluetooth scanner dialog and, when the user picks a device, starts DfuService. The
 * service gets the launching intent's DFU extras plus the device address and name. The activity
 * has no UI of its own, and both the device pick and the dialog cancel end with finish().
 */
package com.norvonix.primary.dfu;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norvonix.primary.R;
import com.norvonix.primary.dfu.scanner.ScannerFragment;
import com.norvonix.primary.dfu.service.DfuService;

import java.util.List;

/**
 * 在这里连接到设备
 */
public class DfuInitiatorActivity extends AppCompatActivity implements ScannerFragment.OnDeviceSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DfuInitiatorActivity is called with extra EXTRA_FILE_PATH which must be set. Otherwise finish()
        if (!getIntent().hasExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH")) {
            // The file path extra is required; finish() is requested when it is missing.
            finish();
        }

        // After recreation the fragment manager restores the existing dialog, so a new scanner is
        // shown only on first creation.
        if (savedInstanceState == null) {
            // Show the scanner fragment
            ScannerFragment fragment = ScannerFragment.getInstance(null);
            fragment.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device, String name) {
        final Intent in = getIntent();
        final String overwrittenName = in.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME");
        final String path = in.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH");
        final String initFilePath = in.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_PATH");

        final String address = device.getAddress();
        // Name precedence: the EXTRA_DEVICE_NAME override first, then the scanned name, then the
        // not_available string resource.
        final String deviceName = overwrittenName != null ? overwrittenName : (name != null ? name : getString(R.string.not_available));
        // fileType defaults to 0 and keepBond to false when the launching intent omits them.
        final int fileType = in.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 0);
        final boolean keepBond = in.getBooleanExtra("no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND", false);

        // Let's start the service
        final Intent service = new Intent(this, DfuService.class);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", address);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", deviceName);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", fileType);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", path);
        // The init file path is copied only when the launching intent has it, so the service sees
        // the extra only in that case.
        if (in.hasExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_PATH"))
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_PATH", initFilePath);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND", keepBond);
        // The buttonless DFU flag is set to true on every start, whatever the launching intent
        // holds.
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_UNSAFE_EXPERIMENTAL_BUTTONLESS_DFU", true);
        startService(service);

        // and finally close the initializer
        finish();
    }

    /**
     * Cancelling the scanner closes this activity without starting the service.
     */
    @Override
    public void onDialogCanceled() {
        finish();
    }

    @Override
    public void onBluetoothDevices(List<BluetoothDevice> bluetoothDevices) {

    }
}
