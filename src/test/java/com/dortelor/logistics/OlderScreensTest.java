package com.dortelor.logistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelor.logistics.Activity.DeliveryDetailActivity;
import com.dortelor.logistics.Activity.OrderDetailActivity;
import com.dortelor.logistics.Activity.ReceiverActivity;
import com.dortelor.logistics.Activity.SendedActivity;
import com.dortelor.logistics.Activity.TransformActivity;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.SPUtils;
import com.github.jdsjlzx.recyclerview.LuRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the older screens nothing in the app opens. */
public class OlderScreensTest extends AppTest {

    /** Uploads a record with the fields the pickup and delivery screens send. */
    private static void upload(String url, String billcode) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + "?access_token="
                + SPUtils.get(RuntimeEnvironment.getApplication(), "access_token", "")).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("billcode=" + billcode + "&manname=" + URLEncoder.encode("张三", "UTF-8")
                + "&destname=" + URLEncoder.encode("李四", "UTF-8") + "&originname=" + URLEncoder.encode("王五", "UTF-8")).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private static int rows(RecyclerView list) {
        return ((LuRecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount();
    }

    /** Opens a list screen, pages through its 11 records and taps the oldest. */
    private static Activity pageThrough(Class<? extends Activity> screen, String newest) throws Exception {
        Activity a = start(screen);
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 10;
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(newest, ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_order_no)).getText().toString());
        nextPageAfterTwoFailures(list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 11;
            }
        });
        ShadowLooper.idleMainLooper();
        list.scrollBy(0, 100000);
        assertEquals(LoadingFooter.State.TheEnd, LuRecyclerViewStateUtils.getFooterViewState(list));
        list.findViewHolderForAdapterPosition(10).itemView.performClick();
        Activity detail = next(a);
        assertEquals("1", detail.getIntent().getStringExtra("or_id"));
        return detail;
    }

    /**
     * Scrolls to the end of a list's first page while page 2 fails, then while the network is gone:
     * each time the footer is freed for the same page. The last scroll, online, asks for page 2.
     */
    static void nextPageAfterTwoFailures(RecyclerView list) throws Exception {
        StubServer.down(true);
        list.scrollBy(0, 100000);
        waitFor(() -> LuRecyclerViewStateUtils.getFooterViewState(list) == LoadingFooter.State.Normal);
        network(false);
        scrollAgain(list);
        assertEquals(LoadingFooter.State.Normal, LuRecyclerViewStateUtils.getFooterViewState(list));
        network(true);
        scrollAgain(list);
    }

    /** Scrolls up a little and back to the end, as a user does to ask for the next page again. */
    private static void scrollAgain(RecyclerView list) {
        list.scrollBy(0, -1000);
        list.scrollBy(0, 100000);
    }

    @Test
    public void transformAndReceiverListsPageFromTheServer() throws Exception {
        login("staff01", "abc12345");
        Activity empty = start(TransformActivity.class);
        final View noData = empty.findViewById(R.id.iv_no_data);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return noData.getVisibility() == View.VISIBLE;
            }
        });
        for (int i = 0; i < 11; i++) {
            upload(HttpUrlUtils.getHttpUrl().getTransformInfo(), "YD" + i);
            upload(HttpUrlUtils.getHttpUrl().getReceiverInfo(), "PH" + i);
        }
        assertTrue(pageThrough(TransformActivity.class, "YD10") instanceof OrderDetailActivity);
        assertTrue(pageThrough(ReceiverActivity.class, "PH10") instanceof DeliveryDetailActivity);
    }

    /** A sent file's name carries its day at characters 17 to 24. */
    private static String sentFile(int daysAgo) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        return "/upload/express/x" + day + "_staff01_" + daysAgo + ".xml";
    }

    @Test
    public void sendedShowsTheLogAndItsCounts() throws Exception {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("sendlog", 0, null);
        db.execSQL("create table log (id integer primary key, filename text, sendtime text, ydh text)");
        int[] days = {0, 1, 2, 5, 10, 20, 40};
        for (int i = 0; i < days.length; i++) {
            db.execSQL("insert into log (filename, sendtime, ydh) values (?, ?, ?)", new Object[]{sentFile(days[i]), "t" + (9 - i), "YD" + i});
        }
        db.beginTransaction(); // a long log, more than one cursor window holds
        for (int i = 0; i < 30000; i++) {
            db.execSQL("insert into log (filename, sendtime, ydh) values (?, ?, ?)", new Object[]{sentFile(100), "s", "YD"});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        Activity sended = start(SendedActivity.class);
        ListView list = (ListView) sended.findViewById(R.id.listView1);
        assertEquals(30007, list.getAdapter().getCount());
        assertEquals("YD0", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.sendedorderid)).getText().toString());
        int[] counts = {R.id.tv_today_count, 1, R.id.tv_yesterday_count, 1, R.id.tv_before_count, 1,
                R.id.tv_seven_day, 4, R.id.tv_half_month_count, 5, R.id.tv_month_count, 6};
        for (int i = 0; i < counts.length; i += 2) {
            assertEquals(counts[i + 1] + "条", ((TextView) sended.findViewById(counts[i])).getText().toString());
        }
    }

    @Test
    public void sendedWithoutLogSaysSoAndCloses() {
        Activity sended = start(SendedActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有已经发送的数据", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(sended.isFinishing());
    }
}
