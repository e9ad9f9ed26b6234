package com.jd.goldenshield.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.bean.DbSearchBean;

import java.util.List;

/**
 * 地址搜索建议
 */
public class SearchResultAdapter extends BaseAdapter {
    private Context mContext;
    private List<DbSearchBean> mData;

    public SearchResultAdapter(Context mContext, List<DbSearchBean> mData) {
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_search_result, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(mData.get(i).getName());
        return view;
    }
}
