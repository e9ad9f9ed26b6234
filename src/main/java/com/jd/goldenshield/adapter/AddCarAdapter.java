/*
 * Lists car entries, each showing the car, a money cap formatted with at least two integer digits,
 * and the gas and oil model. Taps on a row's delete or edit area are passed, with that row's
 * position, to an optional DelWriteClickListener. The adapter keeps the list it is given, so
 * callers change that list and then notify the adapter.
 */
package com.jd.goldenshield.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.bean.AddCarBean;

import java.text.DecimalFormat;
import java.util.List;

public class AddCarAdapter extends BaseAdapter{
    private List<AddCarBean>mData;
    private Context mContext;

    /**
     * The "00" pattern keeps at least two integer digits and no fraction, e.g. 5 becomes "05" and
     * 150.6 becomes "151".
     */
    private DecimalFormat decimalFormat;

    public DelWriteClickListener getDelWriteClickListener() {
        return delWriteClickListener;
    }

    public void setDelWriteClickListener(DelWriteClickListener delWriteClickListener) {
        this.delWriteClickListener = delWriteClickListener;
    }

    /**
     * May be null; taps are then ignored.
     */
    private DelWriteClickListener delWriteClickListener;
    public AddCarAdapter(List<AddCarBean> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
        decimalFormat = new DecimalFormat("00");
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // The recycled view is ignored and a new row is inflated on every call, so each bind
        // builds new views and listeners.
        Holder holder = new Holder();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.add_car_item, null, false);
        holder.ll_del = (LinearLayout) view.findViewById(R.id.ll_del);
        holder.ll_write = (LinearLayout) view.findViewById(R.id.ll_write);
        holder.car = (TextView) view.findViewById(R.id.car);
        holder.money = (TextView) view.findViewById(R.id.money);
        holder.gas = (TextView) view.findViewById(R.id.gas);

        holder.car.setText(mData.get(i).getCar());
        // getMoney must parse as a double or a NumberFormatException is thrown; e.g. "300" is
        // shown as "≤300元".
        holder.money.setText("≤"+decimalFormat.format(Double.parseDouble(mData.get(i).getMoney()))+"元");
        holder.gas.setText(mData.get(i).getGas()+"  "+mData.get(i).getOilModel());
        holder.ll_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(delWriteClickListener!=null){
                    // i is the position captured when the row was bound.
                    delWriteClickListener.delClick(i);
                }
            }
        });
        holder.ll_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(delWriteClickListener!=null){
                    delWriteClickListener.writeClick(i);
                }
            }
        });
        return view;
    }
    class Holder{
        LinearLayout ll_del,ll_write;
        TextView car,gas,money;
    }
    /**
     * Receives delete and edit taps with the row position.
     */
    public interface DelWriteClickListener{
        void delClick(int position);
        void writeClick(int position);
    }
}
