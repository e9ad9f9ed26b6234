/*
 * Edits the user's name and address; the phone number is only shown. initView must run before
 * initData, which fills the fields from the login preferences file. Saving sends the trimmed name
 * and address to the server. Only on a 200 reply are the same values written back to preferences,
 * a CODE_CHANGE_ACTION broadcast sent so other screens can refresh, and the page closed.
 */
package com.jd.goldenshield.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料：修改姓名和地址，进入我的车辆
 */
public class UserInfoActivity extends BaseActivity {

	private EditText etName;
	private EditText etAddress;
	private TextView tvPhone;
	private Button btnSave;
	private TextView tvAuto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData writes into the views, so the views must be found first.
		initView();
		initData();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_user_info;
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("个人资料");
		etName = (EditText) findViewById(R.id.et_user_name);
		etAddress = (EditText) findViewById(R.id.et_user_address);
		tvPhone = (TextView) findViewById(R.id.tv_user_phone);
		btnSave = (Button) findViewById(R.id.btn_save);
		tvAuto = (TextView) findViewById(R.id.tv_my_auto);
		btnSave.setOnClickListener(this);
		tvAuto.setOnClickListener(this);
	}

	private void initData() {
		// The same preferences file that holds the login data; a missing key shows as empty text.
		SharedPreferences sp = getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE);
		etName.setText(sp.getString("userName", ""));
		etAddress.setText(sp.getString("address", ""));
		tvPhone.setText(sp.getString("phone", ""));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_save:
			saveInfo();
			break;
		case R.id.tv_my_auto:
			startActivity(new Intent(this, AutoInfoActivity.class));
			break;
		}
	}

	private void saveInfo() {
		// The values are trimmed, but empty strings are not rejected and are sent as they are.
		final String name = etName.getText().toString().trim();
		final String address = etAddress.getText().toString().trim();
		// Both callbacks close this progress dialog, so every outcome of the request ends it.
		DialogUtil.showProgressDialog(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("db", "jdwl");
		map.put("method", "app_update_user_info");
		map.put("method_type", "get");
		// uid is inherited from BaseActivity.
		map.put("uid", uid);
		map.put("user_name", name);
		map.put("address", address);
		String url = GetUrl.getUrl(map, this);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				DialogUtil.closeDialog();
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					if (object.getInt("code") == 200) {
						// commit writes synchronously, so the new values are stored before the
						// broadcast goes out and screens that read preferences on that broadcast
						// see them.
						getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE).edit()
								.putString("userName", name).putString("address", address).commit();
						DialogUtil.showShortToast(UserInfoActivity.this, object.getString("data"));
						sendBroadcast(new Intent().setAction(Constants.CODE_CHANGE_ACTION));
						finish();
					} else if (object.getString("data").equals("Token 失效")) {
						DialogUtil.noTokenDialog(UserInfoActivity.this);
					} else {
						DialogUtil.showShortToast(UserInfoActivity.this, object.getString("data"));
					}
				} catch (JSONException e) {
					// A malformed reply closes the progress dialog but shows the user nothing
					// else.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtil.closeDialog();
				DialogUtil.showShortToast(UserInfoActivity.this, "连接服务器失败");
			}
		});
	}
}
