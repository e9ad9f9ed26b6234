/*
 * Binds address-search beans into item_search_result rows through the convert hook.
 */
package com.jd.goldenshield.adapter;

import android.content.Context;

import com.jd.goldenshield.R;
import com.jd.goldenshield.bean.DbSearchBean;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.ViewHolder;

import java.util.List;

/**
 * 地址搜索建议
 */
public class SearchResultAdapter extends CommonAdapter<DbSearchBean> {

    public SearchResultAdapter(Context mContext, List<DbSearchBean> mData) {
        super(mContext, mData, R.layout.item_search_result);
    }

    @Override
    public void convert(ViewHolder holder, DbSearchBean bean) {
        // Only the name reaches the row. The stored latitude and longitude are not displayed.
        holder.setText(R.id.tv_name, bean.getName());
    }
}
