/*
 * Detail screen for one activity: it requests the item named by the activity_id extra, fills a
 * title, address, date, HTML description and photo from the reply, and offers a sign-up button.
 * onCreate runs the base setup, then finds the views, then sends the request, so the views exist
 * before the reply fills them. The button sends logged-in users to SignUpActivity with the id from
 * the reply and others to the login prompt.
 */
package com.jd.goldenshield.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jd.goldenshield.R;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.global.Not;
import com.jd.goldenshield.utils.GetUrl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DetailActivity extends BaseActivity {

	private String ifLogin;
	private ImageView mImage;
	private TextView tvTitle;
	private TextView tvAddress;
	private TextView tvDate;
	private WebView wvDetail;
	private Button btnNext;
	private String activityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ifLogin = getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE)
				.getString("not_login", "true");

		initView();
		initData();
	}

	@Override
	protected int getLayoutResId() {

		return R.layout.activity_detail;
	}

	private void initData() {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("db", "jdwl");
		map.put("uid", uid);
		// A missing extra becomes 0, which is still sent as the id.
		map.put("activity_id", getIntent().getIntExtra("activity_id", 0)
				+ "");

		map.put("method", "app_activity_msg");
		map.put("method_type", "get");
		String url = GetUrl.getUrl(map, this);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println("解析失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				progressData(result);
			}

		});

	}

	/**
	 * Code 200 fills the views from data and sets activityId, code 400 shows data as a toast, and
	 * any other code or a JSON error leaves the screen unchanged.
	 */
	protected void progressData(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			int code = obj.getInt("code");
			if (code == 200) {
				JSONObject jsonData = obj.getJSONObject("data");
				activityId = jsonData.getString("activity_id");
				String details = jsonData.getString("activity_details");
				String title = jsonData.getString("title");
				String photo = jsonData.getString("activity_photo");
				String date = jsonData.getString("activity_date");
				String address = jsonData.getString("activity_address");

				wvDetail.loadData(details, "text/html; charset=UTF-8", null);
				tvTitle.setText(title);
				tvAddress.setText(address);
				tvDate.setText(date);
				// Glide refuses a destroyed activity: a screen closed before the reply shows no image.
				if (!isDestroyed()) {
					Glide.with(this).load(photo).into(mImage);
				}
			} else if (code == 400) {
				String data = obj.getString("data");
				Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("详情");
		mImage = (ImageView) findViewById(R.id.iv_detail_photo);
		tvTitle = (TextView) findViewById(R.id.tv_title2);
		tvAddress = (TextView) findViewById(R.id.tv_detail_address);
		tvDate = (TextView) findViewById(R.id.tv_detail_date);
		wvDetail = (WebView) findViewById(R.id.tv_detail);
		
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setText("我要报名");
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Runs the base handling first so the back button still closes the screen.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_next:
			// Read again on each click, since the user may have logged in after the screen opened;
			// values other than "true" or "false" do nothing.
			ifLogin = getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE)
					.getString("not_login", "true");
			if (ifLogin.equals("true")) {

				Not.NotLogin(this);
			} else if (ifLogin.equals("false")) {
				Intent intent = new Intent(this, SignUpActivity.class);
				// activityId is still null if the reply has not arrived or did not carry code 200.
				intent.putExtra("activityId", activityId);
				startActivity(intent);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
