/*
 * A dialog that lists the names of bonded and newly discovered Bluetooth devices, optionally
 * limited to those offering the UUID passed to getInstance. The host activity must implement
 * OnDeviceSelectedListener. onCreate asks once to turn Bluetooth on. onResume adds bonded devices,
 * registers for ACTION_FOUND and starts discovery, and onPause stops both. mDevices and the name
 * adapter grow together in the same order, so a tapped row maps to its device.
 */
package com.norvonix.primary.dfu.scanner;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.norvonix.primary.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Lists the Bluetooth devices found nearby (those offering the given service, when one is given); a tap picks one. */
public class ScannerFragment extends DialogFragment {

    /**
     * All three callbacks run on the main thread, from dialog clicks, lifecycle methods or the
     * discovery receiver.
     */
    public interface OnDeviceSelectedListener {
        void onDeviceSelected(BluetoothDevice device, String name);

        void onDialogCanceled();

        /**
         * Receives the fragment's own device list, not a copy, after every addition.
         */
        void onBluetoothDevices(List<BluetoothDevice> bluetoothDevices);
    }

    private static final String PARAM_UUID = "param_uuid";
    /**
     * Kept in the same order as mNames: position i here is row i in the dialog.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<>();
    private ArrayAdapter<String> mNames;
    private OnDeviceSelectedListener mListener;
    private BluetoothAdapter mBluetooth;
    /**
     * Set only after the receiver is registered, so onPause unregisters only what onResume
     * registered. Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean mScanning;

    private final BroadcastReceiver mFound = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            add((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    public static ScannerFragment getInstance(UUID uuid) {
        ScannerFragment fragment = new ScannerFragment();
        Bundle args = new Bundle();
        // Without a UUID, no argument is stored and add accepts devices offering any service.
        if (uuid != null) {
            args.putParcelable(PARAM_UUID, new ParcelUuid(uuid));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes this cast throw ClassCastException.
        mListener = (OnDeviceSelectedListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The adapter is created here, which runs before onResume, so add always has a list to
        // append to.
        mNames = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dfu_scanner_title)
                .setAdapter(mNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BluetoothDevice device = mDevices.get(which);
                        mListener.onDeviceSelected(device, device.getName());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling rather than dismissing makes onCancel run, which reports the
                        // cancel to the listener.
                        dialog.cancel();
                    }
                }).create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBluetooth = BluetoothAdapter.getDefaultAdapter();
        // Checking savedInstanceState asks to enable Bluetooth only on first creation, not again
        // after a recreation such as rotation. If the user declines, onResume returns early and
        // the list stays empty.
        if (savedInstanceState == null && mBluetooth != null && !mBluetooth.isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBluetooth == null || !mBluetooth.isEnabled()) {
            return;
        }
        // Bonded devices are listed before any discovered ones.
        for (BluetoothDevice device : mBluetooth.getBondedDevices()) {
            add(device);
        }
        // The receiver is registered before discovery starts, so no early result is missed.
        getActivity().registerReceiver(mFound, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        mBluetooth.startDiscovery();
        mScanning = true;
    }

    @Override
    public void onPause() {
        if (mScanning) {
            mScanning = false;
            // Stops the adapter-wide discovery as well as the receiver, so scanning does not
            // continue while the dialog is paused.
            mBluetooth.cancelDiscovery();
            getActivity().unregisterReceiver(mFound);
        }
        super.onPause();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mListener.onDialogCanceled();
    }

    private void add(BluetoothDevice device) {
        ParcelUuid uuid = getArguments().getParcelable(PARAM_UUID);
        // Null devices and ones already listed are skipped. With a UUID filter, a device is also
        // skipped if its cached UUID list is null or lacks the UUID, so a device whose services
        // were never read is dropped.
        if (device == null || mDevices.contains(device)
                || (uuid != null && (device.getUuids() == null || !Arrays.asList(device.getUuids()).contains(uuid)))) {
            return;
        }
        mDevices.add(device);
        // A device with no name is shown by its hardware address.
        mNames.add(device.getName() != null ? device.getName() : device.getAddress());
        mListener.onBluetoothDevices(mDevices);
    }
}
