/*
 * Fetches road status messages from the server and shows them in a list. Each onResume runs
 * initData, which sends a GET request with fixed parameters plus uid; the xUtils callback either
 * shows a toast on failure or passes the response body to progressData. progressData parses the
 * reply into GenericBean rows, and the inner adapter renders them by reading the outer datas list
 * directly. The list view is looked up in onCreate, and the activity lifecycle runs onCreate
 * before onResume, so the view exists before any load starts.
 */
package com.jd.goldenshield.base.impl;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.GenericBean;
import com.jd.goldenshield.utils.GetUrl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 道路动态信息列表
 */

public class ActivityNews extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;

	// 菜单
	private ImageView btn_menu;

	/**
	 * Replaced by a new list on every response, so the adapter sees whichever list is current when
	 * it asks for rows.
	 */
	private ArrayList<GenericBean> datas;
	/**
	 * Static, so it holds the most recently parsed response object for every instance of this
	 * activity.
	 */
	static JSONObject obj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = (ListView) findViewById(R.id.listview_pager);
	}

	@Override
	protected int getLayoutResId() {

		return R.layout.activity_news;
	}



	private void initData() {
		// The request is asynchronous, so the list is filled later by the callback, not before the
		// listener below is set.
		getDataFromNet();

		mListView.setOnItemClickListener(this);
	}

	/**
	 * 发送网络请求数据
	 */
	private void getDataFromNet() {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("db", "jdwl");
		// uid comes from inherited state and is sent as given with every request.
		map.put("uid", uid);
		map.put("method", "app_get_road_msg");
		map.put("method_type", "get");

		String url = GetUrl.getUrl(map, ActivityNews.this);

		HttpUtils http = new HttpUtils();

		//send request
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ActivityNews.this, "获取道路信息失败",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						String json = responseInfo.result;
						
						//解析数据
						progressData(json);
					}
				});

	}

	/**
	 * Each response replaces datas and binds a new adapter, whose rows are those of datas.
	 */
	protected void progressData(String json) {
		// A new list is created before parsing, so a failed or non-200 reply leaves zero rows and
		// no older data remains.
		datas = new ArrayList<GenericBean>();
		try {
			obj = new JSONObject(json);
			int code = obj.getInt("code");
			// For any other code the data array is skipped; for example, a reply with code 500
			// gives datas.size() == 0.
			if (code == 200) {
				JSONArray jsonArray = obj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject data = (JSONObject) jsonArray.opt(i);
					String roadArea = data.getString("road_area");
					String roadMsg = data.getString("road_msg");
					String roadState = data.getString("road_state");
					String roadTime = data.getString("road_time");
					datas.add(new GenericBean(roadArea, roadMsg, roadState,
							roadTime));
				}
			}
		} catch (JSONException e) {
			// A parse error keeps the rows added before it, and the adapter is still bound below.
			e.printStackTrace();
		}

		
		// The adapter reads datas through the outer instance, so it needs no copy of the data.
		MyListAdapter mAdapter = new MyListAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		/**
		 * 数据条目
		 */
		@Override
		public int getCount() {
			// Reads the outer field on every call, so it reflects the list set by the latest
			// progressData.
			return datas.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * 返回每个条目的布局
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvMsg = null;
			TextView tvState = null;
			TextView tvArea = null;
			TextView tvTime = null;

			// 首次进入界面加载该view
			if (convertView == null) {
				// A new row is inflated only when there is no recycled one; recycled rows are
				// rebound below, so their fields are set again on each call.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_pager, null);
			}

			tvMsg = (TextView) convertView.findViewById(R.id.tongzhi_tv);
			tvState = (TextView) convertView.findViewById(R.id.tongzhi_tv_);
			tvArea = (TextView) convertView.findViewById(R.id.tv_road_area);
			tvTime = (TextView) convertView.findViewById(R.id.tongzhi_tv_time);

			tvMsg.setText(datas.get(position).tvContent);

			// The state string selects one of four labels for "1" through "4"; any other value
			// sets no text, so a recycled row keeps its previous label.
			if (datas.get(position).mImageUrl.equals("1")) {
				tvState.setText("拥堵");
			} else if (datas.get(position).mImageUrl.equals("2")) {
				tvState.setText("拥挤");
			} else if (datas.get(position).mImageUrl.equals("3")) {
				tvState.setText("缓行");
			} else if (datas.get(position).mImageUrl.equals("4")) {
				tvState.setText("畅通");
			}

			tvArea.setText(datas.get(position).tvTitle);
			tvTime.setText(datas.get(position).sencondContent);

			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume refreshes the list each time the activity returns to the front and
		// registers the click listener again.
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
	}
}
