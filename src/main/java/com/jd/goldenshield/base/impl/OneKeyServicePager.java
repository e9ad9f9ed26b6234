/*
 * Builds the customer-service page: three service tiles that open OneKeyDetail with the values 1,
 * 2 or 3 under "onekey", and a tile that opens the dialer with Constants.mobile.
 */
package com.jd.goldenshield.base.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BasePager;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.home.activity.OneKeyDetail;
import com.jd.goldenshield.utils.DialogUtil;

public class OneKeyServicePager extends BasePager implements View.OnClickListener {

	private View view;
	private LinearLayout llDail;
	private LinearLayout llServer1;
	private LinearLayout llServer2;
	private LinearLayout llServer3;

	public OneKeyServicePager(Activity activity) {
		super(activity);
		view = View.inflate(mActivity, R.layout.pager_service, null);
		llServer1 = (LinearLayout) view.findViewById(R.id.ll_service1);
		llServer2 = (LinearLayout) view.findViewById(R.id.ll_service2);
		llServer3 = (LinearLayout) view.findViewById(R.id.ll_service3);
		flContent.addView(view);
	}

	@Override
	public void initData() {
		tvTitle.setText("客服中心");
		// The dial tile is looked up and wired only here, so it does nothing until initData has
		// run; the three service tiles are already looked up in the constructor.
		llDail = (LinearLayout) view.findViewById(R.id.ll_dail);
		llDail.setOnClickListener(this);
		llServer1.setOnClickListener(this);
		llServer2.setOnClickListener(this);
		llServer3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One intent is shared by the three service cases, which differ only in the "onekey" value
		// that OneKeyDetail receives.
		Intent intent = new Intent(mActivity, OneKeyDetail.class);
		switch (v.getId()) {
		case R.id.ll_service1:
			intent.putExtra("onekey", 1);
			mActivity.startActivity(intent);
			break;
		case R.id.ll_service2:
			intent.putExtra("onekey", 2);
			mActivity.startActivity(intent);
			break;
		case R.id.ll_service3:
			intent.putExtra("onekey", 3);
			mActivity.startActivity(intent);
			break;
		case R.id.ll_dail:
			toDail();
			break;
		}
		
	}

	private void toDail() {
		// ACTION_DIAL only fills in the number in the dialer, so no call permission is required.
		// If no app can handle it, the toast shows the number so the user can dial it by hand.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+Constants.mobile));
		try {
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DialogUtil.showShortToast(mActivity, "打开电话失败，请手动拨打号码："+Constants.mobile);
		}
		
	}

}
