/*
 * Shows a paged list of delivery records fetched from the server, with pull-to-refresh and
 * load-more. onRefresh resets paging to page 1 and calls setData, while the load-more listener
 * increments index and calls setData only while index stays within TOTAL_COUNTER. setData sends a
 * GET with the stored access token and page number, turns each row of "table" into a Transform and
 * appends it to MyAdapter, which the list sees through a LuRecyclerViewAdapter wrapper. isRefresh
 * tells the response handler to empty the list before adding, and loadFailed steps index back
 * after a failed page. Tapping a row opens DeliveryDetailActivity with that row's id.
 */
package com.dortelor.logistics.Activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LuRecyclerView;
import com.github.jdsjlzx.recyclerview.LuRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.dortelor.logistics.Entity.Transform;
import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.Globals;
import com.dortelor.logistics.Utils.GsonUtil;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.LogUtils;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.QBCallback;
import com.dortelor.logistics.Utils.QBHttp;
import com.dortelor.logistics.Utils.SPUtils;
import com.dortelor.logistics.Views.LoadingDialog;
import com.dortelor.logistics.Views.LuRecycleView1229.ListBaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//收货记录
public class ReceiverActivity extends BaseActivity1 implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in initViews and used as the Context for the dialog, requests and footer updates; it is
     * null until initViews runs.
     */
    private ReceiverActivity instance;//上下文对象
    private LoadingDialog loadingDialog;
    private ImageView ivNoData;//暂无数据图标
    /**
     * Rebuilt from the response rows for each non-empty page, so it holds only the latest page
     * before that page is appended to the adapter.
     */
    private ArrayList<Transform> sendOrders = new ArrayList<Transform>();
    /**
     * Highest page number load-more will request; it starts at 34 and is replaced by the "page"
     * value of every non-empty successful response.
     */
    private int TOTAL_COUNTER = 34; // total counter
    /**
     * Passed as the page size to every footer update that takes one.
     */
    private static final int REQUEST_COUNT = 10; // each request count

    // for recyclerview
    private static int mCurrentCounter = 0;
    /**
     * 1-based page number sent as "p": reset to 1 by onRefresh, incremented before each load-more
     * request and decremented by loadFailed.
     */
    private int index = 1;
    private SwipeRefreshLayout mSwipeRefreshLayout;//刷新控件
    private LuRecyclerView mRecyclerView = null;//货物列表
    private MyAdapter mDataAdapter;
    private LuRecyclerViewAdapter mLuRecyclerViewAdapter = null;
    /**
     * True from onRefresh until a response is handled, so that response replaces the list instead
     * of appending to it.
     */
    private boolean isRefresh = false;//刷新标记
    private static final String TAG = "lzx";
    /**
     * Public and static, so other classes can read or set it; it is cleared after a non-empty page
     * is added.
     */
    public static boolean needRefresh = false;

    //底部加载点击
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Puts the footer into its Loading state, the same state that makes onLoadMore ignore
            // further calls.
            LuRecyclerViewStateUtils.setFooterViewState(instance, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
        }
    };

    @Override
    public void initViews() throws Exception {
        setContentView(R.layout.activity_transform);
        instance = this;
        loadingDialog = new LoadingDialog(instance);
        //对象实例化
        ivNoData = (ImageView) findViewById(R.id.iv_no_data);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (LuRecyclerView) findViewById(R.id.list);

        if (mSwipeRefreshLayout != null) {
            //下拉刷新条
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, ProcUnit.dip2px(this, 48f));
            //刷新条颜色
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
            //刷新监听
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }

        //设置适配器
        mDataAdapter = new MyAdapter(instance);
        // The list gets the wrapper, not MyAdapter, so item clicks and change notifications go
        // through mLuRecyclerViewAdapter.
        mLuRecyclerViewAdapter = new LuRecyclerViewAdapter(mDataAdapter);
        mRecyclerView.setAdapter(mLuRecyclerViewAdapter);
        //列表布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //列表条目监听
        mLuRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The click position is used directly as an index into MyAdapter's data list.
                Transform transform = mDataAdapter.getDataList().get(position);
                Intent detail = new Intent(instance, DeliveryDetailActivity.class);
                // The row's at_id holds the server's dv_id, passed on under the key "or_id".
                detail.putExtra("or_id", transform.getAt_id());
                startActivity(detail);
            }
        });

        //加载更多监听
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A footer still in the Loading state means a page request is in flight; returning
                // early keeps index from advancing twice for one page.
                LoadingFooter.State state = LuRecyclerViewStateUtils.getFooterViewState(mRecyclerView);
                if (state == LoadingFooter.State.Loading) {
                    Log.d(TAG, "the state is Loading, just wait..");
                    return;
                }
                // index moves before the bound check: with TOTAL_COUNTER 3 after page 3 was shown,
                // index becomes 4, the footer shows TheEnd and no request is sent.
                index++;
                if (index <= TOTAL_COUNTER) {
                    // loading more
                    LuRecyclerViewStateUtils.setFooterViewState(instance,
                            mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
                    setData();
                } else {
                    //the end
                    LuRecyclerViewStateUtils.setFooterViewState(instance,
                            mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //初始化标题
    @Override
    public void initTitleBar() {
        setTitle("发货记录");
        showBackwardView(true);
    }

    @Override
    public void initData() throws Exception {
        // The first load goes through the refresh path, so page 1 replaces whatever the list
        // holds.
        onRefresh();
    }

    @Override
    public void addListener() throws Exception {

    }

    /**
     * 下拉刷新回调
     */
    @Override
    public void onRefresh() {
        // Paging state is reset before the request because the response callback reads index and
        // isRefresh when it arrives.
        mCurrentCounter = 0;
        isRefresh = true;
        index = 1;
        // The spinner is shown for the first load from initData too; every response path or
        // loadFailed stops it.
        mSwipeRefreshLayout.setRefreshing(true);
        setData();
    }

    /**
     * Requests page index and folds the response into the list; a "state" other than
     * Globals.httpSuccessState shows the server's "mess" as a toast and runs loadFailed.
     */
    private void setData() {
        // Without a network no request is sent, and the page counts as not loaded.
        if (!checkNetwork()) {
            showToast(getResources().getString(R.string.network_not_alive));
            loadFailed();
            return;
        }
        // The dialog is dismissed first in both doWork and doError.
        loadingDialog.show("正在获取数据");
        // The URL is the getReceiverInfo endpoint plus the access_token stored in SPUtils, with ""
        // as its default, and p set to index.
        QBHttp.get(instance, HttpUrlUtils.getHttpUrl().getReceiverInfo() + "?access_token=" +
                SPUtils.get(instance, "access_token", "") + "&p=" + index, null, new QBCallback() {
            @Override
            public void doWork(Map<?, ?> map) {
                LogUtils.i(map.toString());
                loadingDialog.dismiss();
                try {
                    // Any missing key here or below throws inside the try. The exception is
                    // printed, and the page counts as not loaded.
                    if (map.get("state").toString().equals(Globals.httpSuccessState)) {
                        // "table" is serialized back to JSON and parsed again, which turns
                        // whatever Gson produced into a list of string-keyed maps.
                        List<Map<String, Object>> data = GsonUtil.GsonToListMaps(GsonUtil.GsonString(map.get("table")));
                        // An empty or absent table shows the no-data icon and stops the refresh
                        // spinner; on refresh it also empties the list.
                        if (data == null || data.size() == 0) {
                            if (isRefresh) {
                                mDataAdapter.clear();
                                mCurrentCounter = 0;
                                isRefresh = false;
                            }
                            notifyDataSetChanged();
                            ivNoData.setVisibility(View.VISIBLE);
                            mSwipeRefreshLayout.setRefreshing(false);
                            LuRecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
                            LogUtils.i("暂无数据");
                        } else {
                            // "curr" is only logged, but if it is absent toString throws and the
                            // page goes to the catch block.
                            LogUtils.i("curr = ", map.get("curr").toString());
                            LogUtils.i("data = ", data.toString());
                            ivNoData.setVisibility(View.GONE);
                            // "page" must parse as an integer; otherwise the NumberFormatException
                            // reaches the catch block and loadFailed.
                            TOTAL_COUNTER = Integer.parseInt(map.get("page").toString());
                            sendOrders = new ArrayList<>();
                            // Every row needs all seven dv_ keys; one missing key throws on
                            // toString and drops the whole page through the catch block.
                            for (int j = 0; j < data.size(); j++) {
                                Transform sendOrder = new Transform();
                                sendOrder.setAt_id(data.get(j).get("dv_id").toString());
                                sendOrder.setAt_code(data.get(j).get("dv_billcode").toString());
                                sendOrder.setAt_createtime(data.get(j).get("dv_createtime").toString());
                                sendOrder.setAt_manphone(data.get(j).get("dv_manphone").toString());
                                // The origin name and phone from the server fill the Transform's
                                // destname and destphone fields.
                                sendOrder.setAt_destname(data.get(j).get("dv_originname").toString());
                                sendOrder.setAt_manname(data.get(j).get("dv_manname").toString());
                                sendOrder.setAt_destphone(data.get(j).get("dv_originphone").toString());
                                sendOrders.add(sendOrder);
                            }
                            if (sendOrders.size() != 0) {
                                // The list is cleared before currentSize is read, so a refreshed
                                // page is counted from zero.
                                if (isRefresh) {//如果是刷新
                                    mDataAdapter.clear();
                                    mCurrentCounter = 0;
                                }
                                int currentSize = mDataAdapter.getItemCount();
                                if (currentSize == (currentSize + sendOrders.size())) {
                                    LuRecyclerViewStateUtils.setFooterViewState(instance, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
                                } else {
                                    // 在装备器上添加列表项
                                    addItems(sendOrders);
                                    // 设置刷新
                                    if (isRefresh) {
                                        // The spinner is stopped here only for a refresh; a
                                        // load-more never started it.
                                        isRefresh = false;
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                    // 通知脚步变化
                                    LuRecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
                                    // 通知刷新
                                    notifyDataSetChanged();
                                    // A successfully added page clears the shared flag.
                                    needRefresh = false;
                                }
                            }
                        }
                    } else {
                        // A failure response must carry "mess"; if it does not, toString throws
                        // and the catch block runs loadFailed instead.
                        showToast(map.get("mess").toString());
                        loadFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFailed();
                }
            }

            @Override
            public void doError(Exception ex, Map<?, ?> map) {
                loadingDialog.dismiss();
                ex.printStackTrace();
                loadFailed();
            }

            @Override
            public void reDoWork() {

            }
        });
    }

    /**
     * A page that did not load stops the spinner and frees the footer, and the next load-more asks
     * for the same page again.
     */
    private void loadFailed() {
        // If a load-more raised index from 2 to 3 and then failed, index returns to 2, so the next
        // load-more asks for 3 again; after a failed refresh index drops from 1 to 0, so the next
        // load-more requests page 1.
        index--;
        mSwipeRefreshLayout.setRefreshing(false);
        LuRecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
    }

    private void notifyDataSetChanged() {
        mLuRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * 在适配器上添加列表项
     *
     * @param newItems
     */
    private void addItems(ArrayList<Transform> newItems) {
        // The counter tracks how many items have been added since the last refresh.
        mDataAdapter.addAll(newItems);
        mCurrentCounter += newItems.size();
    }


    //适配器
    private class MyAdapter extends ListBaseAdapter<Transform> {

        private LayoutInflater mLayoutInflater;

        //适配器构造方法
        public MyAdapter(Context context) {
            // The inflater is taken from the activity context passed in initViews.
            mLayoutInflater = LayoutInflater.from(context);
        }

        //item布局加载
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row uses send_order_item; attachToRoot is false because the RecyclerView
            // attaches the view itself.
            return new ViewHolder(mLayoutInflater.inflate(R.layout.send_order_item, parent, false));
        }

        //数据访问
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Any exception while binding is printed, and the fields after the failing one are not
            // set for that row.
            try {
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.tvCode.setText(mDataList.get(position).getAt_code());//订单编号
                // at_destname holds the server's dv_originname.
                viewHolder.tvRecName.setText(mDataList.get(position).getAt_destname());//发货人姓名
                viewHolder.tvManName.setText(mDataList.get(position).getAt_manname());//收货人姓名
                String time = mDataList.get(position).getAt_createtime();
                // A missing or empty time is cleared rather than formatted.
                if (time != null && !time.isEmpty()) {
                    // A non-empty time string is formatted with ProcUnit.getStrTime before
                    // display.
                    viewHolder.tvTime.setText(ProcUnit.getStrTime(time));//交易时间
                } else {
                    viewHolder.tvTime.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //滚动item控件对象
        private class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvTime;//交易时间
            private TextView tvCode;//订单编号
            private TextView tvRecName;//发货人姓名
            private TextView tvRecPhone;//发货人电话
            private TextView tvManName;//收货人姓名
            private TextView tvManPhone;//收货人电话

            /**
             * Looks up the four text views that onBindViewHolder fills.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                //对象实例化
                tvCode = (TextView) itemView.findViewById(R.id.tv_order_no);
                tvManName = (TextView) itemView.findViewById(R.id.tv_man_name);
                tvTime = (TextView) itemView.findViewById(R.id.tv_order_time);
                tvRecName = (TextView) itemView.findViewById(R.id.tv_receiver_name);
            }
        }
    }

}
