/*
 * Lists the manager's accounts fetched from the server and lets the user delete, edit or add one.
 * onCreate reads the manager account from preferences and calls initData. initData replaces mData
 * with the server's list and installs a fresh adapter whose row callbacks call delete or open
 * AddAccountActivity. Adding and editing both launch AddAccountActivity for a result, and a result
 * code of 1 runs initData again so the list matches the server. The next button just closes the
 * screen.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jd.goldenshield.R;
import com.jd.goldenshield.adapter.CreateStationAccountAdapter;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.CreateStationAccountBean;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.utils.SystemUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAccounts2Activity extends BaseActivity {

	private ListView lv;
	private RelativeLayout rl_add;
	/**
	 * Backing list shared with the adapter. initData clears and refills it and delete removes from
	 * it, so the row indices the adapter reports point into this list.
	 */
	private List<CreateStationAccountBean> mData;
	private CreateStationAccountAdapter accountAdapter;
	private Button next;
	private HttpUtils httpUtils;
	private String account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tintManager.setStatusBarTintResource(R.color.white);//通知栏所需颜色
		lv = (ListView) findViewById(R.id.lv);
		next = (Button) findViewById(R.id.next);
		rl_add = (RelativeLayout) findViewById(R.id.rl_add);
		next.setOnClickListener(this);
		rl_add.setOnClickListener(this);
		mData = new ArrayList<CreateStationAccountBean>();
		account = PrefUtils.getString(this, "manageAccount", "");
		// This first adapter is never attached to the ListView. initData attaches its own once the
		// response arrives.
		accountAdapter = new CreateStationAccountAdapter(mData, this);
		httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		initData();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_add:
			Intent intent = new Intent(this,AddAccountActivity.class);
			// Started without extras, so AddAccountActivity runs in add mode.
			startActivityForResult(intent, 0);
			// Re-measures the ListView height from its rows, as is done after every change to the
			// list.
			SystemUtils.setListViewHeightBasedOnChildren(lv);
			break;

		case R.id.next:
			finish();
			break;
		default:
			break;
		}

	}
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_add_accounts2;
	}

	/**
	 * Fetches the accounts with a GET request whose query string is built by GetUrl.getUrl. It
	 * then rebuilds mData, the adapter and the row callbacks.
	 */
	private void initData() {
		DialogUtil.showProgressDialog(this);
		GlobalApplication.getInstance().getUserBean();
		HashMap<String, String> map = new HashMap<String, String>();
		String url;
		map.put("db", "jdwl");
		map.put("uid", uid);
		map.put("method", "app_get_manage_station_account");
		map.put("account",account);
		map.put("method_type", "get");
		url = GetUrl.getUrl(map, this);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo){
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					JSONArray array;
					if (object.getInt("code") == 200){
						array = object.getJSONArray("data");

						// Clearing first makes a reload replace the rows rather than append to
						// them. Running initData after every edit therefore never duplicates
						// entries.
						mData.clear();
						for (int i = 0;i < array.length();i++){
							JSONObject jo = array.getJSONObject(i);
							// Every element must have account, pwd and id. A missing key throws
							// JSONException, which stops the loop and lands in the catch below.
							CreateStationAccountBean data = new CreateStationAccountBean(jo.getString("account"),
									jo.getString("pwd"),jo.getInt("id"));
							mData.add(data);
						}
						// A new adapter is built on each load, so the click listener below must be
						// attached again every time.
						accountAdapter = new CreateStationAccountAdapter(mData, AddAccounts2Activity.this);
						lv.setAdapter(accountAdapter);
						SystemUtils.setListViewHeightBasedOnChildren(lv);
						accountAdapter.setDelWriteClickListener(new CreateStationAccountAdapter.DelWriteClickListener() {
							@Override
							public void delClick(int position) {
								delete(position);
							}

							@Override
							public void writeClick(int position, String acc, String pwd) {
								Intent intent = new Intent(AddAccounts2Activity.this,AddAccountActivity.class);
								Bundle bundle = new Bundle();
								// The row's bean and its index go to the editor. Index 0 makes the
								// editor lock the account field.
								bundle.putSerializable("data",mData.get(position));
								intent.putExtras(bundle);
								intent.putExtra("position",position);
								startActivityForResult(intent, 0);
							}
						});
					}else {
						if (object.getString("data").equals("Token 失效")){
							DialogUtil.noTokenDialog(AddAccounts2Activity.this);
						}else {
							DialogUtil.showShortToast(AddAccounts2Activity.this,object.getString("data"));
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
				DialogUtil.showShortToast(AddAccounts2Activity.this, "连接服务器失败");
			}
		});
	}

	//删除
	private void delete(final int position) {
		// Asks the server to cancel the account at position and removes that row locally only on
		// code 200. For example, with three rows, deleting position 1 leaves the former rows 0 and
		// 2, now shown as 0 and 1.
		DialogUtil.showProgressDialog(this);
		GlobalApplication.getInstance().getUserBean();
		HashMap<String, String> map = new HashMap<String, String>();
		String url;
		map.put("db", "jdwl");
		map.put("uid", uid);
		map.put("method", "app_manager_cancel_account");
		map.put("manager_account",account);
		map.put("method_type", "get");
		// The id is read before the request is sent, while position still matches mData.
		map.put("account_id",mData.get(position).getId()+"");
		url = GetUrl.getUrl(map, this);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo){
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					if (object.getInt("code") == 200){
						mData.remove(position);
						accountAdapter.notifyDataSetChanged();
						SystemUtils.setListViewHeightBasedOnChildren(lv);
						DialogUtil.showShortToast(AddAccounts2Activity.this,"删除成功");
					}else{
						DialogUtil.showShortToast(AddAccounts2Activity.this,object.getString("data"));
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
				DialogUtil.showShortToast(AddAccounts2Activity.this, "连接服务器失败");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1, which AddAccountActivity sets after a successful save, reloads the
		// list. Backing out of the editor leaves the list as it was.
		if (resultCode == 1){
			initData();
		}
	}

}
