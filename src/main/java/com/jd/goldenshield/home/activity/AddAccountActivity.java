/*
 * Shows a form for one account and its password and, on save, sends it to the server as either a
 * new account or an update. onCreate picks the mode from the launching Intent. A serialized
 * CreateStationAccountBean under "data" means edit (type 0), and no extras at all means add (type
 * 1). onClick checks the fields and then calls editAccount or addAccount. Each of these posts a
 * parameter map through httpUtils. On code 200 it returns result code 1 and finishes, which the
 * list screens take as the cue to reload.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.CreateStationAccountBean;
import com.jd.goldenshield.utils.CheckUtils;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountActivity extends BaseActivity {

	private Button save;
	private TextView title;
	private EditText et_acc;
	private EditText et_pwd;
	private Bundle bundle;
	/**
	 * Server id of the account being edited, held as text. It stays null in add mode and is sent
	 * as account_id by editAccount.
	 */
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tintManager.setStatusBarTintResource(R.color.white);//通知栏所需颜色
		save = (Button) findViewById(R.id.save);
		et_acc = (EditText) findViewById(R.id.et_acc);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		title = (TextView) findViewById(R.id.title);
		tvPwd = (TextView) findViewById(R.id.tv_pwd);
		// Manager account read from preferences, with an empty default when nothing was stored.
		// Both requests send it as manager_account.
		account = PrefUtils.getString(this, "manageAccount", "");
		save.setOnClickListener(this);
		httpUtils = new HttpUtils();
		// An expiry of 0 stops HttpUtils from answering a request out of its response cache.
		httpUtils.configCurrentHttpCacheExpiry(0);
		if (getIntent() != null){
			bundle = getIntent().getExtras();
			// Row index passed by the list screen. It is -1 when absent, as when opened to add an
			// account.
			position = getIntent().getIntExtra("position", -1);
			if (bundle != null) {
				CreateStationAccountBean accountBean = (CreateStationAccountBean) bundle.getSerializable("data");
				if (accountBean != null) {
					// Only row 0 locks the account field. For example, editing row 2 still lets
					// the account text be changed.
					if (position == 0) {
						et_acc.setEnabled(false);
					}
					et_acc.setText(accountBean.getAccount());
					// Concatenating with an empty string turns the numeric id into the string the
					// request map needs.
					id = accountBean.getId()+"";
				}
			}else{
				// No extras at all means the screen was opened to create an account. Otherwise
				// type keeps its default of 0, which is edit mode.
				type = 1;
			}
		}
		// The title and fields are set only after type is final, so the mode chosen above decides
		// what is shown.
		if (type == 0){
			title.setText("修改加油号");
		}else {
			title.setText("新增加油号");
			// In add mode the password label is reset and the field emptied, so no prefilled value
			// is submitted.
			tvPwd.setText("密码");
			et_pwd.setText("");
		}

	}
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_add_car_details;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.save:
			// An empty account shows an inline error and nothing is sent. Otherwise
			// CheckUtils.isPwdRight2 must return true before the current mode picks update or
			// create.
			if (et_acc.getText().toString().equals("")){
				et_acc.setError("请输入加油卡号");
			}else if (CheckUtils.isPwdRight2(et_pwd)){
				if (type == 0){
					editAccount();
				}else {
					addAccount();
				}
			}
			break;

		default:
			break;

		}
	}

	//新增账户
	private void addAccount() {
		// The progress dialog opened here is closed on every outcome below: success, a server
		// error, an unparseable body or a connection failure.
		DialogUtil.showProgressDialog(this);
		GlobalApplication.getInstance().getUserBean();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("db", "jdwl");
		map.put("uid", uid);
		map.put("method", "app_manager_add_account");
		map.put("manager_account",account);
		map.put("method_type", "get");
		// The entered account and password travel as add_account and add_password. editAccount
		// reuses the same keys.
		map.put("add_account",et_acc.getText().toString());
		map.put("add_password",et_pwd.getText().toString());
		// Parameters go in a POST body built by GetUrl.getParams, not in the URL as in the list
		// screens' GET requests.
		httpUtils.send(HttpRequest.HttpMethod.POST, GetUrl.API_URL, GetUrl.getParams(map, this), new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo){
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// The reply must have an int code and a string data. Code 200 is success, and
					// any other code carries a message in data.
					if (object.getInt("code") == 200){
						DialogUtil.showShortToast(AddAccountActivity.this,"添加成功");
						// Result code 1 is exactly what the list screens' onActivityResult checks
						// before calling initData again.
						setResult(1,new Intent());
						finish();
					}else {
						// One specific data message, a token failure, opens the token dialog.
						// Every other message is shown as a toast.
						if (object.getString("data").equals("Token 失效")){
							DialogUtil.noTokenDialog(AddAccountActivity.this);
						}else {
							DialogUtil.showShortToast(AddAccountActivity.this,object.getString("data"));
						}
					}
					DialogUtil.closeDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtil.closeDialog();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtil.closeDialog();
				DialogUtil.showShortToast(AddAccountActivity.this, "连接服务器失败");
			}
		});
	}

	//修改账户
	private void editAccount() {
		// Same request and response handling as addAccount, but with the update method plus
		// account_id, so the server knows which record to change.
		DialogUtil.showProgressDialog(this);
		GlobalApplication.getInstance().getUserBean();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("db", "jdwl");
		map.put("uid", uid);
		map.put("method", "app_manager_update_account");
		map.put("manager_account",account);
		map.put("method_type", "get");
		map.put("add_account",et_acc.getText().toString());
		map.put("add_password",et_pwd.getText().toString());
		map.put("account_id",id);
		httpUtils.send(HttpRequest.HttpMethod.POST, GetUrl.API_URL, GetUrl.getParams(map, this), new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo){
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					if (object.getInt("code") == 200){
						DialogUtil.closeDialog();
						DialogUtil.showShortToast(AddAccountActivity.this,"修改成功");
						setResult(1,new Intent());
						finish();
					}else {
						if (object.getString("data").equals("Token 失效")){
							DialogUtil.noTokenDialog(AddAccountActivity.this);
						}else {
							DialogUtil.showShortToast(AddAccountActivity.this,object.getString("data"));
						}
					}

					DialogUtil.closeDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtil.closeDialog();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtil.closeDialog();
				DialogUtil.showShortToast(AddAccountActivity.this, "连接服务器失败");
			}
		});
	}

	private HttpUtils httpUtils;
	private String account;
	/**
	 * 0 means edit and 1 means add. It is set once in onCreate and read by onCreate and onClick.
	 */
	private int type;
	private int position;
	private TextView tvPwd;

}
