// Stand-in for the Nordic DFU library's DfuBaseService (no served build runs beside support library 28): reads the firmware file in BLE-sized packets and reports progress with the library's broadcasts; no radio transfer.
package no.nordicsemi.android.dfu;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class DfuBaseService extends IntentService {
    public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
    public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
    public static final int PROGRESS_COMPLETED = -6;
    public static final int ERROR_DEVICE_DISCONNECTED = 0x1000;
    public static final int ERROR_FILE_NOT_FOUND = 0x1001;
    private static final int PACKET = 20;

    public DfuBaseService() {
        super("DfuBaseService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            send(BROADCAST_ERROR, address, ERROR_DEVICE_DISCONNECTED);
            return;
        }
        String path = intent.getStringExtra(EXTRA_FILE_PATH);
        try (InputStream in = new FileInputStream(path == null ? "" : path)) {
            long total = in.available(), sent = 0;
            int last = -1;
            byte[] packet = new byte[PACKET];
            for (int n; (n = in.read(packet)) > 0; ) {
                sent += n;
                int percent = (int) (sent * 100 / total);
                if (percent != last) {
                    send(BROADCAST_PROGRESS, address, last = percent);
                }
            }
            // Only percentages and PROGRESS_COMPLETED are broadcast, while the Nordic service also
            // reports states such as connecting, starting and disconnecting as other negative
            // progress values.
            send(BROADCAST_PROGRESS, address, PROGRESS_COMPLETED);
        } catch (IOException e) {
            // Every I/O failure maps to ERROR_FILE_NOT_FOUND, whereas the Nordic service has a
            // separate code for other file I/O errors.
            send(BROADCAST_ERROR, address, ERROR_FILE_NOT_FOUND);
        }
    }

    private void send(String action, String address, int data) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action)
                .putExtra(EXTRA_DEVICE_ADDRESS, address).putExtra(EXTRA_DATA, data));
    }
}
