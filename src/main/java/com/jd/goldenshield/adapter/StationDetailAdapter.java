/*
 * Lists a station's fuel types in a RecyclerView, one item_station_detail row per
 * StationDetailBean, showing type, price, discount and date. The row count is the size of the
 * backing list. That list must be non-null, and changes to it must be followed by a notify call
 * before they appear.
 */
package com.jd.goldenshield.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.bean.StationDetailBean;

import java.util.List;

/**
 * 加油站各油品价格
 */
public class StationDetailAdapter extends RecyclerView.Adapter<StationDetailAdapter.MyHolder> {
    private Context mContext;
    private List<StationDetailBean> mData;

    public StationDetailAdapter(Context mContext, List<StationDetailBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_station_detail, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        StationDetailBean bean = mData.get(position);
        holder.type.setText(bean.getType());
        // The yuan sign is added here, so bean values should be bare numbers. For example, exp 7.5
        // shows as ￥7.5, and cheap 0.3 shows as 优惠 ￥0.3.
        holder.exp.setText("￥" + bean.getExp());
        holder.cheap.setText("优惠 ￥" + bean.getCheap());
        holder.date.setText(bean.getDate());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder and reused across binds.
         */
        TextView type, exp, cheap, date;

        MyHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.tv_type);
            exp = (TextView) itemView.findViewById(R.id.tv_exp);
            cheap = (TextView) itemView.findViewById(R.id.tv_cheap);
            date = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }
}
