/*
 * Drives the manager's Bluetooth card-reader screens through Robolectric's Bluetooth shadows and
 * the backend replacement, and checks the local attendance store directly. The first test runs the
 * whole path: discovery, picking the device, a swipe, its local record, the upload by CardService
 * and the upload marker in preferences. It then swipes once more on the blank-card screen. The
 * second test uses the store classes with no screen at all. Swipe bytes go into the screen's
 * socket only after its log shows a connection, because the socket field is read by reflection at
 * that point.
 */
package com.norvonix.primary.cards;

import static com.norvonix.primary.AppTestSupport.follow;
import static com.norvonix.primary.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.mobilecard.CardBlankDetailActivity;
import com.norvonix.primary.activity.mobilecard.CardBlueToothActivity;
import com.norvonix.primary.activity.mobilecard.CardingDetailActivity;
import com.norvonix.primary.database.MobileAttendenceBase;
import com.norvonix.primary.database.MobileCardBase;
import com.norvonix.primary.database.MobileStudentsBase;
import com.norvonix.primary.database.model.AttendenceItem;
import com.norvonix.primary.database.model.CardItem;
import com.norvonix.primary.database.model.StudentItem;
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.service.CardService;
import com.google.gson.JsonArray;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The manager's card reader finds a device, reads swipes, looks cards up locally and records attendance; CardService uploads it; the local store's rules. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

    /** Sends bytes from the reader over the screen's Bluetooth socket once it is connected. */
    static void swipe(Activity screen, byte[] bytes) throws Exception {
        // Polls the log view for the connection message, so the bytes are fed only to a socket the
        // screen has connected.
        waitUntil("connected", () -> ((TextView) screen.findViewById(R.id.tvLog)).getText().toString().contains("连接成功"));
        java.lang.reflect.Field f = screen.getClass().getDeclaredField("btSocket");
        f.setAccessible(true);
        // Bytes written to the shadow's input-stream feeder are what the screen then reads from
        // its socket, as if the reader had sent them.
        shadowOf((BluetoothSocket) f.get(screen)).getInputStreamFeeder().write(bytes);
    }

    @Test
    public void managerScansPicksTheReaderAndASwipeIsRecorded() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // With no bonded devices, the reader can appear only through the ACTION_FOUND broadcast
        // sent below.
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        CardBlueToothActivity reader = CardsTest.open("13800000001", "tManagerCard", CardBlueToothActivity.class);
        // Card lookups below need the student list the screen loads at start, and this toast marks
        // that load as done.
        waitUntil("students loaded", () -> "获取学生信息成功".equals(AppTestSupport.lastToast()));

        AppTestSupport.click(reader, R.id.btnDis);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("读卡器");
        // Stands in for discovery: an ACTION_FOUND broadcast carrying a named device is what the
        // screen adds to its device list.
        reader.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ListView devices = reader.findViewById(R.id.lvDevices);
        waitUntil("device listed", () -> devices.getAdapter().getCount() == 1);
        // Tapping the only listed row starts the detail screen for that device.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        CardingDetailActivity detail = follow(reader, CardingDetailActivity.class);

        swipe(detail, new byte[]{2, '7', '8', '5', '6', '3', '4', '1', '2'});
        waitUntil("student shown", () -> "陈小红".equals(((TextView) detail.findViewById(R.id.middle1)).getText().toString()));
        assertEquals("0305419896", ((TextView) detail.findViewById(R.id.middle5)).getText().toString());
        List<AttendenceItem> rows = new MobileAttendenceBase().getItemListById(0);
        assertEquals(1, rows.size());
        // The swipe is stored locally with the device's MAC address, colons removed, as its
        // serial.
        assertEquals("001122334455", rows.get(0).device_sn);
        Intent started;
        // Other services may have been started first, so they are skipped until CardService's
        // intent comes up. If none is left, the null intent fails with an exception.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!CardService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric never runs a started service by itself. Creating CardService from its own
        // intent is what lets the upload happen.
        ServiceController<CardService> service = Robolectric.buildService(CardService.class, started).create();
        JsonArray uploaded = BackendServer.start().state().table("card_swipes");
        waitUntil("swipe uploaded", () -> uploaded.size() == 1);
        assertEquals("0305419896", uploaded.get(0).getAsJsonObject().get("card_no").getAsString());
        // The detail screen's maxid preference has to come to equal the local row's db_id once the
        // upload is recorded.
        waitUntil("marked uploaded", () -> detail.getSharedPreferences("maxid", 0).getInt("maxid", 0) == rows.get(0).db_id);

        AppTestSupport.click(detail, R.id.public_head_back);
        ShadowBluetoothDevice.reset(); // Robolectric hands every connection one shared socket; a phone opens a new one
        Intent start = new Intent().putExtra("NAME", "读卡器").putExtra("MAC", "00:11:22:33:44:55");
        // The blank-card screen is built directly, with the name and MAC extras it would otherwise
        // get from the device list.
        CardBlankDetailActivity blank = Robolectric.buildActivity(CardBlankDetailActivity.class, start).setup().get();
        // A different frame from the first swipe still resolves to the same student, and it adds a
        // second local attendance row.
        swipe(blank, new byte[]{0x78, 0x56, 0x34, 0x12});
        waitUntil("student shown by card id", () -> "陈小红".equals(((TextView) blank.findViewById(R.id.middle1)).getText().toString()));
        assertEquals(2, new MobileAttendenceBase().getItemListById(0).size());
        // Destroying the service ends it here, so it keeps no work going into later tests.
        service.destroy();
    }

    @Test
    public void theLocalStoreStaysOpenAfterAStudentImportAndForgetsADeletedCard() {
        MobileAttendenceBase attendance = new MobileAttendenceBase();
        MobileStudentsBase students = new MobileStudentsBase();
        MobileCardBase cards = new MobileCardBase();
        students.deleteAllStudent(); // the helper keeps one database for the whole run
        // Removes any copy of this card left by an earlier test, so the lookup below finds only
        // the row saved here.
        cards.deleteCardByNo("0000000009");
        // The check is a count relative to this value, not an absolute number, because rows from
        // earlier tests stay in the shared database.
        int rows = attendance.getItemListById(0).size();
        StudentItem student = new StudentItem();
        student.student_id = 9L;
        CardItem card = new CardItem();
        card.card_no = "0000000009";
        card.card_ownerid = 9;
        student.cards.add(card);
        // Saving the student also stores its cards, which the lookup by card number relies on.
        students.batchSaveStudent(Collections.singletonList(student));
        // A save right after the batch import must still succeed and be counted, which shows the
        // import leaves the store usable.
        attendance.save(new AttendenceItem());
        assertEquals(rows + 1, attendance.getItemListById(0).size());

        assertEquals(9, cards.find("0000000009").card_ownerid);
        cards.deleteCardByNo("0000000009");
        // After the delete, find returns null rather than the old row.
        assertNull(cards.find("0000000009"));
    }
}
