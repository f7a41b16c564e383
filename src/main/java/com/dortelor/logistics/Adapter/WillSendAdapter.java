/*
 * Adapts a list of OrderDetail for an AdapterView. Each row shows sender and receiver names and
 * phones under a title chosen from the order's isPost value. The list is held by reference, so the
 * count and the items follow any change to it. getView inflates a fresh will_send_item view on
 * every call without reusing cview.
 */
package com.dortelor.logistics.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortelor.logistics.Entity.OrderDetail;
import com.dortelor.logistics.R;

import java.util.List;

/** 待发送适配器
 */

public class WillSendAdapter extends BaseAdapter {
    private List<OrderDetail> orderDetails;
    private Context context;
    private LayoutInflater mInflater;

    public WillSendAdapter(Context context, List<OrderDetail> orderDetails){
        this.context = context;
        this.orderDetails = orderDetails;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return orderDetails.size();
    }

    @Override
    public Object getItem(int i) {
        return orderDetails.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so an id names a different order once the list changes.
        return i;
    }

    @Override
    public View getView(int i, View cview, ViewGroup viewGroup) {
        View view = mInflater.inflate(R.layout.will_send_item, null);

        // 寄件人姓名
        TextView tvManName = (TextView) view.findViewById(R.id.tv_man_name);

        // 收件人的姓名
        TextView tvRecName = (TextView) view.findViewById(R.id.tv_receiver_name);

        // 寄件人的电话
        TextView tvManPhone = (TextView) view.findViewById(R.id.tv_man_phone);

        // 收件人的电话
        TextView tvRecPhone = (TextView) view.findViewById(R.id.tv_receiver_phone);

        TextView title = (TextView) view.findViewById(R.id.tv_title);
        // 得到bean
        OrderDetail bean = orderDetails.get(i);

        String isPost = bean.getIsPost();
        // Only the exact string "true" shows 揽货数据; any other value, such as "false" or "True",
        // shows 派货数据.
        if(isPost.equals("true")){
            title.setText("揽货数据");
        }else{
            title.setText("派货数据");
        }

        tvManName.setText(bean.getFromName());
        tvRecName.setText(bean.getToName());
        tvRecPhone.setText(bean.getToPhone());
        tvManPhone.setText(bean.getFromPhone());

        return view;
    }
}
