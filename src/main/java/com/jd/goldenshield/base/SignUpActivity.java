/*
 * Event sign-up form. It reads the activity id from the starting Intent, validates name and phone,
 * and sends one GET request with the user's uid. A progress dialog covers the request. On success
 * it toasts and closes. On code 400 it opens DialogUtil.noTokenDialog for the token message, or
 * toasts the server text for anything else.
 */
package com.jd.goldenshield.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.Validator;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名
 */
public class SignUpActivity extends BaseActivity {

	private EditText etName;
	private EditText etPhone;
	private Button btnNext;
	private String activityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays null if the extra is missing and is still put into the request map.
		activityId = getIntent().getStringExtra("activityId");
		((TextView) findViewById(R.id.tv_title)).setText("活动报名");
		etName = (EditText) findViewById(R.id.et_sign_name);
		etPhone = (EditText) findViewById(R.id.et_sign_phone);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setText("提交");
		btnNext.setOnClickListener(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_sign_up;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_next:
			// Both values are trimmed before checking, so input of only spaces counts as empty.
			// The trimmed values are what get sent.
			String name = etName.getText().toString().trim();
			String phone = etPhone.getText().toString().trim();
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
				DialogUtil.showShortToast(this, "姓名和手机号不能为空");
			} else if (!Validator.isMobile(phone)) {
				DialogUtil.showShortToast(this, "手机号格式错误");
			} else {
				signUp(name, phone);
			}
			break;
		}
	}

	private void signUp(String name, String phone) {
		DialogUtil.showProgressDialog(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("db", "jdwl");
		map.put("method", "app_activity_sign_up");
		map.put("method_type", "get");
		map.put("uid", uid);
		map.put("activity_id", activityId);
		map.put("name", name);
		map.put("phone", phone);
		String url = GetUrl.getUrl(map, this);
		HttpUtils http = new HttpUtils();
		// A cache expiry of zero makes this GET reach the server each time instead of reusing a
		// cached response.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is closed first in both callbacks, so it never stays up after a reply
				// or failure.
				DialogUtil.closeDialog();
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					int code = obj.getInt("code");
					if (code == 200) {
						DialogUtil.showShortToast(SignUpActivity.this, "报名成功");
						// The screen closes only after a 200, so on errors the user keeps the
						// entered values.
						finish();
					} else if (code == 400) {
						// The data text is compared exactly. Any other wording falls through to
						// the plain toast.
						if (obj.getString("data").equals("Token 失效")) {
							DialogUtil.noTokenDialog(SignUpActivity.this);
						} else {
							DialogUtil.showShortToast(SignUpActivity.this, obj.getString("data"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				DialogUtil.closeDialog();
				DialogUtil.showShortToast(SignUpActivity.this, "连接服务器失败");
			}
		});
	}
}
