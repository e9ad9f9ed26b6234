/*
 * Lists monthly check results received in the intent's "result" extra, under a header row showing
 * the card number and vehicle info. Tapping a month opens the pass record result screen for that
 * month's pass ids. The card and vehicle info are forwarded so the next screen can repeat the
 * header. initView must run before initData, because initData attaches the adapter to the ListView
 * found in initView.
 */
package com.jd.goldenshield.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.CheckResultBean;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HistoryCheckResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private TextView tvTitle;
    /**
     * Kept as a field so that onItemClick can map a tapped row back to its bean.
     */
    private ArrayList<CheckResultBean> datas;
    private String cardNum;
    private String autoInfo;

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
        datas = (ArrayList<CheckResultBean>) getIntent().getSerializableExtra("result");

        MyAdapter mAdapter = new MyAdapter(this, datas, R.layout.item_history_check_result);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void initView() {
        cardNum = getIntent().getStringExtra("cardNum");
        autoInfo = getIntent().getStringExtra("autoInfo");
        mListView = (ListView) findViewById(R.id.lv_query_result);
        View headerView = LayoutInflater.from(this).inflate(R.layout.card_auto_message, null);
        TextView tvCardNum = (TextView) headerView.findViewById(R.id.tv_card_num);
        TextView tvAutoInfo = (TextView) headerView.findViewById(R.id.tv_auto_info);
        tvCardNum.setText(cardNum);
        tvAutoInfo.setText(autoInfo);
        // The header is added before initData calls setAdapter. On older Android releases ListView
        // requires that order.
        mListView.addHeaderView(headerView);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("查询结果");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view, so data rows start at 1. A tap on position 2 reads
        // datas.get(1).
        if (position > 0) {
            Intent intent = new Intent(this, PassRecordQueryResultActivity.class);
            intent.putExtra("pass_id", datas.get(position - 1).passIds);
            intent.putExtra("cardNum", cardNum);
            intent.putExtra("autoInfo", autoInfo);
            startActivity(intent);
        }

    }

    class MyAdapter extends CommonAdapter<CheckResultBean> {
        public MyAdapter(Context context, List<CheckResultBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }


        @Override
        public void convert(ViewHolder holder, CheckResultBean t) {
            // passDate is split on 月. For a value A月B the month label shows A月, with the separator
            // added back, and the year label shows B.
            holder.setText(R.id.tv_result_month, t.passDate.split("月")[0] + "月")
                    .setText(R.id.tv_result_year, t.passDate.split("月")[1])
                    .setText(R.id.tv_result_count, t.passTime)
                    .setText(R.id.tv_result_pay, t.spendAmount);
        }
    }
}
