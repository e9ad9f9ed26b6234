/*
 * Lists banks by name and logo. getView inflates a row only when no recycled view is passed in,
 * and stores a BankHolder in the view's tag so later binds can skip the view lookups.
 */
package com.jd.goldenshield.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.bean.BankBean;

import java.util.List;

/**
 * @类名: BankAdapter
 * @包名: com.jd.goldenshield.adapter
 * @描述: 银行信息适配器
 */
public class BankAdapter extends BaseAdapter {
    private Context mContext;
    private List<BankBean> mData;

    public BankAdapter(Context mContext, List<BankBean> mData) {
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
        BankHolder holder;
        // Inflates and looks up the views only for a new row, then keeps the holder in the tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.bank_item, null, false);
            holder = new BankHolder();
            holder.name = (TextView) view.findViewById(R.id.bank_name);
            holder.img = (ImageView) view.findViewById(R.id.bank_logo);
            view.setTag(holder);
        } else {
            // Reuses the holder stored when this view was first inflated.
            holder = (BankHolder) view.getTag();
        }
        holder.name.setText(mData.get(i).getBankName());
        // getBankLogo must return a drawable resource id, since it is passed to setImageResource.
        holder.img.setImageResource(mData.get(i).getBankLogo());
        return view;
    }

    class BankHolder {
        TextView name;
        ImageView img;

    }


}
