/*
 * Binds Transform records from the inherited mDataList into RecyclerView rows inflated from
 * send_order_item. Each row shows the order code, the receiver name, the shipper name and a
 * formatted creation time. onCreateViewHolder inflates a row, and the private ViewHolder looks up
 * its text views once. onBindViewHolder then fills those views for each position.
 */
package com.dortelor.logistics.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortelor.logistics.Entity.Transform;
import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Views.LuRecycleView1229.ListBaseAdapter;

/**
 * 订单的列表适配器
 */
public class SendDataAdapter extends ListBaseAdapter<Transform>{

    private LayoutInflater mLayoutInflater;

    public SendDataAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params but leaves
        // attaching the view to the RecyclerView.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.send_order_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception is printed and the rest of that row is left unbound.
        try{
            // The cast holds because onCreateViewHolder only ever returns this ViewHolder type.
            ViewHolder vh = (ViewHolder)holder;
            vh.tvCode.setText(mDataList.get(position).getAt_code());
            vh.tvRecName.setText("提货姓名："+mDataList.get(position).getAt_destname());
            vh.tvManName.setText("托运姓名："+mDataList.get(position).getAt_manname());
            String time = mDataList.get(position).getAt_createtime();
            // A missing or empty creation time is not passed to ProcUnit.getStrTime; the time view is cleared.
            if (time != null && !time.isEmpty())
                vh.tvTime.setText(ProcUnit.getStrTime(time));
            else
                vh.tvTime.setText("");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder{


        private TextView    tvRecName,tvRecPhone,
                            tvManName,tvManPhone,
                            tvCode,tvTime;

        /**
         * Looks up four text views once per inflated row, so binding does not repeat findViewById.
         */
        public ViewHolder(View view) {
            super(view);
            tvCode = (TextView)view.findViewById(R.id.tv_order_no);
            tvManName = (TextView)view.findViewById(R.id.tv_man_name);
            tvTime = (TextView)view.findViewById(R.id.tv_order_time);
            tvRecName = (TextView)view.findViewById(R.id.tv_receiver_name);
        }
    }
}
