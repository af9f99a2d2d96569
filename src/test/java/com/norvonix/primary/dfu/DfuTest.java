/*
 * Tests bracelet firmware upgrades end to end in one JVM. Before each test an embedded MQTT broker
 * starts at the app's own MQTT address, and the demo screen connects and subscribes to two upgrade
 * topics. announce writes a firmware file that BackendServer serves, then publishes a gateway
 * message pointing at it. The app downloads the file and keeps an _ok copy only when the MD5
 * matches. The test screen lists kept files, the initiator picks a Bluetooth device, and
 * DfuService reports progress through local broadcasts.
 */
package com.norvonix.primary.dfu;

import static com.norvonix.primary.AppTestSupport.follow;
import static com.norvonix.primary.AppTestSupport.settle;
import static com.norvonix.primary.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.dfu.service.DfuService;
import com.norvonix.primary.dfu.utils.MD5Util;
import com.norvonix.primary.server.BackendServer;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Bracelet firmware upgrades announced over MQTT (an embedded broker at mqtt.url), downloaded, checked, sent to a device. */
@RunWith(RobolectricTestRunner.class)
public class DfuTest {
    private final Server broker = new Server();
    /**
     * Topic filters recorded by the broker's subscribe hook. A concurrent set is used because the
     * hook may run on broker threads while the test polls it.
     */
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    private ActivityController<DfuDemoActivity> controller;
    private DfuDemoActivity demo;

    @Before
    public void startBroker() throws Exception {
        // Host and port come from the same URL the app connects to, so the broker listens exactly
        // where the demo will look.
        URI url = URI.create(Macro.getMqttUrl());
        Properties p = new Properties();
        p.setProperty("host", url.getHost());
        p.setProperty("port", String.valueOf(url.getPort()));
        // Anonymous access and no persistence let the demo and the gateway client connect without
        // credentials and keep nothing on disk between tests.
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        broker.startServer(new io.moquette.broker.config.MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "dfu-test";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                // Each subscription adds its filter; the tests wait until both upgrade topics are
                // present.
                subscribed.add(msg.getTopicFilter());
            }
        }));
        AppTestSupport.openLogin();
        // One JVM holds both sides of the downloader: the service openLogin made took the status flow; give it back to the app's side.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        controller = Robolectric.buildActivity(DfuDemoActivity.class).setup();
        demo = controller.get();
    }

    @After
    public void stopBroker() {
        // demo is still null if setup threw before it was assigned; the guard then lets the broker
        // still be stopped.
        if (demo != null) {
            demo.disconnect();
        }
        broker.stopServer();
    }

    /**
     * Downloaded and kept firmware files live at the root of external storage, so tests find them
     * by bare file name.
     */
    private static File external(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** The gateway's upgrade message: [2] type, [3..34] md5, [35..36] URL length (little-endian), [37..] URL. */
    private void announce(String topic, int type, String md5, byte[] firmware) throws Exception {
        // The firmware goes into the backend's upload directory under a per-type name, giving the
        // message a URL the app can fetch.
        File served = new File(BackendServer.start().state().uploadDir(), "fw" + type + ".zip");
        Files.write(served.toPath(), firmware);
        byte[] url = (BackendServer.start().state().url() + "files/b/" + served.getName()).getBytes(StandardCharsets.UTF_8);
        // The array holds 37 header bytes plus the URL, and bytes 0 and 1 stay zero. For a 70-byte
        // URL the message is 107 bytes.
        byte[] msg = new byte[37 + url.length];
        msg[2] = (byte) type;
        // Exactly 32 ASCII bytes are copied, the length of a hex MD5 string; a shorter string
        // makes arraycopy throw.
        System.arraycopy(md5.getBytes(StandardCharsets.US_ASCII), 0, msg, 3, 32);
        // The length is stored low byte first. For a 300-byte URL, byte 35 holds 44 and byte 36
        // holds 1.
        msg[35] = (byte) url.length;
        msg[36] = (byte) (url.length >> 8);
        System.arraycopy(url, 0, msg, 37, url.length);
        // The message is not retained, so publishing before the demo has subscribed to both topics
        // would lose it.
        waitUntil("subscribed", () -> subscribed.size() == 2);
        // A separate client acts as the gateway: it connects, publishes once at QoS 1, then
        // disconnects and closes.
        MqttClient gateway = new MqttClient(Macro.getMqttUrl(), "gateway", new MemoryPersistence());
        gateway.connect();
        gateway.publish(topic, msg, 1, false);
        gateway.disconnect();
        gateway.close();
    }

    private static byte[] firmware() {
        // A fixed seed of 5 gives the same 3000 bytes on every call, so content written in one
        // place can be compared byte for byte with another call.
        byte[] b = new byte[3000];
        new Random(5).nextBytes(b);
        return b;
    }

    @Test
    public void screensOpenAndTheDemoListensOnBothUpgradeTopics() {
        // The demo must be connected and subscribed to exactly its two topic fields.
        assertTrue(demo.isConnected());
        waitUntil("subscribed", () -> subscribed.size() == 2);
        assertTrue(subscribed.contains(demo.topicSsw) && subscribed.contains(demo.topicZc));
        AppTestSupport.click(demo, R.id.main_bt);
        TestDfuActivity test = follow(demo, TestDfuActivity.class);
        assertEquals("没有已校验的固件", ((TextView) test.findViewById(R.id.dfu_status)).getText().toString());
        // The initiator is built here without any extras and must finish at once.
        assertTrue(Robolectric.buildActivity(DfuInitiatorActivity.class).setup().get().isFinishing());
        AppTestSupport.click(demo, R.id.back);
        assertTrue(demo.isFinishing());
        // Back only finishes the screen, so the lifecycle is driven through destroy before the
        // connection is checked.
        controller.pause().stop().destroy();
        assertFalse(demo.isConnected());
    }

    @Test
    public void upgradeMessageDownloadsTheFirmwareAndKeepsItWhenItsMd5Matches() throws Exception {
        byte[] firmware = firmware();
        // Type 1 on the Ssw topic with the correct MD5: the kept file must hold the exact bytes
        // and no temporary download may remain.
        announce(demo.topicSsw, 1, MD5Util.MD5(firmware), firmware);
        waitUntil("firmware kept", () -> external("update_x9_ok.zip").isFile());
        assertArrayEquals(firmware, Files.readAllBytes(external("update_x9_ok.zip").toPath()));
        assertFalse(external("update_x9.zip").exists());
    }

    @Test
    public void firmwareWithAnotherMd5IsDownloadedButNotKept() throws Exception {
        byte[] firmware = firmware();
        // Type 2 on the Zc topic with the MD5 of a one-byte array, so the check must fail even
        // though the file arrives.
        announce(demo.topicZc, 2, MD5Util.MD5(new byte[]{1}), firmware);
        waitUntil("firmware downloaded", () -> external("update_ss.zip").isFile());
        // Waiting on settle before the negative check keeps it from passing merely because it ran
        // too early.
        settle();
        assertFalse(external("update_ss_ok.zip").exists());
    }

    @Test
    public void aKeptFirmwareGoesToThePickedDeviceWithProgress() throws Exception {
        // The kept file is written directly, skipping MQTT, so this test covers only the device
        // side.
        Files.write(external("update_x9_ok.zip").toPath(), firmware());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is marked enabled so the initiator scans rather than asking to turn it on; the
        // last test covers that other case.
        shadowOf(adapter).setEnabled(true);
        AppTestSupport.click(demo, R.id.main_bt);
        TestDfuActivity test = follow(demo, TestDfuActivity.class);
        ListView files = test.findViewById(R.id.dfu_files);
        assertEquals("update_x9_ok.zip", files.getAdapter().getItem(0));
        files.performItemClick(null, 0, 0);
        DfuInitiatorActivity initiator = follow(test, DfuInitiatorActivity.class);
        BluetoothDevice bracelet = adapter.getRemoteDevice("C0:11:22:33:44:55");
        shadowOf(bracelet).setName("手环");
        // The ACTION_FOUND broadcast gives the scan dialog a named device as its first list entry.
        initiator.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, bracelet));
        settle();
        AlertDialog scanner = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("手环", scanner.getListView().getAdapter().getItem(0));
        scanner.getListView().performItemClick(null, 0, 0);
        assertTrue(initiator.isFinishing());
        // Picking the device finishes the initiator and requests DfuService. Robolectric only
        // records started services, so the service is built and started by hand below.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DfuService.class.getName(), start.getComponent().getClassName());
        assertEquals("C0:11:22:33:44:55", start.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        final List<Integer> progress = new ArrayList<>();
        // The receiver is registered before the service starts, so every progress value is
        // collected.
        LocalBroadcastManager.getInstance(test).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0));
            }
        }, new IntentFilter(DfuBaseService.BROADCAST_PROGRESS));
        Robolectric.buildService(DfuService.class, start).create().startCommand(0, 1);
        TextView status = test.findViewById(R.id.dfu_status);
        waitUntil("upgrade done", () -> "升级完成".equals(status.getText().toString()));
        // 100 must be the second-to-last value, so one broadcast follows the final percentage.
        // More than ten values shows that intermediate steps were sent.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 2));
        assertTrue(progress.size() > 10);
    }

    @Test
    public void withBluetoothOffThePickerAsksToTurnItOnAndCancellingStartsNoUpgrade() {
        // Given a file path but with Bluetooth left off, the initiator requests
        // ACTION_REQUEST_ENABLE and shows a dialog.
        DfuInitiatorActivity initiator = Robolectric.buildActivity(DfuInitiatorActivity.class, new Intent()
                .putExtra(DfuBaseService.EXTRA_FILE_PATH, external("update_x9_ok.zip").getPath())).setup().get();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(initiator).getNextStartedActivity().getAction());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(initiator.isFinishing());
        // The negative button must finish the screen without DfuService ever being requested.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
