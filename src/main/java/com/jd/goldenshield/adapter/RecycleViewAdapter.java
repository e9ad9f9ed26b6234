/*
 * Adapts a list of selectable filter beans to a horizontal RecyclerView of text items. Selected
 * items get the theme background and white text. The adapter never changes selection itself.
 * Clicks are forwarded by position to the registered listener, whose owner must update the beans'
 * select flags and notify the adapter for the highlight to move.
 */
package com.jd.goldenshield.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.bean.ModelAndTypeBean;

import java.util.List;

/**
 * 筛选项（油品型号、加油站公司）横向列表，选中项高亮
 */
public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.MyHolder> {
    private Context mContext;
    private List<ModelAndTypeBean> mData;
    private ItemClicklisener itemClicklisener;

    public RecycleViewAdapter(Context mContext, List<ModelAndTypeBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    public void setItemClicklisener(ItemClicklisener itemClicklisener) {
        this.itemClicklisener = itemClicklisener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_model_type, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        // Each bind rewrites the text, selected state, color and background, so a recycled holder
        // never keeps the look of the item it showed before.
        ModelAndTypeBean bean = mData.get(position);
        holder.name.setText(bean.getName());
        holder.name.setSelected(bean.isSelect());
        holder.name.setTextColor(mContext.getResources().getColor(bean.isSelect() ? R.color.white : R.color.tv_black1));
        holder.name.setBackgroundResource(bean.isSelect() ? R.color.theme : R.color.white);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped when no listener has been set.
                if (itemClicklisener != null) {
                    // The position is read at click time with getAdapterPosition, because the
                    // position passed to this bind can be stale after items move. It may be
                    // RecyclerView.NO_POSITION while a layout is pending.
                    itemClicklisener.click(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView name;

        MyHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Receives the adapter position of the tapped item.
     */
    public interface ItemClicklisener {
        void click(int position);
    }
}
