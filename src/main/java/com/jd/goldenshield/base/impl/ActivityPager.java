/*
 * Shows a pull-to-refresh list of activities inside the pager's content frame and opens a detail
 * screen for a tapped row. The constructor inflates the layout, binds an adapter over the datas
 * list and starts the first GET request; initData sets the title and wires the refresh and click
 * listeners. Every request, whether from construction or from a pull in either direction, reloads
 * the whole list. processData clears datas in place and notifies the adapter, which was given that
 * same list instance.
 */
package com.jd.goldenshield.base.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BasePager;
import com.jd.goldenshield.base.DetailActivity;
import com.jd.goldenshield.bean.PagerActivityBean;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.ViewHolder;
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

/**
 * 
 * Des：首页-活动Pager
 * 
 */
public class ActivityPager extends BasePager implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	// listview展示活动数据
	private PullToRefreshListView mListView;

	// 活动数据集合
	private ArrayList<PagerActivityBean> datas;

	// 活动view的适配器
	private MyAdapter mAdapter;

	public ActivityPager(Activity activity) {
		super(activity);

		// 初始化view
		View view = View.inflate(mActivity,
				R.layout.pager_index_activity, null);
		// 初始化活动数据集合
		datas = new ArrayList<PagerActivityBean>();
		// 获取FrameLayout,将view放入其中
		flContent.addView(view);
		// The empty view set next is shown while datas has no rows, such as before the first
		// response arrives.
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_pager_index_activity);
		// 提示没有跟多数据
		mListView.setEmptyView(view.findViewById(R.id.ll_empty));
		// The adapter is given this datas list, and processData only clears and refills it, never
		// reassigning it.
		mAdapter = new MyAdapter(mActivity,datas,R.layout.item_index_home_activity);
		mListView.setAdapter(mAdapter);
		// Called from the constructor, so loading starts before initData has registered any
		// listeners.
		getDataFromNet();
	}

	@Override
	public void initData() {
		tvTitle.setText("活动详情");
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 获取网络数据
	 */
	private void getDataFromNet() {
		HashMap<String, String> map = new HashMap<>();
		map.put("db", "jdwl");
		map.put("uid", uid);
		map.put("method", "app_activity_list");
		map.put("method_type", "get");
		String url = GetUrl.getUrl(map,mActivity);
		// 发送网络请求
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(mActivity, "访问出错", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("arg0", arg0.toString());
				String result = arg0.result;
				processData(result);
			}
		});

	}

	/**
	 * 处理返回的json数据
	 * 
	 * @param result
	 */
	protected void processData(String result) {
		// Clearing first means that a non-200 code, or a parse failure at the first row, leaves
		// the list empty.
		datas.clear();
		try {
			JSONObject obj = new JSONObject(result);
			int code = obj.getInt("code");
			// For any code other than 200 the data array is ignored and the list shows as empty.
			if (code == 200) {
				JSONArray array = obj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject dataObj = (JSONObject) array.opt(i);
					// A missing or non-numeric field throws JSONException, which ends the loop.
					// Rows parsed before it stay in datas.
					int activityId = dataObj.getInt("activity_id");
					String photo = dataObj.getString("activity_photo");
					int total = dataObj.getInt("partake_total");
					String title = dataObj.getString("title");
					datas.add(new PagerActivityBean(activityId, photo, total, title));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 设置适配器数据更新
		mAdapter.notifyDataSetChanged();

	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getDataFromNet();
		// Ends the refresh indicator after a fixed 1000 ms, whether or not the request has
		// finished; the rows update whenever processData runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		}, 1000);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling up repeats the same full reload with no paging parameter, so the list is cleared
		// and refilled rather than extended.
		getDataFromNet();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		}, 1000);
	}

	class MyAdapter extends CommonAdapter<PagerActivityBean> {

		public MyAdapter(Context context, List<PagerActivityBean> datas,
				int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, PagerActivityBean t) {
			// Each row shows the title, a participant count such as 已有5人参与 for a count of 5, and
			// the photo loaded from its URI.
			holder.setText(R.id.tv_title_item_aty, t.title)
				.setText(R.id.tv_count_item_aty,
						"已有" + t.count + "人参与")
				.setImgURI(R.id.iv_item_aty, t.photo);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
		Intent intent  = new Intent(mActivity, DetailActivity.class);
		// The position is shifted down by one to index datas; tapping list position 1 opens the
		// activity in datas.get(0).
		intent.putExtra("activity_id", datas.get(position-1).id);
		mActivity.startActivity(intent);
		
	}
}
