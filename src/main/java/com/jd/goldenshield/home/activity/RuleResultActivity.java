/*
 * Shows the records passed in the "datas" extra as a list, under a header with the total money,
 * total points and record count. onCreate reads the extra, sums it, builds the header and then
 * attaches the adapter, and each step relies on the one before it.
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
import com.jd.goldenshield.bean.RuleBean;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RuleResultActivity extends BaseActivity {

	private ListView lv;
	private ArrayList<RuleBean> datas;
	private int sumFen;
	private int sumMoney;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		datas = (ArrayList<RuleBean>) getIntent().getSerializableExtra("datas");
		getSum();
		initView();
		initData();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_rule_result;
	}

	private void initData() {
		MyAdapter adapter = new MyAdapter(this, datas, R.layout.item_rule_result);
		lv.setAdapter(adapter);
		
	}
	
	/**
	 * Adds up ruleFen and ruleMoney as integers across all records. For records with fen "3" and
	 * "6" and money "200" and "100", this gives sumFen 9 and sumMoney 300. A value that is not an
	 * integer string makes parseInt throw, which ends onCreate.
	 */
	private void getSum(){
		for(int i = 0; i < datas.size(); i++){
			sumFen += Integer.parseInt(datas.get(i).ruleFen);
			sumMoney += Integer.parseInt(datas.get(i).ruleMoney);
		}
	}

	private void initView() {
		((TextView)findViewById(R.id.tv_title)).setText("查询结果");
		lv = (ListView) findViewById(R.id.lv_rule);
		View headerView = LayoutInflater.from(this).inflate(R.layout.header_activity_rule_result, null);
		TextView tvSumMoney = (TextView) headerView.findViewById(R.id.tv_sum_rule_money);
		tvSumMoney.setText(sumMoney + "元");
		TextView tvSumFen = (TextView) headerView.findViewById(R.id.tv_sum_rule_fen);
		tvSumFen.setText(sumFen+"分");
		TextView tvCount = (TextView) headerView.findViewById(R.id.tv_sum_rule_count);
		tvCount.setText(datas.size() + "次");
		// The header is added before initData sets the adapter, which is the order older ListView
		// versions require for addHeaderView.
		lv.addHeaderView(headerView);
	}
	
	class MyAdapter extends CommonAdapter<RuleBean>{

		public MyAdapter(Context context, List<RuleBean> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, RuleBean t) {
			// Each row shows fen and money twice, once as the bare value and once with the point
			// and yuan units appended.
			holder.setText(R.id.tv_rule_money, t.ruleMoney)
			.setText(R.id.tv_rule_fen, t.ruleFen)
			.setText(R.id.tv_rule_date, t.ruleDate)
			.setText(R.id.tv_rule_act, t.ruleAct)
			.setText(R.id.tv_rule_area, t.ruleArea)
			.setText(R.id.tv_rule_fen2, t.ruleFen + "分")
			.setText(R.id.tv_rule_money2, t.ruleMoney + "元");
		}
		
	}

}
