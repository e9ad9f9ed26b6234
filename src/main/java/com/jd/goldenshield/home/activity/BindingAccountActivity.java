/*
 * Binds a management account to the signed-in user. The user enters account and password; onClick
 * validates both and calls binding, which POSTs them with the uid through the shared httpUtils
 * client. On code 200 the account is saved to preferences and to the global UserBean and
 * ManagerCenterActivity is opened; other codes show either the token-expired dialog or the
 * server's data text. The sqkt button opens ApplyActivity instead.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jd.goldenshield.R;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.UserBean;
import com.jd.goldenshield.utils.CheckUtils;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.MyActivityManager;
import com.jd.goldenshield.utils.PrefUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingAccountActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_next;
	private Button btn_sqkt;
	private EditText et_acc;
	private EditText et_pwd;
	private String account;
	private HttpUtils httpUtils;
	private UserBean userBean;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_binding_account;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tintManager.setStatusBarTintResource(R.color.white);

		btn_next = (Button) findViewById(R.id.next);
		btn_sqkt = (Button) findViewById(R.id.sqkt);

		et_acc = (EditText) findViewById(R.id.et_acc);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_next.setOnClickListener(this);
		btn_sqkt.setOnClickListener(this);

		httpUtils = new HttpUtils();
		// Zero cache expiry on the one client that binding reuses for every request.
		httpUtils.configCurrentHttpCacheExpiry(0L);

		account = PrefUtils.getString(this, "manageAccount", "");

		userBean = GlobalApplication.getInstance().getUserBean();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
			case R.id.btn_menu:
				this.finish();
				break;
			case R.id.next:
				// Checks run in order: an empty account stops with a message before the password
				// is checked, and binding runs only when both pass.
				if (CheckUtils.isNotNullRight(et_acc, "账号不能为空")) {
					if (CheckUtils.isPwdRight2(et_pwd)) {
						binding();
					}
				}
				break;
			case R.id.sqkt:
				intent = new Intent(this,ApplyActivity.class);
				startActivity(intent);
				// This activity stays open and is registered with MyActivityManager after
				// ApplyActivity starts.
				MyActivityManager.getInstance().pushActivity(this);
				break;
		}

	}

	/**
	 * 绑定账号接口
	 */
	private void binding() {
		// The progress dialog is closed on every outcome below: success, error code, JSON failure
		// and network failure.
		DialogUtil.showProgressDialog(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("db", "jdwl");
		map.put("method_type", "get");
		// type is fixed at "1"; account and password are sent exactly as typed.
		map.put("type", "1");
		map.put("uid", uid);
		map.put("account", et_acc.getText().toString());
		map.put("password", et_pwd.getText().toString());
		map.put("method", "app_binding_account");
		// A POST to GetUrl.API_URL, with the map turned into request parameters by
		// GetUrl.getParams.
		httpUtils.send(HttpRequest.HttpMethod.POST, GetUrl.API_URL, GetUrl.getParams(map, this), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Intent intent;
					JSONObject object = new JSONObject(responseInfo.result);
					if (object.getInt("code") == 200) {
						DialogUtil.showShortToast(BindingAccountActivity.this,
								"绑定成功");
						DialogUtil.closeDialog();
						// The account is kept in two places, preferences under "manageAccount" and
						// the in-memory UserBean, so both are updated together.
						PrefUtils.putString(BindingAccountActivity.this,
								"manageAccount", et_acc.getText().toString());
						GlobalApplication.getInstance()
								.getUserBean()
								.setManageAccount(et_acc.getText().toString());
						intent = new Intent(BindingAccountActivity.this,
								ManagerCenterActivity.class);
						startActivity(intent);
						finish();
					} else {
						DialogUtil.closeDialog();
						// On a non-200 code the data field carries the error text; the exact
						// string "Token 失效" picks the token dialog, and any other text is shown as
						// a toast.
						if (object.getString("data").equals("Token 失效")) {
							DialogUtil.noTokenDialog(BindingAccountActivity.this);
						} else {
							DialogUtil.showShortToast(
									BindingAccountActivity.this,
									object.getString("data"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtil.closeDialog();
				}
			}

			@Override
			public void onFailure(HttpException error, String message) {
				DialogUtil.closeDialog();
				DialogUtil.showShortToast(BindingAccountActivity.this, "错误信息"
						+ message);
			}
		});
	}

	/**
	 * Message what 1 opens ManagerCenterActivity and finishes this screen, the same end as a
	 * successful binding; other codes are ignored.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(BindingAccountActivity.this,
						ManagerCenterActivity.class);
				startActivity(intent);
				BindingAccountActivity.this.finish();
				break;
			default:
				break;
			}
		};
	};
}
