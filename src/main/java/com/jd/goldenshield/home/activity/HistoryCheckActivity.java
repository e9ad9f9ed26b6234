/*
 * Hosts one of two history fragments in a single container and sets the page title to match. The
 * launching intent's "FLAG" extra picks the fragment. Both fragments get the same argument bundle,
 * which carries the card number and vehicle info from the intent, but only the chosen one is
 * attached.
 */
package com.jd.goldenshield.home.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.fragment.HistoryCheckFragment;
import com.jd.goldenshield.fragment.HistoryPassRecordFragment;

import org.jetbrains.annotations.Nullable;

public class HistoryCheckActivity extends BaseActivity {
	private TextView tvTitle;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFragment();

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_history_check;
	}
	private void initFragment(){
		String cardNum = getIntent().getStringExtra("cardNum");
		String autoInfo = getIntent().getStringExtra("autoInfo");
		// The same Bundle instance becomes the arguments of both fragments.
		Bundle bundle = new Bundle();
		bundle.putString("cardNum",cardNum);
		bundle.putString("autoInfo",autoInfo);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		HistoryCheckFragment historyCheck = new HistoryCheckFragment();
		historyCheck.setArguments(bundle);
		HistoryPassRecordFragment historyPassRecord = new HistoryPassRecordFragment();
		historyPassRecord.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		String flag = getIntent().getStringExtra("FLAG");
		// "0x001" shows the bill history fragment and "0x002" the pass record fragment. Any other
		// value commits an empty transaction, leaving the container empty and the title unchanged.
		if(flag.equals("0x001")){//查看历史账单
			transaction.replace(R.id.fl_check_container,historyCheck);
			tvTitle.setText("历史账单查询");
		}else if(flag.equals("0x002")){//查看历史通行记录
			transaction.replace(R.id.fl_check_container,historyPassRecord);
			tvTitle.setText("历史通行记录查询");
		}
		transaction.commit();
	}
}
