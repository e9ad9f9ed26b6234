/*
 * Lists stations, each showing a name, fuel model, price per litre, a distance in metres or
 * kilometres, and an optional discount badge. Each row's image is loaded asynchronously through
 * xUtils BitmapUtils, with one drawable used while loading and on failure. Taps on a row's go area
 * are passed, with its position, to an optional GoClickLisener. A new row is inflated on every
 * getView call.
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
import com.jd.goldenshield.bean.MaplistBean;
import com.jd.goldenshield.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.List;

public class MaplistAdapter extends BaseAdapter{
    private List<MaplistBean> mData;
    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    private Context mContext;
    private GoClickLisener goClickLisener;
    /**
     * "0.00" always prints two decimals, e.g. 850 becomes "850.00".
     */
    DecimalFormat decimalFormat;

    public MaplistAdapter(List<MaplistBean> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
        decimalFormat = new DecimalFormat("0.00");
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
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The recycled view is ignored, so a new row is inflated on every call.
        view = inflater.inflate(R.layout.map_list_item, null, false);
        MapListHolder holder = new MapListHolder();
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.distance = (TextView) view.findViewById(R.id.distance);
        holder.youhui = (TextView) view.findViewById(R.id.youhui);
        holder.price = (TextView) view.findViewById(R.id.price);
        holder.gas = (TextView) view.findViewById(R.id.gas);
        holder.img = (CircleImageView) view.findViewById(R.id.img);
        holder.ll_go = (LinearLayout) view.findViewById(R.id.ll_go);
        holder.name.setText(mData.get(i).getName());
        holder.gas.setText(mData.get(i).getModelType());
        // The price string is shown as it is, e.g. "6.5" becomes "￥6.5/L".
        holder.price.setText("￥"+mData.get(i).getPrice()+"/L");
        // The distance is in metres; under 1000 it stays in metres, e.g. "850" shows "850.00m",
        // while 1234 is divided by 1000 and shows "1.23km". A non-numeric value throws a
        // NumberFormatException.
        if(Double.parseDouble(mData.get(i).getDistance())<1000){
            holder.distance.setText(decimalFormat.format(Double.parseDouble(mData.get(i).getDistance()))+"m");
        }else{
            holder.distance.setText(decimalFormat.format(Double.parseDouble(mData.get(i).getDistance())/1000)+"km");
        }

        // Any value other than the text "0" shows the discount badge.
        if (!mData.get(i).isYouhui().equals("0")) {
            holder.youhui.setVisibility(View.VISIBLE);
        } else {
            holder.youhui.setVisibility(View.GONE);
        }

        // A new BitmapUtils is built for each row, with the same drawable as the loading and the
        // failure placeholder.
        new BitmapUtils(mContext).configDefaultLoadFailedImage(R.drawable.maplistitem1)
                .configDefaultLoadingImage(R.drawable.maplistitem1).display(holder.img, mData.get(i).getImg());
        holder.ll_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(goClickLisener!=null){
                    // i is the position captured when the row was bound.
                    goClickLisener.click(i);
                }
            }
        });
        return view;
    }
    class MapListHolder{
        TextView name,gas,price,distance,youhui;
        LinearLayout ll_go;
        CircleImageView img;
    }

    public GoClickLisener getGoClickLisener() {
        return goClickLisener;
    }

    public void setGoClickLisener(GoClickLisener goClickLisener) {
        this.goClickLisener = goClickLisener;
    }

    /**
     * Receives go taps with the row position.
     */
    public interface GoClickLisener{
        void click(int position);
    }
}
