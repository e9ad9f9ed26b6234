/*
 * Builds a shared page shell from base_pager with a title, a content frame and a city label, loads
 * the stored uid, and starts a location client that fills the label with the current city. The
 * constructor calls initView, which in turn starts location updates, so a page begins locating as
 * soon as it is created; subclasses fill flContent and override initData.
 */
package com.jd.goldenshield.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jd.goldenshield.R;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.citypicker.CityPickerActivity;

public class BasePager {
	public Activity mActivity;
	public View mRootView;
	public FrameLayout flContent;
	public TextView tvTitle, tvPosition;
	public String uid;
	public ImageButton btnMenu;
	public ImageView ivScan;
	public LocationClient mLocationClient;

	public BasePager(Activity activity) {
		mActivity = activity;
		mRootView = initView();
	}

	/**
	 * Requests high-accuracy fixes with address and bd09ll coordinates every 1000 ms; each fix
	 * with a non-empty city writes it to tvPosition and stores it in GlobalApplication, and fixes
	 * without a city are ignored.
	 */
	private void initGps() {
		mLocationClient = new LocationClient(mActivity); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		// 设置定位模式
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 返回的定位结果是百度经纬度，默认值gcj02

		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// 设置发起定位请求的间隔时间为1000ms
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location.getCity() != null && !location.getCity().equals("")) {
					tvPosition.setText(location.getCity());

					GlobalApplication.getInstance().setLocationBean(location);
				}
			}
		});
		mLocationClient.start();
	}

	public View initView() {
		SharedPreferences sp = mActivity.getSharedPreferences("shield_user",
				Activity.MODE_PRIVATE);
		uid = sp.getString("uid", "0");
		View view = View.inflate(mActivity, R.layout.base_pager, null);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		flContent = (FrameLayout) view.findViewById(R.id.fl_content);
		tvPosition = (TextView) view.findViewById(R.id.tv_select_location);
		tvPosition.setVisibility(View.GONE);
		// Runs after tvPosition is found, because the location listener writes into it.
		initGps();
		tvPosition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, CityPickerActivity.class);
				// The picker receives whatever the label shows, which is empty until the first fix
				// with a city.
				intent.putExtra("city", tvPosition.getText().toString());
				mActivity.startActivity(intent);
			}
		});
		ivScan = (ImageView) view.findViewById(R.id.image_scan);
		ivScan.setVisibility(View.GONE);
		return view;
	}

	// 任凭子类重载
	public void initData() {
	}
}
