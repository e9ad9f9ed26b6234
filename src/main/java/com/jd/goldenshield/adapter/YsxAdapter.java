/*
 * Binds YsxBean entries into item_ysx rows showing car, number, price and time.
 */
package com.jd.goldenshield.adapter;

import android.content.Context;

import com.jd.goldenshield.R;
import com.jd.goldenshield.bean.YsxBean;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.ViewHolder;

import java.util.List;

/**
 * 加油码列表（已失效、已使用）
 */
public class YsxAdapter extends CommonAdapter<YsxBean> {

    public YsxAdapter(Context mContext, List<YsxBean> mData) {
        super(mContext, mData, R.layout.item_ysx);
    }

    @Override
    public void convert(ViewHolder holder, YsxBean bean) {
        // setText returns the holder, so the calls chain. The price gets a yuan sign prefix, so
        // 200 is shown as ￥200.
        holder.setText(R.id.tv_car, bean.getCar()).setText(R.id.tv_number, bean.getNumber())
                .setText(R.id.tv_price, "￥" + bean.getPrice()).setText(R.id.tv_time, bean.getTime());
    }
}
