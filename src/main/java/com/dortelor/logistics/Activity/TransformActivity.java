/*
 * Shows a paged list of transfer records fetched from the server, with pull-to-refresh and
 * scroll-to-load-more. onRefresh resets the page index to 1 and calls setData, as each load-more
 * does. In its callback, setData turns the "table" rows into Transform items, adds them to
 * MyAdapter behind the LuRecyclerViewAdapter wrapper, and updates the footer, spinner and
 * empty-state image. The fields index, isRefresh and TOTAL_COUNTER tie these steps together:
 * isRefresh tells the callback to clear old rows, and TOTAL_COUNTER, taken from the response, caps
 * load-more. Tapping a row opens OrderDetailActivity for that record.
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

public class TransformActivity extends BaseActivity1 implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "lzx";
    private ImageView ivNoData;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private static final int REQUEST_COUNT = 10;
    /**
     * Static, so it is shared by every instance of this activity; it counts rows added since the
     * last refresh, is reset to 0 on refresh and grows in addItems.
     */
    private static int mCurrentCounter = 0;
    private MyAdapter mDataAdapter;
    private LoadingDialog loadingDialog;
    private TransformActivity instance;
    private ArrayList<Transform> sendOrders = new ArrayList<>();
    /**
     * Public static flag that is cleared here each time a page is added to the list.
     */
    public static boolean needRefresh = false;
    /**
     * Last page number the server reports; it is 34 only until the first successful response
     * replaces it with the "page" field.
     */
    private int TOTAL_COUNTER = 34;

    /**
     * 1-based page number sent as the p parameter; load-more raises it before requesting, and
     * loadFailed lowers it again.
     */
    private int index = 1;
    private LuRecyclerView mRecyclerView = null;
    private LuRecyclerViewAdapter mLuRecyclerViewAdapter = null;
    /**
     * True from onRefresh until the callback has handled the first response, so the first page
     * after a refresh clears the list instead of appending to it.
     */
    private boolean isRefresh = false;
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LuRecyclerViewStateUtils.setFooterViewState(instance, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
        }
    };

    @Override
    public void initTitleBar() {
        setTitle("收货数据");
        showBackwardView(true);
    }

    @Override
    public void initViews() throws Exception {
        setContentView(R.layout.activity_transform);
        instance = TransformActivity.this;
        loadingDialog = new LoadingDialog(instance);
        ivNoData = (ImageView) findViewById(R.id.iv_no_data);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (LuRecyclerView) findViewById(R.id.list);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, ProcUnit.dip2px(this, 48));
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
        // MyAdapter holds the rows, while the RecyclerView uses the LuRecyclerViewAdapter wrapper,
        // which is also where the item click listener is registered.
        mDataAdapter = new MyAdapter(TransformActivity.this);
        mLuRecyclerViewAdapter = new LuRecyclerViewAdapter(mDataAdapter);
        mRecyclerView.setAdapter(mLuRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLuRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes MyAdapter's own list, and the record's at_id goes to the detail
                // screen under the key or_id.
                Transform sendOrder = mDataAdapter.getDataList().get(position);
                Intent intent = new Intent(instance, OrderDetailActivity.class);
                intent.putExtra("or_id", sendOrder.getAt_id());
                startActivity(intent);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A footer already in Loading means a page request is in flight, so a second
                // scroll event is ignored rather than asking for the next page twice.
                LoadingFooter.State state = LuRecyclerViewStateUtils.getFooterViewState(mRecyclerView);
                if (state == LoadingFooter.State.Loading) {
                    Log.d(TAG, "the state is Loading, just wait..");
                    return;
                }

                // Worked example: with TOTAL_COUNTER at 3 and page 3 shown, index becomes 4, which
                // is past the last page, so the footer switches to TheEnd and no request is sent.
                index = index + 1;
                if (index <= TOTAL_COUNTER) {
                    // loading more
                    LuRecyclerViewStateUtils.setFooterViewState(instance, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
                    setData();
                } else {
                    //the end
                    LuRecyclerViewStateUtils.setFooterViewState(instance, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData() throws Exception {
        // The first page loads through the same path as a pull-to-refresh, so the swipe spinner
        // shows during the initial load.
        onRefresh();
    }

    @Override
    public void addListener() throws Exception {

    }

    @Override
    public void onRefresh() {
        // Resetting index to 1 and setting isRefresh makes the next response replace the list
        // rather than extend it.
        mCurrentCounter = 0;
        isRefresh = true;
        index = 1;
        mSwipeRefreshLayout.setRefreshing(true);
        setData();
    }

    private void setData() {
        // Without a network no request is made, but loadFailed still runs so the spinner stops and
        // the page index is stepped back.
        if (!checkNetwork()) {
            showToast(getResources().getString(R.string.network_not_alive));
            loadFailed();
        } else {
            loadingDialog.show("正在获取数据");
            // The query string carries the access_token saved through SPUtils, or an empty value
            // when none is stored, and the page number as p=index.
            QBHttp.get(instance, HttpUrlUtils.getHttpUrl().getTransformInfo() + "?access_token=" + SPUtils.get(instance, "access_token", "") + "&p=" + index, null, new QBCallback() {
                @Override
                public void doWork(Map<?, ?> map) {
                    LogUtils.i(map.toString());
                    // The loading dialog is dismissed first, so every outcome below, a parse
                    // exception included, leaves it closed.
                    loadingDialog.dismiss();
                    try {
                        // Only a state equal to Globals.httpSuccessState counts as success; any
                        // other state shows the server's "mess" text and backs out the page
                        // through loadFailed.
                        if (map.get("state").toString().equals(Globals.httpSuccessState)) {
                            // The "table" value is serialized back to JSON and reparsed as a list
                            // of maps, so each row can be read by column name.
                            List<Map<String, Object>> listData = GsonUtil.GsonToListMaps(GsonUtil.GsonString(map.get("table")));
                            if (listData != null && listData.size() != 0) {
                                LogUtils.i("curr = ", map.get("curr").toString());
                                LogUtils.i("data = ", listData.toString());
                                ivNoData.setVisibility(View.GONE);
                                // The server's page count becomes the limit that load-more checks
                                // index against.
                                TOTAL_COUNTER = Integer.parseInt(map.get("page").toString());
                                sendOrders = new ArrayList<>();
                                for (int j = 0; j < listData.size(); j++) {
                                    Transform sendOrder = new Transform();
                                    // Every column is read with toString, so a row missing any of
                                    // these keys throws and sends the whole page to the catch
                                    // block and loadFailed; at_billcode is stored as the record
                                    // code.
                                    sendOrder.setAt_id(listData.get(j).get("at_id").toString());
                                    sendOrder.setAt_code(listData.get(j).get("at_billcode").toString());
                                    sendOrder.setAt_createtime(listData.get(j).get("at_createtime").toString());
                                    sendOrder.setAt_manphone(listData.get(j).get("at_manphone").toString());
                                    sendOrder.setAt_destname(listData.get(j).get("at_destname").toString());
                                    sendOrder.setAt_manname(listData.get(j).get("at_manname").toString());
                                    sendOrder.setAt_destphone(listData.get(j).get("at_destphone").toString());
                                    sendOrders.add(sendOrder);
                                }

                                if (sendOrders.size() != 0) {
                                    if (isRefresh) {
                                        mDataAdapter.clear();
                                        mCurrentCounter = 0;
                                    }
                                    int currentSize = mDataAdapter.getItemCount();
                                    if (currentSize == sendOrders.size() + currentSize) {
                                        LuRecyclerViewStateUtils.setFooterViewState(instance, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
                                    } else {
                                        // Rows are appended after any already shown; after a
                                        // refresh the list was just cleared, so they become the
                                        // whole list.
                                        addItems(sendOrders);
                                        if (isRefresh) {
                                            isRefresh = false;
                                            mSwipeRefreshLayout.setRefreshing(false);
                                        }
                                        // Normal frees the footer so the next scroll to the bottom
                                        // can trigger load-more again.
                                        LuRecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
                                        notifyDataSetChanged();
                                        needRefresh = false;
                                    }
                                }
                            } else {
                                // On refresh an empty table also empties the list.
                                if (isRefresh) {
                                    mDataAdapter.clear();
                                    mCurrentCounter = 0;
                                    isRefresh = false;
                                }
                                notifyDataSetChanged();
                                // An empty page on load-more still shows the no-data image, but
                                // earlier rows stay, because only a refresh clears them.
                                ivNoData.setVisibility(View.VISIBLE);
                                mSwipeRefreshLayout.setRefreshing(false);
                                LuRecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
                                LogUtils.i("暂无数据");
                            }
                        } else {
                            showToast(map.get("mess").toString());
                            loadFailed();
                        }
                    } catch (Exception e) {
                        // Any exception while reading the response, such as a missing key or a
                        // non-numeric page count, is handled like a failed load.
                        e.printStackTrace();
                        loadFailed();
                    }
                }

                @Override
                public void doError(Exception e, Map<?, ?> map) {
                    // Network or server errors end the same way as a failed response: the dialog
                    // closes and the index is stepped back.
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    loadFailed();
                }

                @Override
                public void reDoWork() {
                }
            });
        }
    }

    /**
     * A page that did not load stops the spinner and frees the footer, and the next load-more asks
     * for the same page again.
     */
    private void loadFailed() {
        // Example: a failed refresh takes index from 1 to 0, so the next load-more raises it back
        // to 1 and requests page 1 again.
        index--;
        mSwipeRefreshLayout.setRefreshing(false);
        LuRecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
    }

    private void notifyDataSetChanged() {
        mLuRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps mCurrentCounter equal to the number of rows added since the last refresh.
     */
    private void addItems(ArrayList<Transform> list) {
        mDataAdapter.addAll(list);
        mCurrentCounter += list.size();
    }

    /**
     * Row adapter built on ListBaseAdapter; it reads rows from mDataList and binds them into the
     * send_order_item layout.
     */
    private class MyAdapter extends ListBaseAdapter<Transform> {
        private LayoutInflater mLayoutInflater;

        public MyAdapter(Context context) {
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mLayoutInflater.inflate(R.layout.send_order_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Errors while binding one row are caught and printed, so a bad record leaves that row
            // partly filled instead of stopping the list.
            try {
                ((ViewHolder) holder).tvCode.setText(mDataList.get(position).getAt_code());
                ((ViewHolder) holder).tvRecName.setText("收件姓名：" + mDataList.get(position).getAt_destname());
                ((ViewHolder) holder).tvManName.setText("托运姓名：" + mDataList.get(position).getAt_manname());
                String time = mDataList.get(position).getAt_createtime();
                // A null or empty create time shows a blank field instead of being passed to
                // ProcUnit.getStrTime.
                if (time != null && !time.isEmpty()) {
                    ((ViewHolder) holder).tvTime.setText(ProcUnit.getStrTime(time));
                } else {
                    ((ViewHolder) holder).tvTime.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only the code, consignor name, time and receiver name views are looked up; tvRecPhone
         * and tvManPhone are never assigned and stay null.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvCode;
            private TextView tvManName;
            private TextView tvTime;
            private TextView tvRecName;
            private TextView tvRecPhone;
            private TextView tvManPhone;

            public ViewHolder(View itemView) {
                super(itemView);
                this.tvCode = (TextView) itemView.findViewById(R.id.tv_order_no);
                this.tvManName = (TextView) itemView.findViewById(R.id.tv_man_name);
                this.tvTime = (TextView) itemView.findViewById(R.id.tv_order_time);
                this.tvRecName = (TextView) itemView.findViewById(R.id.tv_receiver_name);
            }
        }
    }
}
