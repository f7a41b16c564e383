/*
 * Shows the user's payment records as text rows in a list, fetched one page at a time. loadMore is
 * the single entry point: it runs at start, when the list is scrolled to its end, and when the
 * footer is tapped. The loading flag prevents overlapping requests, and loading stops at
 * totalPage. Each successful page advances index and appends formatted rows. Any failure sets
 * stopAuto, so scrolling no longer retries until the footer is tapped.
 */
package com.dortelor.logistics.Activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.Globals;
import com.dortelor.logistics.Utils.GsonUtil;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.LogUtils;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.QBCallback;
import com.dortelor.logistics.Utils.QBHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消费结算：缴费明细，滑到底部加载下一页
 */
public class SpendingActivity extends BaseActivity1 {
    private SpendingActivity instance;
    private ListView lvSpending;
    private TextView tvFooter;
    private ArrayAdapter<String> adapter;
    /**
     * Backs the adapter directly, so rows added here appear once notifyDataSetChanged is called.
     */
    private List<String> rows = new ArrayList<String>();
    private int index = 0;      // 已加载的页
    /**
     * Starts at 1 so the first request passes the guard before the real count is known.
     */
    private int totalPage = 1;  // 服务器返回的总页数
    private boolean loading = false;
    private boolean stopAuto = false;  // 出错后不再自动加载，点击底部重试

    @Override
    public void initTitleBar() {
        setTitle("消费结算");
        showBackwardView(true);
    }

    @Override
    public void initViews() throws Exception {
        setContentView(R.layout.activity_spending);
        instance = this;
        lvSpending = (ListView) findViewById(R.id.lv_spending);
        tvFooter = new TextView(instance);
        tvFooter.setPadding(0, 30, 0, 30);
        tvFooter.setGravity(android.view.Gravity.CENTER);
        // The footer is added before setAdapter, which older ListView versions require.
        lvSpending.addFooterView(tvFooter);
        adapter = new ArrayAdapter<String>(instance, android.R.layout.simple_list_item_1, rows);
        lvSpending.setAdapter(adapter);
    }

    @Override
    public void initData() throws Exception {
        loadMore();
    }

    @Override
    public void addListener() throws Exception {
        tvFooter.setOnClickListener(instance);
        lvSpending.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer counts as an item, so totalItemCount is 1 when no rows are loaded;
                // requiring more than 1 keeps an empty list from re-triggering. Repeated scroll
                // events during a request are absorbed by the loading flag.
                if (!stopAuto && totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == tvFooter) {
            // A tap re-enables automatic loading after an error and retries at once.
            stopAuto = false;
            loadMore();
        }
    }

    private void loadMore() {
        // Once index reaches totalPage nothing more is fetched; for example, after 3 of 3 pages,
        // later calls return here.
        if (loading || index >= totalPage) {
            return;
        }
        if (!checkNetwork()) {
            stopAuto = true;
            tvFooter.setText(getResources().getString(R.string.network_not_alive));
            return;
        }
        loading = true;
        tvFooter.setText("加载中...");
        // Server pages start at 1, so index 0 requests p=1.
        String url = HttpUrlUtils.getHttpUrl().getPayInfo() + token() + "&p=" + (index + 1);
        QBHttp.get(instance, url, null, new QBCallback() {
            @Override
            public void doWork(Map<?, ?> info) {
                loading = false;
                try {
                    if (info.get("state").toString().equals(Globals.httpSuccessState)) {
                        // The table entry is serialized back to JSON and parsed again to get a
                        // list of maps.
                        List<Map<String, Object>> data = GsonUtil.GsonToListMaps(GsonUtil.GsonString(info.get("table")));
                        index++;
                        if (data != null && data.size() > 0) {
                            // totalPage is updated only from pages that contain rows.
                            totalPage = Integer.parseInt(info.get("page").toString());
                            for (Map<String, Object> m : data) {
                                // A pay_way of 1 is shown as cash and any other value as online
                                // payment; missing fields read as empty text.
                                rows.add("运单号：" + value(m, "at_billcode")
                                        + "\n金额：" + value(m, "pay_price") + "元    "
                                        + ("1".equals(value(m, "pay_way")) ? "现金" : "在线支付")
                                        + "\n时间：" + ProcUnit.getStrTime(value(m, "pay_time")));
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page ends paging. index has already been incremented, so
                            // setting totalPage to it makes later loadMore calls return early.
                            totalPage = index;
                        }
                        if (rows.size() == 0) {
                            tvFooter.setText("暂无数据");
                        } else {
                            tvFooter.setText(index < totalPage ? "加载更多" : "已全部加载");
                        }
                    } else {
                        stopAuto = true;
                        tvFooter.setText("加载更多");
                        showToast(info.get("mess").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parsing failures, such as a missing or non-numeric page field, stop
                    // automatic loading in the same way as a server error.
                    stopAuto = true;
                    tvFooter.setText("加载更多");
                }
            }

            @Override
            public void doError(Exception e, Map<?, ?> map) {
                loading = false;
                stopAuto = true;
                LogUtils.i(String.valueOf(map));
                tvFooter.setText("加载更多");
                showToast("网络异常，请稍后再试");
            }

            @Override
            public void reDoWork() {
            }
        });
    }

    /**
     * Returns empty text for a missing key, so the rows never print null.
     */
    private static String value(Map<String, Object> m, String key) {
        Object o = m.get(key);
        return o == null ? "" : o.toString();
    }
}
