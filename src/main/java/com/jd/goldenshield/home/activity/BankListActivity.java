/*
 * Lets the user pick a bank from a fixed list and returns the choice to the calling activity.
 * onCreate fills mData before creating BankAdapter over it, and onItemClick sends the chosen
 * BankBean back as the result and closes the screen.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.adapter.BankAdapter;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.BankBean;

import java.util.ArrayList;
import java.util.List;

public class BankListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView lv;
	private List<BankBean> mData;
	private BankAdapter adapter;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_bank_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData = new ArrayList<BankBean>();
		lv = (ListView) findViewById(R.id.lv);
		// mData must be filled before the adapter is built over it, since the adapter is created
		// once with this list.
		initData();
		adapter = new BankAdapter(this, mData);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	private void initData() {
		BankBean bankBean = new BankBean("中国银行",
				"http://bankapi.example:8088/BankAPI/boc/ReqB2CMobileRecvOrder",
				"http://bankapi.example:8088/BankAPI/boc/ReceiveB2CNoticePage",
				R.drawable.boc);
		mData.add(bankBean);

		BankBean bankBean1 = new BankBean(
				"中国农业银行",
				"http://bankapi.example:8088/BankAPI/boc/ReqB2CMobileRecvOrder",
				"http://bankapi.example:8088/BankAPI/boc/ReceiveB2CNoticePage",
				R.drawable.abc);
		mData.add(bankBean1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The caller receives the chosen BankBean as the serializable extra "data" with result
		// code 1; position indexes mData directly because the list has no header.
		bundle.putSerializable("data", mData.get(position));
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();

	}

}
