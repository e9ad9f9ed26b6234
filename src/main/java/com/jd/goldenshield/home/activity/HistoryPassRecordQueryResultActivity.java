/*
 * Displays pass records received in the intent's "result" extra, beneath a header with the card
 * number and vehicle info from the same intent. Each row shows the consumption time, accounting
 * time, amount and remark, plus a state cell whose text and color depend on the record's state
 * code. initView builds the list and header, then initData attaches the adapter. No click listener
 * is set, so rows are display only.
 */
package com.jd.goldenshield.home.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.QueryResultBean;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HistoryPassRecordQueryResultActivity extends BaseActivity {
    private ListView mListView;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pass_record_query_result;
    }

    private void initData() {
        ArrayList<QueryResultBean> datas = (ArrayList<QueryResultBean>) getIntent().getSerializableExtra("result");

        MyAdapter mAdapter = new MyAdapter(this,datas,R.layout.item_query_result);
        mListView.setAdapter(mAdapter);
    }

    private void initView() {
        String cardNum = getIntent().getStringExtra("cardNum");
        String autoInfo = getIntent().getStringExtra("autoInfo");
        mListView = (ListView) findViewById(R.id.lv_query_result);
        View headerView = LayoutInflater.from(this).inflate(R.layout.card_auto_message,null);
        TextView tvCardNum = (TextView) headerView.findViewById(R.id.tv_card_num);
        TextView tvAutoInfo = (TextView) headerView.findViewById(R.id.tv_auto_info);
        tvCardNum.setText(cardNum);
        tvAutoInfo.setText(autoInfo);
        // The header goes in before initData sets the adapter, which is the order ListView
        // requires on older Android releases.
        mListView.addHeaderView(headerView);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("查询结果");
    }


    class MyAdapter extends CommonAdapter<QueryResultBean> {

        public MyAdapter(Context context, List<QueryResultBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }


        @Override
        public void convert(ViewHolder holder, QueryResultBean t) {
            holder.setText(R.id.custom_time,t.customTime)
                    .setText(R.id.account_time,t.accountTime)
                    .setText(R.id.result_money,t.money)
                    .setText(R.id.result_remark,t.remark);
            // State "1" shows the not-deducted label in orange and "2" the deducted label in blue.
            // Any other code leaves the state cell untouched by this call.
            if(t.state.equals("1")){
                holder.setText(R.id.result_state,"未扣款");
                holder.setTextColor(R.id.result_state,HistoryPassRecordQueryResultActivity.this.getResources().getColor(R.color.orange_background));
            }else if(t.state.equals("2")){
                holder.setText(R.id.result_state,"已扣款");
                holder.setTextColor(R.id.result_state,HistoryPassRecordQueryResultActivity.this.getResources().getColor(R.color.blue_bg));
            }
        }
    }
}
