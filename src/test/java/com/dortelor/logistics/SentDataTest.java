/*
 * Creates pickups and deliveries through the menu's forms. It then checks the sent-data screen's
 * two paged tabs, the detail screens they open, the pay screen's cash and online paths, and the
 * spending list. answer taps a button on the newest AlertDialog and idles the main looper. The
 * wait helpers poll, because each screen loads from StubServer asynchronously. post writes to the
 * server directly with the stored access_token, to stand for records or payments made from another
 * phone.
 */
package com.dortelor.logistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelor.logistics.Activity.OrderDetailActivity;
import com.dortelor.logistics.Activity.PayActivity;
import com.dortelor.logistics.Activity.SendActivity0329;
import com.dortelor.logistics.BluetoothPrinter.PrinterSettingActivity;
import com.dortelor.logistics.Fragment.OtherNewsFragment;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.SPUtils;
import com.github.jdsjlzx.recyclerview.LuRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11-14: sent data, order and delivery detail, paying an order, the spending list. */
public class SentDataTest extends AppTest {

    /** The menu's pickup form, filled in (PostTest's order to 雁塔区); each order types its own waybill number. */
    private static Activity pickupForm(Activity menu) throws Exception {
        click(menu, R.id.ivpost);
        Activity post = next(menu);
        PostTest.fillPickup(post, PostTest.ID);
        PostTest.city(post);
        return post;
    }

    /** Registers pickups through the pickup form, one send-more per waybill number. */
    private static void pickups(Activity menu, int count) throws Exception {
        // Each pass types a fresh waybill, YD1000 then YD1001 and so on, sends it and confirms.
        // Waiting for the cleared field proves the send succeeded, so the second answer goes to
        // the QR-print question that follows.
        final Activity post = pickupForm(menu);
        for (int i = 0; i < count; i++) {
            type(post, R.id.et_order_num, "YD100" + i);
            click(post, R.id.bt_send_more);
            answer(DialogInterface.BUTTON_POSITIVE); // send
            waitText(post, R.id.et_order_num, ""); // cleared for the next one
            answer(DialogInterface.BUTTON_NEGATIVE); // no QR print
        }
        // Closes the form so that the menu screen stays the one that opens the next screen.
        post.finish();
    }

    /**
     * Each delivery needs only one answer; the waybills run PH2000, PH2001 and so on.
     */
    private static void deliveries(Activity menu, int count) throws Exception {
        click(menu, R.id.ivdelivery);
        final Activity deliver = next(menu);
        DeliverTest.fillDelivery(deliver);
        for (int i = 0; i < count; i++) {
            type(deliver, R.id.et_order_num, "PH200" + i);
            click(deliver, R.id.bt_send_more);
            answer(DialogInterface.BUTTON_POSITIVE);
            waitText(deliver, R.id.et_order_num, "");
        }
        deliver.finish();
    }

    private static void waitRows(final RecyclerView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Counts the inner adapter's rows, which leaves out the header and footer views
                // the wrapping adapter adds.
                return ((LuRecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount() == rows;
            }
        });
    }

    private static void waitText(final Activity a, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A null text means any non-empty text will do.
                return text == null ? text(a, id).length() > 0 : text.equals(text(a, id));
            }
        });
    }

    private static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }

    private static void waitFinished(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of a tab of the sent-data screen (0 pickups, 1 deliveries), once it shows rows. */
    private static RecyclerView list(SendActivity0329 sent, int tab, int rows) throws Exception {
        ViewPager pager = pager(sent);
        ((ViewGroup) sent.findViewById(R.id.sliding_tab)).getChildAt(tab).performClick();
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.list);
        waitRows(list, rows);
        // A row only has a view holder once it is laid out, so the looper runs for a second before
        // callers look rows up by position.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the pager settles, the rows lay out
        return list;
    }

    private static ViewPager pager(SendActivity0329 sent) {
        return (ViewPager) sent.findViewById(R.id.viewpager);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row of a sent-data list and answers the screen it opened. */
    private static Activity tap(SendActivity0329 sent, RecyclerView list, int position) throws Exception {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(sent);
    }

    private static SendActivity0329 sentData(Activity menu) throws Exception {
        click(menu, R.id.ivsend);
        return (SendActivity0329) next(menu);
    }

    @Test
    public void sentDataTabsPageTheRecordsAndOpenTheirDetail() throws Exception {
        Activity menu = LoginTest.menu("staff01", "abc12345");
        // Eleven pickups against a page of ten: the first page shows YD10010 to YD1001, newest
        // first, and the eleventh row arrives only with page 2.
        pickups(menu, 11);
        deliveries(menu, 2);
        SendActivity0329 sent = sentData(menu);
        RecyclerView posts = list(sent, 0, 10);
        assertEquals("YD10010", text(posts, 0, R.id.tv_order_no)); // newest first
        posts.scrollBy(0, 100000); // the end of page 1 loads page 2
        waitRows(posts, 11);
        // The second scroll finds no more records, so the footer switches to TheEnd.
        posts.scrollBy(0, 100000); // no third page
        assertEquals(LoadingFooter.State.TheEnd, LuRecyclerViewStateUtils.getFooterViewState(posts));
        assertEquals("YD1000", text(posts, 10, R.id.tv_order_no));
        OtherNewsFragment page = (OtherNewsFragment) pager(sent).getAdapter().instantiateItem(pager(sent), 0);
        posts.scrollBy(0, -100000);
        // Calling onRefresh stands for a pull-down at the top: the list drops back to its first
        // ten rows, and the refresh indicator must stop.
        page.onRefresh(); // pulled down at the top: page 1 again, then the next scroll loads page 2 again
        waitRows(posts, 10);
        assertFalse(((SwipeRefreshLayout) page.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        // Page 2 is loaded again through the helper in OlderScreensTest, bringing the list back to
        // eleven rows.
        OlderScreensTest.nextPageAfterTwoFailures(posts);
        waitRows(posts, 11);
        posts.scrollBy(0, 100000);
        Activity order = tap(sent, posts, 10);
        assertTrue(order instanceof OrderDetailActivity);
        // Row 10 is the oldest pickup, the first one stored, so its or_id is "1".
        assertEquals("1", order.getIntent().getStringExtra("or_id"));

        RecyclerView delivered = list(sent, 1, 2);
        // Deliveries are also listed newest first.
        assertEquals("PH2001", text(delivered, 0, R.id.tv_order_no));
        assertEquals("PH2000", text(delivered, 1, R.id.tv_order_no));
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** A pickup's detail, opened from the sent data. */
    private static Activity orderDetail(Activity menu) throws Exception {
        pickups(menu, 1);
        SendActivity0329 sent = sentData(menu);
        Activity detail = tap(sent, list(sent, 0, 1), 0);
        waitText(detail, R.id.tv_order_no, "YD1000");
        return detail;
    }

    @Test
    public void detailsShowTheRecordAndTheOrderOpensPrintAndPay() throws Exception {
        Activity menu = LoginTest.menu("staff01", "abc12345");
        Activity detail = orderDetail(menu);
        assertEquals("铁锅", text(detail, R.id.tv_goods_name));
        // Phone numbers are shown with the middle four digits masked, as
        // ProcUnit.phoneNumEncryption does.
        assertEquals("138****8000", text(detail, R.id.tv_man_phone));
        assertEquals("139****9000", text(detail, R.id.tv_receiver_phone));
        assertEquals("雁塔区", text(detail, R.id.tv_to_city));
        assertEquals("2", text(detail, R.id.tv_goods_count));
        click(detail, R.id.bt_print_encode);
        Activity printer = next(detail);
        assertTrue(printer instanceof PrinterSettingActivity);
        assertEquals("1", printer.getIntent().getStringExtra("or_id"));
        click(detail, R.id.bt_pay);
        Activity pay = next(detail);
        assertTrue(pay instanceof PayActivity);
        // The price shows two decimals followed by the currency unit.
        assertEquals("应付金额：10.00元", text(pay, R.id.tv_pay_price));

        deliveries(menu, 1);
        SendActivity0329 sent = sentData(menu);
        Activity delivery = tap(sent, list(sent, 1, 1), 0);
        waitText(delivery, R.id.tv_order_no, "PH2000");
        assertEquals("本人签收", text(delivery, R.id.tv_isself_receive));
        assertEquals("王五", text(delivery, R.id.tv_man_name));
        assertEquals("137****7000", text(delivery, R.id.tv_man_phone));
        assertEquals("136****6000", text(delivery, R.id.tv_receiver_phone));
    }

    @Test
    public void cashPaymentMarksThePickupPaidAndTheSpendingListShowsIt() throws Exception {
        Activity menu = LoginTest.menu("staff01", "abc12345");
        Activity detail = orderDetail(menu);
        click(detail, R.id.bt_pay);
        Activity pay = next(detail);
        click(pay, R.id.bt_pay_cash);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFinished(pay);
        // A cash payment finishes with code 100, and the stored record's at_paystatus moves from
        // "00" to "01".
        assertEquals(100, shadowOf(pay).getResultCode());
        assertEquals("01", StubServer.stored("acceptance").get(0).get("at_paystatus"));
        // Handing code 100 back makes the detail reload. The test waits for its loading dialog to
        // close, so that the next pay tap sees the paid record.
        shadowOf(detail).receiveResult(pay.getIntent(), 100, null); // the detail reloads
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing(); // its loading dialog
            }
        });
        click(detail, R.id.bt_pay);
        assertEquals("此订单已经支付过", toast());

        click(menu, R.id.ivpass);
        ListView spending = (ListView) next(menu).findViewById(R.id.lv_spending);
        // Two adapter items: the single payment and the footer row.
        waitCount(spending, 2); // the payment and the footer
        String row = spending.getAdapter().getItem(0).toString();
        assertTrue(row, row.startsWith("运单号：YD1000\n金额：10.00元    现金"));
    }

    @Test
    public void onlinePaymentShowsTheLinkAndStaysUnpaid() throws Exception {
        Activity detail = orderDetail(LoginTest.menu("staff01", "abc12345"));
        click(detail, R.id.bt_pay);
        Activity pay = next(detail);
        click(pay, R.id.bt_pay_online);
        waitText(pay, R.id.tv_pay_url, null);
        // Online payment shows a link whose code starts with WL, a QR image and a check button.
        // Checking before any payment toasts 尚未支付 and leaves the record unpaid.
        assertTrue(text(pay, R.id.tv_pay_url).contains("/pay/online?code=WL"));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.iv_pay_qr).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.bt_pay_check).getVisibility());
        click(pay, R.id.bt_pay_check);
        waitToast("尚未支付");
        assertFalse(pay.isFinishing());
        assertEquals("00", StubServer.stored("acceptance").get(0).get("at_paystatus"));
    }

    @Test
    public void payFromThePrinterSkipLoadsThePrice() throws Exception {
        Activity post = pickupForm(LoginTest.menu("staff01", "abc12345"));
        type(post, R.id.et_order_num, "YD3000");
        // A single send opens the printer screen, and skipping printing goes straight to payment
        // with the price already loaded.
        click(post, R.id.bt_send);
        answer(DialogInterface.BUTTON_POSITIVE);
        Activity printer = next(post);
        click(printer, R.id.bt_jump); // skip printing
        waitText(next(printer), R.id.tv_pay_price, "应付金额：10.00元");
    }

    @Test
    public void payingAPickupAlreadyPaidElsewhere() throws Exception {
        Activity detail = orderDetail(LoginTest.menu("staff01", "abc12345"));
        click(detail, R.id.bt_pay);
        Activity pay = next(detail);
        // Order 1 is paid straight on the server first. The app's cash payment must then be
        // refused with a toast, without storing a second payment, and the check finds the order
        // paid and finishes with code 100.
        post(HttpUrlUtils.getHttpUrl().getPayCash() + "1", "at_price=10.00"); // paid on another phone
        click(pay, R.id.bt_pay_cash);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitToast("此订单已经支付过");
        assertFalse(pay.isFinishing());
        assertEquals(1, StubServer.stored("pay").size());
        click(pay, R.id.bt_pay_check); // the check finds it paid
        waitFinished(pay);
        assertEquals("支付成功", toast());
        assertEquals(100, shadowOf(pay).getResultCode());
    }

    /** Stores a record straight on the stand-in as the app posts it (a form). */
    private static void post(String url, String form) throws Exception {
        // The token the app saved at login goes in the access_token query parameter, as the app
        // sends it.
        HttpURLConnection c = (HttpURLConnection) new URL(url + "?access_token="
                + SPUtils.get(RuntimeEnvironment.getApplication(), "access_token", "")).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The \A delimiter makes Scanner return the whole body, which must report "state":"0".
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"state\":\"0\""));
    }

    private static void waitCount(final ListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
    }

    private static String footer(ListView list) {
        Adapter rows = list.getAdapter();
        // The footer is the adapter's last row and is a plain TextView.
        return ((TextView) rows.getView(rows.getCount() - 1, null, list)).getText().toString();
    }

    @Test
    public void spendingListShowsNoDataThenPagesThePayments() throws Exception {
        Activity menu = LoginTest.menu("staff01", "abc12345");
        click(menu, R.id.ivpass);
        final ListView empty = (ListView) next(menu).findViewById(R.id.lv_spending);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "暂无数据".equals(footer(empty));
            }
        });
        for (int i = 1; i <= 11; i++) {
            // Eleven pickups FK1 to FK11, each paid 5.00 in cash. The pay URL takes the loop index
            // as the order id, so record i is taken to be order i.
            post(HttpUrlUtils.getHttpUrl().getAcceptance(), "billcode=FK" + i + "&number=1&destcity=441900");
            post(HttpUrlUtils.getHttpUrl().getPayCash() + i, "at_price=5.00");
        }
        click(menu, R.id.ivpass);
        final ListView list = (ListView) next(menu).findViewById(R.id.lv_spending);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        });
        // Selecting row 10 reaches the end of the first page and loads the next one: eleven
        // payments plus the footer make 12 items.
        list.setSelection(10); // scrolled to the end
        waitCount(list, 12);
        assertEquals("已全部加载", footer(list));
        // FK1, the oldest payment, comes last among the eleven.
        assertTrue(list.getAdapter().getItem(10).toString().startsWith("运单号：FK1\n金额：5.00元    现金"));
    }
}
