/*
 * Binds each AutoInfoBean's autoNumber into the tv_auto_info view of the layout passed to the
 * constructor, leaving row handling to CommonAdapter.
 */
package com.jd.goldenshield.adapter;

import android.content.Context;

import com.jd.goldenshield.R;
import com.jd.goldenshield.bean.AutoInfoBean;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.ViewHolder;

import java.util.List;

/**
 *      汽车信息适配器
 *
 *
 */
public class AutoInfoAdapter extends CommonAdapter<AutoInfoBean> {

    public AutoInfoAdapter(Context context, List<AutoInfoBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, AutoInfoBean t) {
        holder.setText(R.id.tv_auto_info, t.autoNumber);
    }
}
