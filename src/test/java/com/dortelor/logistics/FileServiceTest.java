/*
 * Checks that records saved offline from the menu are uploaded by FileService once the network is
 * back. menuService resumes the menu and captures the last service intent it started. run builds a
 * new FileService with that intent, waits on a condition and destroys the service, so one intent
 * can be replayed across several runs. The SPUtils entry keyed by a record file's MD5 acts as a
 * per-key attempt counter, and its value reaches the server as at_time.
 */
package com.dortelor.logistics;

import android.app.Activity;
import android.content.Intent;

import com.dortelor.logistics.Service.FileService;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.dortelor.logistics.PostTest.saved;
import static com.dortelor.logistics.WillSendTest.saveOffline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the background upload (FileService), started by the menu. */
public class FileServiceTest extends AppTest {

    @Test
    public void theMenuStartsTheServiceThatUploadsSavedRecords() throws Exception {
        // Both records are saved while offline, so nothing reaches the server before the service
        // runs.
        final Activity menu = LoginTest.menu("staff01", "abc12345");
        network(false);
        saveOffline(menu, true);
        saveOffline(menu, false);
        // The MD5 is taken before the upload because the file is removed afterwards, and the
        // server record must carry it as at_key.
        String pickupKey = ProcUnit.getFileMD5(file(menu, "张三"));
        network(true);
        run(menuService(menu), () -> saved(menu).isEmpty());
        Map<String, String> pickup = StubServer.stored("acceptance").get(0);
        assertEquals(pickupKey, pickup.get("at_key"));
        // This is the first attempt on the key, so the counter is still at its default "1".
        assertEquals("1", pickup.get("at_time"));
        assertEquals("13800138000", pickup.get("at_manphone"));
        assertEquals(1, StubServer.stored("acceptance").size());
        assertEquals("赵六", StubServer.stored("delivery").get(0).get("dv_originname"));
        assertEquals("0", StubServer.stored("delivery").get(0).get("dv_is_arayacak"));
        assertEquals(1, StubServer.stored("delivery").size());
    }

    @Test
    public void rejectedUploadsCountPerKeyAndAKeyIsStoredOnce() throws Exception {
        final Activity menu = LoginTest.menu("staff01", "abc12345");
        network(false);
        saveOffline(menu, true);
        network(true);
        File first = saved(menu).get(0);
        final String key = ProcUnit.getFileMD5(first);
        // the same record saved twice (a second tap while offline)
        Files.copy(first.toPath(), new File(first.getParent(), "物流管理 -张三-1.json").toPath());
        StubServer.reset(); // the platform restarts and forgets every session, refresh tokens too
        final Intent start = menuService(menu);
        // The wait ends on the counter, not on the files, because rejected records stay on disk.
        run(start, () -> "3".equals(SPUtils.get(menu, key, "1"))); // both rejected: two attempts on one key
        assertEquals(2, saved(menu).size());
        LoginTest.menu("staff01", "abc12345"); // a fresh token
        // The same intent is replayed on a new instance. Both copies leave the disk, but the
        // server keeps one acceptance, sent with the counter reached while the uploads were
        // rejected.
        run(start, () -> saved(menu).isEmpty());
        assertEquals(1, StubServer.stored("acceptance").size());
        assertEquals("3", StubServer.stored("acceptance").get(0).get("at_time"));
    }

    /** Back on the menu, which asks the service to work: answers the intent it handed to startService. */
    private static Intent menuService(Activity menu) {
        // Resuming the menu is what makes it call startService, and any earlier queued starts are
        // skipped so only the last one is checked.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(menu);
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            last = i;
        }
        assertEquals(FileService.class.getName(), last.getComponent().getClassName());
        assertTrue(last.getBooleanExtra("iswork", false));
        return last;
    }

    /** Runs a service instance with the intent until the condition holds, then stops it. */
    private static void run(Intent intent, Callable<Boolean> until) throws Exception {
        // startCommand passes no flags and start id 1, and destroy runs in finally even when
        // waitFor times out, so no instance outlives the call.
        ServiceController<FileService> service = Robolectric.buildService(FileService.class, intent).create().startCommand(0, 1);
        try {
            waitFor(until);
        } finally {
            service.destroy();
        }
    }

    /**
     * Matches on the name between dashes in the file name, and fails the test when no saved record
     * has it.
     */
    private static File file(Activity menu, String name) {
        for (File f : saved(menu)) {
            if (f.getName().contains("-" + name + "-")) return f;
        }
        throw new AssertionError("no saved record of " + name);
    }
}
