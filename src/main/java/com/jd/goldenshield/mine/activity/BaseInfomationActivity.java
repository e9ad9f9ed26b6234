/*
 * Shows the user's messages as an expandable list: each group shows an order number and title, and
 * its single child shows plate, payer, account and collection time and place. initData sends an
 * "app_my_news" request and creates the two lists in the same call; progressData fills titles and
 * datas in step and then binds a new adapter. The adapter reads both lists at the group position,
 * so they must always have equal length.
 */
package com.jd.goldenshield.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.AdapterBean;
import com.jd.goldenshield.bean.MyInfoBean;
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

public class BaseInfomationActivity extends BaseActivity {


	private ExpandableListView mListView;
	private TextView tvTitle;
	/**
	 * Group headers; getGroupView shows the read and title fields of each entry.
	 */
	private ArrayList<AdapterBean> titles;
	/**
	 * Child details, one per message, at the same index as its header in titles.
	 */
	private ArrayList<MyInfoBean> datas;
	private ExpandableAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_my_info;
	}
	private void initData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("db", "jdwl");
		map.put("uid", uid);
		map.put("method", "app_my_news");
		map.put("method_type", "get");
		String url = GetUrl.getUrl(map, this);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(BaseInfomationActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String json = response.result;
						progressData(json);
					}
				});
		
		tvTitle.setText("我的消息");
		// The default indicator is removed because getGroupView draws its own arrow.
		mListView.setGroupIndicator(null);
		datas = new ArrayList<MyInfoBean>();
		titles = new ArrayList<AdapterBean>();
	}

	/**
	 * On 200 each element adds one header and one detail in the same iteration, so a JSONException
	 * partway keeps both lists the same length. On 400 the data text is shown. The adapter is
	 * bound after the try in every case, so a failed or empty reply still ends with the empty view
	 * showing.
	 */
	protected void progressData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			int code = obj.getInt("code");
			if (code == 200) {
				JSONArray jsonArray = obj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject data = (JSONObject) jsonArray.opt(i);
					int type = data.getInt("type");
					String title = data.getString("title");
					String orderNum = data.getString("order_number");
					String plateNum = data.getString("plate_number");
					String name = data.getString("name");
					String bankCardNum = data.getString("bank_card_number");
					String collectionTime = data.getString("collection_time");
					String collectionPlace = data.getString("collection_place");
					titles.add(new AdapterBean(orderNum, title));
					datas.add(new MyInfoBean(orderNum, plateNum, name,
							bankCardNum, collectionTime, collectionPlace));
				}
				
			} else if (code == 400) {
				String error = obj.getString("data");
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter = new ExpandableAdapter();
		mListView.setAdapter(adapter);
	}

	private void initView() {
		mListView = (ExpandableListView) findViewById(R.id.expandable);
		// Shown by the list while getGroupCount returns 0, before data arrives or when none came.
		mListView.setEmptyView(findViewById(R.id.ll_empty));
		tvTitle = (TextView) findViewById(R.id.tv_title);
	}

	public class ExpandableAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Each group has exactly one child, so the child data is that group's MyInfoBean and
			// childPosition is not used.
			return datas.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new view is inflated on every call; convertView is not reused.
			View view = View.inflate(BaseInfomationActivity.this,
					R.layout.item_my_info_child, null);
			TextView tvPlateNum = (TextView) view
					.findViewById(R.id.tv_info_auto_num);
			tvPlateNum.setText("车牌号："+datas.get(groupPosition).plateNum);
			TextView tvPayUser = (TextView) view
					.findViewById(R.id.tv_info_pay_user);
			tvPayUser.setText("付款人："+datas.get(groupPosition).name);
			TextView bankCardNum = (TextView) view
					.findViewById(R.id.tv_info_pay_num);
			bankCardNum.setText("支付账号："+datas.get(groupPosition).bankCardNum);
			TextView collectionTime = (TextView) view
					.findViewById(R.id.tv_info_pos);
			collectionTime.setText("领取时间："
					+ datas.get(groupPosition).collectionTime);
			TextView collectionPlace = (TextView) view
					.findViewById(R.id.tv_info_time);
			collectionPlace.setText("领取地点："
					+ datas.get(groupPosition).collectionPlace);

			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// One child per group holds the whole detail block.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return titles.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return titles.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = View.inflate(BaseInfomationActivity.this,
					R.layout.item_my_info, null);
			ImageView ivIndex = (ImageView) view
					.findViewById(R.id.iv_item_index_mine);
			TextView tv = (TextView) view.findViewById(R.id.tv_item_index_mine);
			ImageView arrow = (ImageView) view.findViewById(R.id.iv_item_arrow);
			
			tv.setText("单号："+titles.get(groupPosition).read+"  "+titles.get(groupPosition).title);
			// The arrow follows the expanded state and is redrawn each time the group view is
			// rebuilt.
			if(isExpanded){
				arrow.setBackgroundResource(R.drawable.arrow_up);
			}else{
				arrow.setBackgroundResource(R.drawable.arrow_down);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are display-only; taps on them are not handled.
			return false;
		}
	}

}
