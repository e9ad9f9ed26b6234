package com.jd.goldenshield.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.bean.YsxBean;

import java.util.List;

/**
 * 已失效加油码列表
 */
public class YsxAdapter extends BaseAdapter {
    private Context mContext;
    private List<YsxBean> mData;

    public YsxAdapter(Context mContext, List<YsxBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_ysx, viewGroup, false);
        }
        YsxBean bean = mData.get(i);
        ((TextView) view.findViewById(R.id.tv_car)).setText(bean.getCar());
        ((TextView) view.findViewById(R.id.tv_number)).setText(bean.getNumber());
        ((TextView) view.findViewById(R.id.tv_price)).setText("￥" + bean.getPrice());
        ((TextView) view.findViewById(R.id.tv_time)).setText(bean.getTime());
        return view;
    }
}
