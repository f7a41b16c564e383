/*
 * Shows a paged list of transfer or delivery records with pull-to-refresh and load-more, picking
 * the endpoint from the "classId" argument ("post" selects transfers, any other value selects
 * deliveries). onInitView builds the views, reads the argument and requests page 1. onRefresh goes
 * back to page 1, and the load-more listener advances index until it passes TOTAL_COUNTER, which
 * each successful response replaces with the server's "page" value. setData builds the URL from
 * the endpoint, the stored access token and index, maps each table row onto a Transform and
 * appends the rows to the adapter. Any failure goes through loadFailed, which steps index back.
 */
package com.dortelor.logistics.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LuRecyclerView;
import com.github.jdsjlzx.recyclerview.LuRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.dortelor.logistics.Activity.DeliveryDetailActivity;
import com.dortelor.logistics.Activity.OrderDetailActivity;
import com.dortelor.logistics.Adapter.SendDataAdapter;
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
import com.dortelor.logistics.Utils.ToastUtil;
import com.dortelor.logistics.Utils.ToolsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The instance cache and mCurrentCounter are static, so every instance shares them.
 */
public class OtherNewsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "lzx";

    /**
     * Rebuilt on each successful response and holding just that page's rows; the adapter keeps the
     * accumulated list.
     */
    private ArrayList<Transform> sendOrders = new ArrayList<>();
    /**
     * Sent as the p query value. The load-more listener raises it before a request, onRefresh
     * resets it to 1, and loadFailed lowers it by one.
     */
    private int index = 1;    //加载第几页

    private LuRecyclerView mRecyclerView = null;
    private SendDataAdapter mDataAdapter;
    private LuRecyclerViewAdapter mLuRecyclerViewAdapter = null;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Passed to the footer utility as the page size when the footer state is set to Loading or
     * TheEnd.
     */
    private static final int REQUEST_COUNT = 10;

    /**
     * getInstance inserts at the given position and onDestroy removes the instance.
     */
    private static List<OtherNewsFragment> mOtherNewsFragments = new ArrayList<>();//Fragment缓存
    /**
     * Reset to 0 on refresh and on a cleared list, and increased by addItems by the number of rows
     * appended.
     */
    private static int mCurrentCounter = 0;//当前显示的篇数
    private ImageView ivNoData;


    /**
     * Empty until onInitView reads the argument. It chooses both the endpoint and the detail
     * screen a tap opens.
     */
    private String dataType = "";

    /**
     * List.add(position, ...) throws IndexOutOfBoundsException if position is larger than the
     * cache's current size, so positions must be created in order 0, 1, 2 and so on. onInitView
     * reads classId from these arguments, so a fragment built without this method fails there.
     */
    public static OtherNewsFragment getInstance(String classId, int position) {
        OtherNewsFragment fragment = new OtherNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        fragment.setArguments(bundle);
        mOtherNewsFragments.add(position, fragment);
        return fragment;
    }

    /**
     * Both overrides only delegate to the superclass. The pool is handed to the RecyclerView in
     * onInitView with a raised cap.
     */
    final RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool() {
        @Override
        public void putRecycledView(RecyclerView.ViewHolder scrap) {
            super.putRecycledView(scrap);
        }

        @Override
        public RecyclerView.ViewHolder getRecycledView(int viewType) {
            return super.getRecycledView(viewType);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.senddata_fragment;
    }

    @Override
    protected void onInitView(Bundle bundle, View view) {
        ivNoData = (ImageView) view.findViewById(R.id.iv_no_data);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (LuRecyclerView) view.findViewById(R.id.list);

        if (mSwipeRefreshLayout != null) {
            // Moves the refresh spinner's resting position 48dp down, converted to pixels for the
            // current screen.
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, ProcUnit.dip2px(getActivity(), 48));
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
        //初始化RecyclerView
        sendOrders = new ArrayList<>();
        mDataAdapter = new SendDataAdapter(getActivity());
        // The inner adapter holds the rows and the wrapper is what the RecyclerView is bound to;
        // item clicks and notifyDataSetChanged go through the wrapper.
        mLuRecyclerViewAdapter = new LuRecyclerViewAdapter(mDataAdapter);

        // Allows up to 500 recycled holders of the view type the adapter reports for position 0.
        pool.setMaxRecycledViews(mDataAdapter.getItemViewType(0), 500);
        mRecyclerView.setRecycledViewPool(pool);
        mRecyclerView.setAdapter(mLuRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //条目点击事件
        mLuRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the inner adapter's list directly.
                Transform order = mDataAdapter.getDataList().get(position);
                Intent intent ;
                if (dataType.equals("post")){
                    intent =  new Intent(getActivity(), OrderDetailActivity.class);
                }else{
                    intent =  new Intent(getActivity(), DeliveryDetailActivity.class);
                }

                // Both screens receive the id under "or_id"; for delivery rows at_id holds the
                // dv_id value.
                intent.putExtra("or_id", order.getAt_id());
                startActivity(intent);
            }
        });


        //绑定自动加载更多
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                LoadingFooter.State state = LuRecyclerViewStateUtils.getFooterViewState(mRecyclerView);
                // A request already in flight makes further scroll-to-end events do nothing.
                if (state == LoadingFooter.State.Loading) {
                    Log.d(TAG, "the state is Loading, just wait..");
                    return;
                }

                // The page number is raised before the bound check. For example, with
                // TOTAL_COUNTER 3 and index 3, index becomes 4, which is past 3, so the footer
                // shows TheEnd and no request is made. Until the first response arrives, the bound
                // is the default 34.
                index++;

                if (index <= TOTAL_COUNTER) {
                    LuRecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
                    setData(dataType);
                } else {
                    //the end
                    LuRecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
                }
            }
        });
        // Read after both listeners are attached but before the first request, so page 1 always
        // uses the right endpoint.
        dataType = getArguments().getString("classId");
        LogUtils.i("datatype",dataType);
        setData(dataType);

    }

    /**
     * Nothing is fetched lazily; the first page is requested from onInitView.
     */
    @Override
    protected void lazyFetchData() {

    }

    /**
     * Set by onRefresh and cleared once a refresh response has replaced the list or found it
     * empty.
     */
    private boolean isRefresh = false;
    /**
     * Last page number: 34 until the first successful response overwrites it from the "page"
     * field.
     */
    private int TOTAL_COUNTER = 34;


    /**
     * The adapter is not cleared here, so the old rows stay visible until the refreshed page
     * arrives and replaces them.
     */
    @Override
    public void onRefresh() {

        mCurrentCounter = 0;
        isRefresh = true;
        index = 1;
        mSwipeRefreshLayout.setRefreshing(true);
        setData(dataType);
    }

    /**
     * The parameter shadows the field of the same name, and the callback below captures the
     * parameter.
     */
    private void setData(final String dataType) {

        // Without a network only a toast is shown; no request is made and the page counts as not
        // loaded.
        if (!ToolsUtils.checkNetwork(getActivity())) {
            ToastUtil.showShort(getActivity(),getResources().getString(R.string.network_not_alive));
            loadFailed();
            return;
        }

        String httpurl = "";
        // Example URL shape: transfer endpoint + "?access_token=" + stored token + "&p=2". A
        // missing token yields an empty access_token value.
        if(dataType.equals("post")){
            httpurl = HttpUrlUtils.getHttpUrl().getTransformInfo()
                    + "?access_token="
                    + SPUtils.get(getActivity(), "access_token", "")
                    + "&p=" + index;
        }else{
            httpurl = HttpUrlUtils.getHttpUrl().getReceiverInfo()
                    + "?access_token="
                    + SPUtils.get(getActivity(), "access_token", "")
                    + "&p=" + index;
        }


        // doWork receives the parsed response and doError receives failures; both failure routes
        // end in loadFailed.
        QBHttp.get(getActivity(), httpurl, null, new QBCallback() {
            @Override
            public void doWork(Map<?, ?> info) {
                LogUtils.i(info.toString());
                try {
                    // A missing "state" or "mess" key throws, and the catch below turns that into
                    // loadFailed.
                    if (info.get("state").toString().equals(Globals.httpSuccessState)) {

                        // The "table" value is serialized back to JSON and then parsed into a list
                        // of string-keyed maps.
                        List<Map<String, Object>> data = GsonUtil.GsonToListMaps(GsonUtil
                                .GsonString(info.get("table")));

                        // An empty or missing table shows the no-data image and stops the refresh
                        // spinner; on refresh it also empties the list.
                        if (data == null || data.size()==0) {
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
                            return;
                        }
                        LogUtils.i("curr = ", info.get("curr").toString());
                        LogUtils.i("data = ", data.toString());
                        ivNoData.setVisibility(View.GONE);
                        // A missing or non-numeric "page" value throws before any row is added, so
                        // the page is treated as failed.
                        TOTAL_COUNTER = Integer.parseInt(info.get("page").toString());
                        sendOrders = new ArrayList<>();

                        // Transfer rows map at_* keys onto the fields of the same names, with
                        // at_billcode going into at_code. A missing key throws, and the whole page
                        // is then dropped through loadFailed.
                        if (dataType.equals("post")){
                            for (int j = 0; j < data.size(); j++) {
                                Transform order = new Transform();
                                order.setAt_id(data.get(j).get("at_id").toString());
                                order.setAt_code(data.get(j).get("at_billcode").toString());
                                order.setAt_createtime(data.get(j).get("at_createtime").toString());
                                order.setAt_manphone(data.get(j).get("at_manphone").toString());
                                order.setAt_destname(data.get(j).get("at_destname").toString());
                                order.setAt_manname(data.get(j).get("at_manname").toString());
                                order.setAt_destphone(data.get(j).get("at_destphone").toString());
                                sendOrders.add(order);
                            }
                        }else{
                            // Delivery rows cross over: dv_originphone and dv_originname go into
                            // the man fields, and dv_manname and dv_manphone go into the dest
                            // fields.
                            for (int j = 0; j < data.size(); j++) {
                                Transform order = new Transform();
                                order.setAt_id(data.get(j).get("dv_id").toString());
                                order.setAt_code(data.get(j).get("dv_billcode").toString());
                                order.setAt_createtime(data.get(j).get("dv_createtime").toString());
                                order.setAt_manphone(data.get(j).get("dv_originphone").toString());
                                order.setAt_destname(data.get(j).get("dv_manname").toString());
                                order.setAt_manname(data.get(j).get("dv_originname").toString());
                                order.setAt_destphone(data.get(j).get("dv_manphone").toString());
                                sendOrders.add(order);
                            }
                        }



                        if (sendOrders.size() == 0) {
                            return;
                        }

                        if (isRefresh) {
                            // On refresh the list is emptied before the new rows are appended, so
                            // page 1 replaces rather than extends it.
                            mDataAdapter.clear();
                            mCurrentCounter = 0;
                        }
                        int currentSize = mDataAdapter.getItemCount();

                        if (currentSize == sendOrders.size() + currentSize) {
                            LuRecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
                        } else {
                            addItems(sendOrders);

                            if (isRefresh) {
                                isRefresh = false;
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            LuRecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
                            notifyDataSetChanged();

                            // The shown code only clears this flag after a page is displayed.
                            needRefresh = false;
                        }

                    } else {
                        ToastUtil.showShort(getActivity(),info.get("mess").toString());
                        loadFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFailed();
                }
            }

            @Override
            public void reDoWork() {
            }

            @Override
            public void doError(Exception ex, Map<?, ?> map) {
                if (ex != null) {
                    ex.printStackTrace();
                }
                loadFailed();
            }
        });
    }

    /**
     * A page that did not load stops the spinner and frees the footer, and the next load-more asks
     * for the same page again.
     */
    private void loadFailed() {
        // Lets the next load-more request the same page again: if a load-more moved index from 2
        // to 3 and then failed, index returns to 2, so the next scroll asks for 3. A failed first
        // or refresh load drops index from 1 to 0, so the next load-more requests page 1.
        index--;
        mSwipeRefreshLayout.setRefreshing(false);
        LuRecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
    }

    @Override
    public void onDestroy() {
        // The cache holds a fragment only while it lives.
        mOtherNewsFragments.remove(this);
        super.onDestroy();
    }

    private void notifyDataSetChanged() {
        // Notifies the wrapper adapter that the RecyclerView is bound to, not the inner data
        // adapter.
        mLuRecyclerViewAdapter.notifyDataSetChanged();

    }

    /**
     * Appends the rows to the inner adapter and adds their count to the shared mCurrentCounter.
     */
    private void addItems(ArrayList<Transform> list) {
        mDataAdapter.addAll(list);
        mCurrentCounter += list.size();
    }

    /**
     * Public and static, so any code can set it for every instance; the fragment itself only
     * resets it to false after a page loads.
     */
    public static boolean needRefresh = false;
}
