/*
 * Exercises the scanner and photo paths. Barcodes and QR codes rendered with ZXing are fed as NV21
 * preview frames into the scan screen's camera. Camera-app photos are answered by writing a JPEG
 * to the capture intent's EXTRA_OUTPUT. The ID-card reader receives a drawn card bitmap. answer
 * carries each opened screen's result code and intent back to the screen that opened it.
 * storageAndMediaScanner runs before every test here and is also called by ReportTest, because
 * photo capture needs mounted storage and a media provider. The static helpers are likewise used
 * by other test classes.
 */
package com.dortelor.logistics;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dortelor.logistics.Activity.EncodingDataActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15, 17, 18: code scans, photos through the camera app, the ID-card reader, the order QR check. */
public class ScanTest extends AppTest {
    /**
     * A number that ProcUnitTest accepts as valid, with an X check digit; it is printed on the
     * card and expected unmasked in the uploaded record.
     */
    static final String CERT_NO = "11010519491231002X";

    @Before
    public void storageCard() {
        storageAndMediaScanner();
    }

    /** The storage card is in, and the media provider answers the scan of a file handed to the camera app. */
    static void storageAndMediaScanner() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the storage card is in
        // a file:// EXTRA_OUTPUT handed to the camera app goes through the media provider's call()
        ContentProvider media = new ContentProvider() {
            // Only call does work: it answers with a Bundle whose EXTRA_STREAM is a file Uri for
            // the path given as arg. The other methods answer null or zero.
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle b = new Bundle();
                b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return b;
            }
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        // attachInfo gives the provider the application context and the "media" authority;
        // registering under that same authority routes resolver calls for it here.
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    @Test
    public void scansWaybillAndXrayCodesIntoPostForm() throws Exception {
        Activity post = PostTest.open(R.id.ivpost);
        click(post, R.id.iv_order_scan);
        // A CODE_128 waybill at 300x80 and, below, a 160x160 QR code; frame centres each one in
        // the preview frame.
        scan(post, image(new MultiFormatWriter().encode("YD2024050100017", BarcodeFormat.CODE_128, 300, 80)));
        assertEquals("YD2024050100017", PostTest.text(post, R.id.et_order_num));
        click(post, R.id.iv_x_scan);
        scan(post, image(new MultiFormatWriter().encode("XR-0815-2231", BarcodeFormat.QR_CODE, 160, 160)));
        assertEquals("XR-0815-2231", PostTest.text(post, R.id.et_x_machine));
        // back from the scanner answers nothing and leaves the field
        click(post, R.id.iv_order_scan);
        Activity capture = next(post);
        // Backing out of the scanner sets no result intent. Delivering that result must leave the
        // waybill field at the earlier scanned value.
        capture.onBackPressed();
        assertNull(shadowOf(capture).getResultIntent());
        answer(post, capture);
        assertEquals("YD2024050100017", PostTest.text(post, R.id.et_order_num));
    }

    @Test
    public void photoFromCameraAppShowsStampedInItsSlot() throws Exception {
        Activity post = PostTest.open(R.id.ivpost);
        click(post, R.id.iv_goods_pic);
        Activity camera = next(post);
        // card(null) is a blank white 1000x630 photo. The slot must show it stamped, and no
        // photo.jpg may remain at the storage root afterwards.
        takePhoto(camera, card(null));
        answer(post, camera);
        assertStampedPhoto(post, R.id.iv_goods_pic);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "photo.jpg").exists());
    }

    @Test
    public void idCardNumberIsReadIntoMaskedFieldAndUploaded() throws Exception {
        Activity post = PostTest.open(R.id.ivpost);
        // a card where no valid number can be read (the check digit is wrong): a toast, no answer
        click(post, R.id.iv_cert_scan);
        Activity cert = next(post);
        // This number differs from a valid one only in its last character, so the check digit
        // fails. The reader finishes with no result and shows a toast.
        takePhoto(cert, card("公民身份号码 110105194912310021"));
        waitFor(cert::isFinishing);
        assertNull(shadowOf(cert).getResultIntent());
        assertEquals("未识别到身份证号，请重新拍照或手动输入", toast());

        click(post, R.id.iv_cert_scan);
        Activity reader = next(post);
        // The card line holds a name and then the number. The field shows it masked, keeping the
        // first four and last four characters with ten stars between, while the uploaded
        // at_mancertcode carries the full number.
        takePhoto(reader, card("姓名 张三  公民身份号码 " + CERT_NO));
        waitFor(reader::isFinishing);
        answer(post, reader);
        assertEquals("1101**********002X", PostTest.text(post, R.id.et_cert_num));
        assertStampedPhoto(post, R.id.iv_cert_pic);
        // Passing null leaves the number already scanned into the field in place.
        PostTest.fillPickup(post, null);
        type(post, R.id.et_entrust_company, "张三");
        PostTest.city(post);
        PostTest.send(post, R.id.bt_send);
        waitFor(() -> !StubServer.stored("acceptance").isEmpty());
        assertEquals(CERT_NO, StubServer.stored("acceptance").get(0).get("at_mancertcode"));
    }

    @Test
    public void menuScanOfAnOrderQrOpensThatOrder() throws Exception {
        // Builds an order through the pickup form, takes the QR code the printer screen draws, and
        // scans it from the menu's right icon. The opened EncodingDataActivity must show the
        // stored record.
        Activity menu = LoginTest.menu("staff01", "abc12345");
        click(menu, R.id.ivpost);
        Activity post = next(menu);
        PostTest.fillPickup(post, CERT_NO);
        PostTest.city(post);
        PostTest.send(post, R.id.bt_send);
        Activity printer = next(post);
        ImageView qr = (ImageView) printer.findViewById(R.id.iv_print_encoding);
        // The printer screen draws the QR code asynchronously, so the test waits until the
        // ImageView holds a bitmap.
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        click(menu, R.id.ivright);
        scan(menu, ((BitmapDrawable) qr.getDrawable()).getBitmap());
        Activity order = next(menu);
        assertTrue(order instanceof EncodingDataActivity);
        Map<String, String> stored = StubServer.stored("acceptance").get(0);
        // The bill code is assigned when the record is stored, so it is read from StubServer
        // rather than written out here.
        waitFor(() -> PostTest.text(order, R.id.tv_order_no).equals(stored.get("at_billcode")));
        assertEquals("铁锅", PostTest.text(order, R.id.tv_goods_name));
        assertEquals("李四", PostTest.text(order, R.id.tv_receiver_name));
        assertEquals("雁塔区", PostTest.text(order, R.id.tv_to_city));
    }

    /** Shows the picture to the camera of the scan screen that the given one opened, and answers that screen's result to it. */
    static void scan(Activity from, Bitmap picture) throws Exception {
        Activity capture = next(from);
        // Reads the scan screen's private "camera" field by reflection. Its preview size sets the
        // frame dimensions, and invoking the preview callback decodes at once, so the screen must
        // already be finishing afterwards.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(picture, size.width, size.height));
        assertTrue("scanner decoded the frame", capture.isFinishing());
        answer(from, capture);
    }

    /** The slot shows the (white) card photo, stamped in red at its bottom left. */
    static void assertStampedPhoto(Activity a, int slot) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(slot)).getDrawable()).getBitmap();
        // Checks the 1000:630 shape by cross-multiplying, which avoids floating point: for
        // example, 1000x630 gives 630000 on both sides.
        assertEquals(1000 * shown.getHeight(), 630 * shown.getWidth());
        int red = 0;
        // Scans the pixel row 15 above the bottom. On a white card green is 255, so a pixel with
        // red over 200 and green under 100 can only be the stamp, and more than five such pixels
        // count as stamped.
        for (int x = 0; x < shown.getWidth(); x++) {
            int p = shown.getPixel(x, shown.getHeight() - 15);
            if (Color.red(p) > 200 && Color.green(p) < 100) red++;
        }
        assertTrue("stamped", red > 5);
    }

    /** Hands the result the opened screen set back to the screen that opened it. */
    static void answer(Activity from, Activity opened) {
        // The opened screen's own intent serves as the request; its result code and result intent
        // are passed on exactly as that screen left them.
        shadowOf(from).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** The camera app: writes the picture as JPEG to the capture intent's EXTRA_OUTPUT and answers OK. */
    static void takePhoto(Activity camera, Bitmap picture) throws Exception {
        // The screen under test must have just started ACTION_IMAGE_CAPTURE. EXTRA_OUTPUT is a
        // file Uri, so its path is the file the app reads back once it gets RESULT_OK.
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** A white card photo, with the given line printed large in black. */
    static Bitmap card(String line) {
        // The 1000x630 size matches the ratio that assertStampedPhoto requires of the shown photo.
        Bitmap b = Bitmap.createBitmap(1000, 630, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        if (line != null) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.BLACK);
            p.setTextSize(40);
            // Size-40 text with its baseline at x=30, y=450 sits in the lower half of the card.
            c.drawText(line, 30, 450, p);
        }
        return b;
    }

    static Bitmap image(BitMatrix m) {
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // One pixel per module: set modules become black, all others white.
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    /** An NV21 preview frame of the given size showing the picture in its middle on white. */
    static byte[] frame(Bitmap picture, int w, int h) {
        // An NV21 frame holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; for
        // 640x480 that is 307200 + 153600 = 460800. Luma 0xff gives white, and chroma 0x80 is
        // neutral, so the frame has no colour.
        byte[] f = new byte[w * h * 3 / 2];
        Arrays.fill(f, 0, w * h, (byte) 0xff);
        Arrays.fill(f, w * h, f.length, (byte) 0x80);
        // Centring offsets: a preview 640 wide and a picture 300 wide give x0 = 170.
        int x0 = (w - picture.getWidth()) / 2, y0 = (h - picture.getHeight()) / 2;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // The red channel stands in for brightness, which is exact for pure black and
                // white pictures.
                f[(y0 + y) * w + x0 + x] = (byte) Color.red(picture.getPixel(x, y));
            }
        }
        return f;
    }
}
