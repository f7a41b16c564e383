/*
 * Drives the clue-report screen under Robolectric. openReport logs in and opens the screen from
 * the menu, takePhoto answers the camera request with a generated bitmap, and confirm taps the
 * positive button of the newest dialog. The tests check three things: a clue with two photos
 * reaches StubServer with its fields and with Base64 JPEGs joined by commas in "img"; the input
 * checks stop a send before anything is stored; and a simulated GPS fix empties the address field.
 * Each helper idles the main looper after acting, so posted work has run before the next
 * assertion.
 */
package com.dortelor.logistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Base64;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: reporting a security clue from the menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest extends AppTest {

    private Activity openReport() throws Exception {
        // Mounted storage and the media provider must be in place before the screen opens, because
        // its photos are written to external storage through that provider.
        ScanTest.storageAndMediaScanner();
        Activity menu = LoginTest.menu("staff01", "abc12345");
        click(menu, R.id.ivarrive);
        return next(menu);
    }

    /** Taps a photo slot and answers as the camera app with a red photo. */
    private static void takePhoto(Activity report, int slot) throws Exception {
        click(report, slot);
        // Only the JPEG header and a size over 100 bytes are checked later, so any solid colour
        // would do.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ScanTest.takePhoto(report, photo);
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        // Relies on a dialog having just been shown by the previous tap; it takes whichever
        // AlertDialog Robolectric saw last.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void clueWithTwoPhotosReachesTheServer() throws Exception {
        final Activity report = openReport();
        // The phone field is already filled before anything is typed, so the clue's "mp" below
        // comes from that prefill.
        assertEquals("13800000001", ((EditText) report.findViewById(R.id.et_suspicious_tel)).getText().toString());
        type(report, R.id.et_suspicious_good, "可疑包裹");
        type(report, R.id.et_suspicious_person, "王二");
        takePhoto(report, R.id.iv_addpic1);
        takePhoto(report, R.id.iv_addpic2); // slot 2 shows once slot 1 has a photo
        click(report, R.id.bt_send);
        confirm();
        // The send completes asynchronously, so the test polls for the success toast rather than
        // asserting straight after confirm.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "上报成功".equals(toast());
            }
        });
        List<Map<String, String>> clues = StubServer.stored("clue");
        assertEquals(1, clues.size());
        Map<String, String> clue = clues.get(0);
        assertEquals("可疑包裹", clue.get("goods"));
        assertEquals("王二", clue.get("people"));
        assertEquals("13800000001", clue.get("mp"));
        // "img" holds one Base64 string per photo, comma-joined; each must decode to bytes
        // starting 0xFF 0xD8, the JPEG start-of-image marker.
        String[] photos = clue.get("img").split(",");
        assertEquals(2, photos.length);
        for (String photo : photos) {
            byte[] jpeg = Base64.decode(photo, Base64.DEFAULT);
            assertTrue(jpeg.length > 100 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        }
        // A successful send clears the form, which this empty goods field shows.
        assertEquals("", ((EditText) report.findViewById(R.id.et_suspicious_good)).getText().toString());
        type(report, R.id.et_suspicious_good, "可疑箱子"); // the next clue, with no photo taken
        type(report, R.id.et_suspicious_person, "王三");
        click(report, R.id.bt_send);
        confirm();
        // With no photo taken, the second record's "img" is stored as an empty string, not left
        // out.
        waitFor(() -> StubServer.stored("clue").size() == 2);
        assertEquals("", StubServer.stored("clue").get(1).get("img"));
    }

    @Test
    public void checksComeBeforeSending() throws Exception {
        Activity report = openReport();
        type(report, R.id.et_suspicious_good, "包");
        type(report, R.id.et_suspicious_person, "王二");
        click(report, R.id.bt_send);
        // Both checks answer with a toast at once on the tap, with no wait: a one-character goods
        // name, then a ten-digit phone.
        assertEquals("可疑物品名称长度过短", toast());
        type(report, R.id.et_suspicious_good, "可疑包裹");
        type(report, R.id.et_suspicious_tel, "1380000000");
        click(report, R.id.bt_send);
        assertEquals("上报人联系电话格式有误", toast());
        // Neither rejected attempt may store a clue.
        assertTrue(StubServer.stored("clue").isEmpty());
    }

    /**
     * A GPS fix reaches AMap's listener and its address goes into the field. AMap 5.5.0 gets the
     * address of a fix from its own servers, which cannot be reached here, so the address it
     * delivers is empty: the field the user typed in is overwritten with it.
     */
    @Test
    public void locationFixFillsTheAddress() throws Exception {
        final Activity report = openReport();
        type(report, R.id.et_suspicious_address, "typed");
        // A fix simulated before the screen registers its GPS listener would reach no one, hence
        // this first wait.
        final LocationManager manager = (LocationManager) report.getSystemService(Context.LOCATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
            }
        });
        // The fix is sent again on every poll, each followed by two seconds of looper time, until
        // the listener's result lands in the field.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(34.26);
                fix.setLongitude(108.94);
                fix.setAccuracy(5);
                // Both the wall-clock time and the elapsed-realtime stamp are set to the present
                // moment.
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(manager).simulateLocation(fix);
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                return ((EditText) report.findViewById(R.id.et_suspicious_address)).getText().length() == 0;
            }
        });
    }
}
