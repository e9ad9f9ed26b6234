/*
 * Lists station accounts, treating position 0 as the default account: its delete button is hidden
 * and a default label is shown. Delete taps pass the row position, and edit taps pass the position
 * together with the text currently in the row's account and password views, to an optional
 * DelWriteClickListener.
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
import com.jd.goldenshield.bean.CreateStationAccountBean;

import java.util.List;

public class CreateStationAccountAdapter extends BaseAdapter{
    private List<CreateStationAccountBean> mData;
    private Context mContext;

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
    public CreateStationAccountAdapter(List<CreateStationAccountBean> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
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
        // Final so the edit listener can read the row's text views when it is tapped.
        final Holder holder = new Holder();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Every row is newly inflated, so the GONE and VISIBLE settings made for row 0 never land
        // on another row's view.
        view = inflater.inflate(R.layout.create_station_account_item, null, false);
        holder.ll_del = (LinearLayout) view.findViewById(R.id.ll_del);
        holder.ll_write = (LinearLayout) view.findViewById(R.id.ll_write);
        holder.et_account = (TextView) view.findViewById(R.id.et_account);
        holder.et_pwd = (TextView) view.findViewById(R.id.et_pwd);
        holder.tv_write = (TextView) view.findViewById(R.id.tv_write);
        holder.defaul = (TextView) view.findViewById(R.id.defaul);


        // Only the account is filled from the bean; et_pwd is not set here, so writeClick passes
        // whatever text that view holds.
        holder.et_account.setText(mData.get(i).getAccount());
        // The default account at position 0 cannot be deleted from its row.
        if(i==0){
            holder.ll_del.setVisibility(View.GONE);
            holder.defaul.setVisibility(View.VISIBLE);
        }
        holder.ll_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(delWriteClickListener!=null){
                    delWriteClickListener.delClick(i);
                }
            }
        });
        holder.ll_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(delWriteClickListener!=null){
                    // The text is read at tap time, not when the row was bound.
                    delWriteClickListener.writeClick(i,holder.et_account.getText().toString(),holder.et_pwd.getText().toString());
                }
            }
        });
        return view;
    }
    class Holder{
        LinearLayout ll_del,ll_write;
        TextView et_account,et_pwd,tv_write,defaul;
    }
    public interface DelWriteClickListener{
        void delClick(int position);
        /**
         * account and pwd are the current text of the row's views.
         */
        void writeClick(int position,String account,String pwd);
    }
}
