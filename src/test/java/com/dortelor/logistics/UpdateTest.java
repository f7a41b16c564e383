package com.dortelor.logistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortelor.logistics.Activity.SettingActivity;
import com.dortelor.logistics.Activity.UpdateActivity;
import com.dortelor.logistics.Utils.Globals;
import com.dortelor.mylibrary.Activity.qbUpDateUtilsActivity;
import com.dortelor.mylibrary.Global.GlobalConstants;
import com.dortelor.mylibrary.Utils.Update;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the update check, the two download screens and the library's example. */
public class UpdateTest extends AppTest {

    @After
    public void removeDownloads() { // the folders are fixed when the classes load: later tests share them
        for (String dir : new String[]{GlobalConstants.filePath, Globals.filePath}) {
            File[] files = new File(dir).listFiles();
            // listFiles returns null for a missing folder, so the null check sits in the loop
            // condition and such a folder is skipped. Only files are deleted, not the folders.
            for (int i = 0; files != null && i < files.length; i++) files[i].delete();
        }
    }

    private static byte[] served(String name) throws Exception {
        // A relative path, resolved against the directory the tests run in.
        return Files.readAllBytes(new File("stubs/server", name).toPath());
    }

    /** Waits for the update dialog. */
    private static AlertDialog updateDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // Requiring the bt_updata button means an alert dialog without it does not end the
                // wait.
                return d != null && d.isShowing() && d.findViewById(R.id.bt_updata) != null;
            }
        });
        // Read again after the wait, which has just shown that the latest dialog is the update
        // dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The file named by the install intent the activity sent. */
    private static File installed(final Activity a) throws Exception {
        // A one-element array lets the anonymous Callable hand back the intent it found, since
        // captured locals must be effectively final.
        final Intent[] sent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll takes an intent off the started queue, so the first one started is
                // returned whatever it is. The assertions below then require it to be a view of an
                // APK.
                return (sent[0] = shadowOf(a).getNextStartedActivity()) != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, sent[0].getAction());
        assertEquals("application/vnd.android.package-archive", sent[0].getType());
        // Compared by File equality in the tests, so the URI path must match the expected file
        // exactly.
        return new File(sent[0].getData().getPath());
    }

    /** Holds the update server: its one worker waits for the body of this request. */
    private static Socket hold() throws Exception {
        Socket hold = new Socket("127.0.0.1", 80);
        // Announces a one-byte body but sends none, so the server keeps reading this request until
        // release writes that byte.
        hold.getOutputStream().write("POST /hold HTTP/1.1\r\nHost: x\r\nContent-Length: 1\r\n\r\n".getBytes("UTF-8"));
        HttpURLConnection probe = (HttpURLConnection) new URL("http://127.0.0.1/api/newVersion/7").openConnection();
        probe.setReadTimeout(500);
        try {
            // An answer within the 500 ms read timeout means the server was not blocked, so the
            // test fails rather than relying on a hold that did not take.
            probe.getResponseCode();
            throw new AssertionError("update server not held");
        } catch (SocketTimeoutException held) {
            return hold;
        }
    }

    private static void release(Socket hold) throws Exception {
        // The single byte completes the POST body, so the server can answer it and then serve the
        // requests that queued behind it.
        hold.getOutputStream().write('x');
        hold.close();
    }

    @Test
    public void menuStartOffersTheNewVersionAndDownloadsIt() throws Exception {
        Activity menu = login("staff01", "abc12345");
        AlertDialog dialog = updateDialog();
        dialog.findViewById(R.id.bt_updata).performClick();
        assertEquals("1.修复已知问题\n2.优化上传速度", ((TextView) dialog.findViewById(R.id.tv_updateinfo)).getText().toString());
        Activity download = next(menu);
        assertTrue(download instanceof qbUpDateUtilsActivity);
        File apk = installed(download);
        // The file name is exact, and the next check also pins the folder name fireControlFile.
        assertEquals(new File(GlobalConstants.filePath, "logistics-1.1.apk"), apk);
        assertTrue(apk.getPath().endsWith("/fireControlFile/logistics-1.1.apk"));
        assertArrayEquals(served("logistics-1.1.apk"), Files.readAllBytes(apk.toPath()));
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.pbprogress)).getProgress());
        // Progress is shown with two decimals, so a full download reads 100.00%. The screen then
        // finishes itself.
        assertEquals("100.00%", text(download, R.id.tvmessage));
        assertTrue(download.isFinishing());
    }

    @Test
    public void downloadPausesResumesAndCancels() throws Exception {
        Activity menu = login("staff01", "abc12345");
        byte[] whole = served("logistics-1.1.apk");
        File apk = new File(GlobalConstants.filePath, "logistics-1.1.apk");
        AlertDialog dialog = updateDialog();
        // Held before the tap, so the download request stalls and the pause is seen while only the
        // 10 pre-written bytes are on disk.
        Socket hold = hold();
        apk.getParentFile().mkdirs(); // a download paused earlier left its first bytes
        // These are the first 10 bytes of the real file, so a resume that appends the rest must
        // yield the whole file unchanged.
        Files.write(apk.toPath(), Arrays.copyOf(whole, 10));
        dialog.findViewById(R.id.bt_updata).performClick();
        final Activity download = next(menu);
        click(download, R.id.buttonok); // 暂停
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "下载已暂停".equals(text(download, R.id.tvmessage));
            }
        });
        assertEquals("下载", text(download, R.id.buttonok));
        // Pausing leaves the partial file as it was, neither deleted nor grown.
        assertEquals(10, apk.length());
        release(hold);
        click(download, R.id.buttonok); // 下载: goes on from the part on disk
        assertEquals(apk, installed(download));
        assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));

        hold = hold(); // the screen again, cancelled while it waits for the server
        // Reuses the first screen's intent, so the same download is asked for again.
        final Activity again = start(qbUpDateUtilsActivity.class, download.getIntent());
        click(again, R.id.but_cancel);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "下载已取消".equals(text(again, R.id.tvmessage));
            }
        });
        release(hold);
        // Cancelling deletes the file, here the complete copy left by the resume above. The screen
        // itself stays open.
        assertFalse(apk.exists());
        assertFalse(again.isFinishing());
        click(again, R.id.but_cancel); // nothing running: closes the screen
        assertTrue(again.isFinishing());
    }

    @Test
    public void updateActivityDownloadsAndInstalls() throws Exception {
        // started as MenuActivity.downVersion starts it (no tap in the app reaches that)
        final Activity update = start(UpdateActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                .putExtra("url", "http://update.example/expresscn.apk").putExtra("file", "expresscn.apk"));
        // The download is taken as done once buttonok reads 立即安装.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "立即安装".equals(text(update, R.id.buttonok));
            }
        });
        File apk = new File(Globals.filePath, "expresscn.apk");
        // Globals.filePath ends in the same folder name as the library's GlobalConstants.filePath.
        assertTrue(apk.getPath().endsWith("/fireControlFile/expresscn.apk"));
        assertArrayEquals(served("expresscn.apk"), Files.readAllBytes(apk.toPath()));
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.pbprogress)).getProgress());
        assertEquals("下载进度：100%", text(update, R.id.tvmessage));
        // The dialog's positive button and buttonok each start a new install intent. installed
        // consumes one intent per check, so both are verified separately.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(apk, installed(update));
        click(update, R.id.buttonok); // the same from the button
        assertEquals(apk, installed(update));
    }

    @Test
    public void settingsSaysWhenNoNewerVersion() throws Exception {
        // With versionName set to 1.1 before login, the check finds no newer version, and settings
        // must show a message instead of the update dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
        Activity menu = login("staff01", "abc12345");
        click(menu, R.id.ivset);
        Activity settings = next(menu);
        assertTrue(settings instanceof SettingActivity);
        click(settings, R.id.ll_check_version);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing();
            }
        });
        assertEquals("已经是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void libraryExampleRunsBothButtons() throws Exception {
        Activity example = start(com.dortelor.mylibrary.Activity.MainActivity.class);
        File apk = new File(GlobalConstants.filePath, "updatelib-1.1.apk");
        click(example, R.id.but); // downloads on its own screen
        AlertDialog dialog = updateDialog();
        assertEquals("示例应用新版本", ((TextView) dialog.findViewById(R.id.tv_updateinfo)).getText().toString());
        dialog.findViewById(R.id.bt_updata).performClick();
        Activity download = next(example);
        // The screen combines the current version, 1.0, with the update text shown in the dialog.
        assertEquals("当前版本：1.0\n\n更新内容：\n示例应用新版本\n\n", text(download, R.id.tv_updateinfo));
        assertEquals(apk, installed(download));
        // Deleted so the second download has to write the file anew, which makes the byte
        // comparison below about that download.
        apk.delete();
        click(example, R.id.but2); // downloads under a progress dialog
        updateDialog().findViewById(R.id.bt_updata).performClick();
        // Here no second screen opens, so the install intent comes from the example activity
        // itself.
        assertEquals(apk, installed(example));
        assertArrayEquals(served("updatelib-1.1.apk"), Files.readAllBytes(apk.toPath()));
        Update custom = new Update(example);
        // The example activity implements the version callback the Update object reports to.
        custom.setOnReturnedValue((Update.OnGetVsersion) example);
        custom.setDate("http://update.example/api/none", 4); // the caller's address is asked, not the fixed one
        LoginTest.waitToast("获取版本号时网络访问异常");
        RuntimeEnvironment.setQualifiers("+xhdpi"); // 2 px a dp: the sizes a caller gives the download screen are dp
        Activity styled = start(qbUpDateUtilsActivity.class, new Intent().putExtra("bTitleBarWH", true).putExtra("titleW", 30)
                .putExtra("titleH", 30).putExtra("bTitleImage", true).putExtra("imageW", 30).putExtra("imageH", 30)
                .putExtra("bLogoWH", true).putExtra("logoW", 30).putExtra("logoH", 30)
                .putExtra("bPbprogress", true).putExtra("PbprogressW", 30).putExtra("PbprogressH", 30));
        for (int id : new int[]{R.id.fl_title_bg, R.id.iv_backward, R.id.iv_icon, R.id.pbprogress}) {
            // Each of the four views has its flag set and a width of 30 dp. At xhdpi's factor of 2
            // that gives 60 px.
            assertEquals(60, styled.findViewById(id).getLayoutParams().width);
        }
    }
}
