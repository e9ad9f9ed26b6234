/*
 * Lets the user list, add and delete their vehicles against a remote service while mirroring the
 * fetched list into a local table. On create the views are bound, an "app_get_vehicle" request
 * fills scrollDatas through progressData, and each row gets a swipe menu whose only item sends
 * "app_del_vehicle". The add button joins the province picked from a popup grid with the typed
 * number, validates it, shows the row at once and sends "app_add_vehicle", withdrawing the row if
 * the request fails or returns 400. Vehicle type names come from the static bundleAuto, which
 * MyReceiver replaces, and keyArrays maps each spinner position back to its type id.
 */
package com.jd.goldenshield.mine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.AutoInfoBean;
import com.jd.goldenshield.bean.GenericBean;
import com.jd.goldenshield.db.DatabaseHelper;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.TextViewColorUtils;
import com.jd.goldenshield.utils.Validator;
import com.jd.goldenshield.view.BetterSpinner;
import com.jd.goldenshield.view.MyGridView;
import com.jd.goldenshield.view.SwipeMenu;
import com.jd.goldenshield.view.SwipeMenuCreator;
import com.jd.goldenshield.view.SwipeMenuItem;
import com.jd.goldenshield.view.SwipeMenuListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoInfoActivity extends BaseActivity {

	private TextView tvProvince;
	private EditText etNum;
	private EditText etLast;
	private Button btnAdd;
	private SwipeMenuListView autoListView;
	private ScrollAdapter adapter;
	/**
	 * Rows drawn by ScrollAdapter: tvTitle is shown as the name and tvContent as the content, and
	 * tvContent is also what sendRemovePosition sends as vehicle_id.
	 */
	private ArrayList<GenericBean> scrollDatas;
	private BetterSpinner autoType;
	private PopupWindow window;
	/**
	 * Static, so every instance reads the same map of type id strings to type names; it starts
	 * empty and only MyReceiver replaces it.
	 */
	static Bundle bundleAuto = new Bundle();
	private String[] arrays;
	private MyReceiver receiver;
	/**
	 * Type ids parallel to arrays, so keyArrays[i] is the id of the name shown at spinner position
	 * i; the keys must be numeric because they are parsed with Integer.parseInt.
	 */
	private String[] keyArrays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initEvent();
		initData();

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// 1.create a item which can display a delete button
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// 2.set background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9,
						0x3f, 0x25)));
				// 3.set width for this item
				int width = 120;
				deleteItem.setWidth(width);
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		// The creator runs for each row and adds exactly one item, so that delete button is always
		// menu index 0 in the click listener below.
		autoListView.setMenuCreator(creator);

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_auto_info;
	}

	private void initData() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("车辆信息");
		btnAdd.setText("添加车辆");

		scrollDatas = new ArrayList<GenericBean>();
		adapter = new ScrollAdapter();
		autoListView.setAdapter(adapter);

		// The request is asynchronous; the list stays empty until progressData runs on the reply.
		getAutoInfo();
		autoListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(final int position,
							SwipeMenu menu, int index) {
						GenericBean item = scrollDatas.get(position);
						switch (index) {
						// Index 0 is the delete button built by the creator in onCreate.
						case 0:
							sendRemovePosition(position);
							break;
						}
						return false;
					}
				});

		receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.goldenshield.auto");
		// Unregistered in onDestroy; a later broadcast only swaps bundleAuto and does not rebuild
		// the spinner items set below.
		registerReceiver(receiver, intentFilter);

		// keyArrays must exist with the bundle's current size before getAutoTypeArray writes into
		// it; both read the same key set, so the sizes match.
		keyArrays = new String[bundleAuto.keySet().size()];
		arrays = getAutoTypeArray();
		// This adapter is a local that shadows the ScrollAdapter field, which stays bound to the
		// list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, arrays);
		autoType.setAdapter(adapter);
		autoType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: if keyArrays[0] is "3", picking the first item sets autoTypeId to 3,
				// which the next add sends as type_id.
				autoTypeId = Integer.parseInt(keyArrays[position]);
			}
		});

	}

	/**
	 * Deletes the row at the swiped position on the server using its tvContent as vehicle_id; the
	 * local row is removed only on code 200, a 400 shows the reply's data text, and a network
	 * failure leaves the list unchanged.
	 */
	protected void sendRemovePosition(final int position) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("db", "jdwl");
		map.put("uid", uid);
		map.put("vehicle_id", scrollDatas.get(position).tvContent);
		map.put("method", "app_del_vehicle");
		map.put("method_type", "get");
		String url = GetUrl.getUrl(map, this);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AutoInfoActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String json = response.result;
						try {
							JSONObject obj = new JSONObject(json);
							int code = obj.getInt("code");
							if (code == 200) {/* 请求成功 */
								Toast.makeText(AutoInfoActivity.this, "删除成功",
										Toast.LENGTH_SHORT).show();
								// 刷新数据
								scrollDatas.remove(position);
								adapter.notifyDataSetChanged();
							} else if (code == 400) {
								Toast.makeText(AutoInfoActivity.this,
										obj.getString("data"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Walks the bundle's keys once, writing each value into the returned array and each key into
	 * keyArrays at the same index; an empty bundle gives two empty arrays and an empty spinner.
	 */
	private String[] getAutoTypeArray() {
		Set<String> keySet = bundleAuto.keySet();
		String arrays[] = new String[keySet.size()];
		int i = 0;
		for (String key : keySet) {
			arrays[i] = bundleAuto.getString(key);
			keyArrays[i] = key;
			i++;
		}
		for (int j = 0; j < arrays.length; j++) {
			System.out.println("arr" + arrays[j]);
		}
		return arrays;
	}

	/**
	 * Fetches the user's vehicles; the raw reply goes to progressData, while a network failure
	 * only shows a toast and leaves the list as it was.
	 */
	private void getAutoInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("db", "jdwl");
		map.put("uid", uid);
		map.put("method", "app_get_vehicle");
		map.put("method_type", "get");
		String url = GetUrl.getUrl(map, this);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AutoInfoActivity.this, "获取信息失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						progressData(result);
					}
				});
	}

	/**
	 * Expects an object with code and data. On 200 it empties the local AutoInfoBean table, then
	 * for each element appends a GenericBean to scrollDatas and stores the plate and
	 * identification number locally, so the table mirrors the last successful fetch. A failed
	 * single insert is logged and the loop goes on; a missing field throws JSONException and stops
	 * the loop, keeping the rows added so far. On 400 the data text is shown.
	 */
	protected void progressData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			int code = obj.getInt("code");
			if (code == 200) {
				JSONArray array = obj.getJSONArray("data");
				DatabaseHelper helper = DatabaseHelper
						.getHelper(AutoInfoActivity.this);
				// The table is cleared before the loop, so a 200 with an empty array still leaves
				// it empty.
				helper.getAutoInfoBeanDao().delete(
						helper.getAutoInfoBeanDao().queryForAll());
				for (int i = 0; i < array.length(); i++) {
					JSONObject data = (JSONObject) array.opt(i);
					String plateNum = data.getString("plate_number");
					String vehicleId = data.getString("vehicle_id");
					String vehicleType = data.getString("vehicle_type");
					String identification = data
							.getString("identification_number");
					scrollDatas.add(new GenericBean(plateNum, vehicleId,
							vehicleType, identification));

					AutoInfoBean mAutoInfo = new AutoInfoBean(plateNum,
							identification);
					try {
						// 数据存入本地数据库
						helper.getAutoInfoBeanDao().create(mAutoInfo);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				// A new adapter is bound; it reads the shared scrollDatas, so the rows just
				// appended appear.
				adapter = new ScrollAdapter();
				autoListView.setAdapter(adapter);
			} else if (code == 400) {
				String data = obj.getString("data");
				Toast.makeText(AutoInfoActivity.this, data, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void initEvent() {
		// Both views send clicks to onClick below, which also passes them to the base class first.
		tvProvince.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
	}

	private void initView() {
		tvProvince = (TextView) findViewById(R.id.tv_auto_province);
		btnAdd = (Button) findViewById(R.id.btn_next);
		autoListView = (SwipeMenuListView) findViewById(R.id.scroll_list);
		autoType = (BetterSpinner) findViewById(R.id.spinner_auto);
		etNum = (EditText) findViewById(R.id.et_auto_number);
		etLast = (EditText) findViewById(R.id.et_auto_last);

		TextViewColorUtils.setTitleColor((TextView) findViewById(R.id.tv_auto_number));
		TextViewColorUtils.setTitleColor((TextView) findViewById(R.id.tv_auto_iden));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_auto_province:
			showPopwindow();
			break;
		case R.id.btn_next:
			// The keyboard is hidden before validation so the toasts and the updated list are not
			// covered.
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			showAutoInfo();
			break;

		}
	}

	/**
	 * Sent as type_id when the user has not picked a type; the spinner listeners overwrite it.
	 */
	int autoTypeId = 1;

	/**
	 * Builds the plate from the province text plus the typed number, for example province text P
	 * and number A12345 give PA12345, which Validator.validateCarNum must accept. Both fields must
	 * be non-empty after trimming. The row is added to the list before the request and is taken
	 * back out on failure or code 400.
	 */
	private void showAutoInfo() {
		// Set anew on every press, replacing the previous listener; it updates autoTypeId the same
		// way as the click listener set in initData.
		autoType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				String type = AutoInfoActivity.this
						.getResources().getStringArray(R.array.autos)[position];
				autoTypeId = Integer.parseInt(keyArrays[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		StringBuilder sb = new StringBuilder();
		sb.append(tvProvince.getText().toString());
		String number = etNum.getText().toString().trim();
		String autoLast = etLast.getText().toString().trim();
		if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(autoLast)) {
			sb.append(number);
			// 验证车牌信息
			String autoNumber = sb.toString();
			if (Validator.validateCarNum(autoNumber)) {
				// The same object is kept in added so the callbacks can update or remove exactly
				// this row with remove(Object), even if other rows moved meanwhile.
				final GenericBean added = new GenericBean(autoNumber, autoLast);
				scrollDatas.add(added);
				adapter.notifyDataSetChanged();
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("db", "jdwl");
				map.put("uid", uid);
				map.put("type_id", autoTypeId + "");
				map.put("plate_number", sb.toString());
				map.put("identification_number", autoLast);
				map.put("method", "app_add_vehicle");
				map.put("method_type", "get");
				String url = GetUrl.getUrl(map, this);
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.GET, url,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Toast.makeText(AutoInfoActivity.this, "服务器错误",
										Toast.LENGTH_SHORT).show();
								scrollDatas.remove(added);
								adapter.notifyDataSetChanged();
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								String json = response.result;
								try {
									JSONObject obj = new JSONObject(json);
									int code = obj.getInt("code");
									if (code == 200) {/* 请求成功 */
										String vehicleId = obj.getJSONObject(
												"data").getString("vehicle_id");
										// The server's vehicle_id becomes tvContent, so a later
										// swipe-delete of this row sends the right id; the inputs
										// are cleared only on this path.
										added.tvContent = vehicleId;
										adapter.notifyDataSetChanged();
										Toast.makeText(AutoInfoActivity.this,
												"上传成功", Toast.LENGTH_SHORT).show();
										etNum.setText("");
										etLast.setText("");
									} else if (code == 400) {
										String error = obj.getString("data");
										Toast.makeText(AutoInfoActivity.this,
												error, Toast.LENGTH_SHORT).show();
										scrollDatas.remove(added);
										adapter.notifyDataSetChanged();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				Toast.makeText(AutoInfoActivity.this, "车牌信息错误", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "车牌号或车辆识后位不能为空哦", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a new full-width popup on every tap, stores it in window so the item listener can
	 * dismiss it, and anchors it at the bottom of the screen. The grid lists Constants.provinces;
	 * picking a cell copies its text into tvProvince, which showAutoInfo puts at the front of the
	 * plate.
	 */
	private void showPopwindow() {
		// 1.加载弹出窗口view
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.poupwindow_province, null);

		// 2.将加载好的view传入窗口中
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 3.设置关闭窗口的参数
		window.setFocusable(true);// 设置获取焦点
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);

		// 4.设置弹出窗口的动画效果--进入，退出
		window.setAnimationStyle(R.style.mypopwindow_anim_style);

		// 5.设置窗口显示的位置
		window.showAtLocation((View) findViewById(R.id.tv_auto_province),
				Gravity.BOTTOM, 0, 0);

		// 6.省份数据
		MyGridView mGridView = (MyGridView) view.findViewById(R.id.gv_popup);
		MyGridViewAdapter adapter = new MyGridViewAdapter(this, Arrays
				.asList(Constants.provinces), R.layout.item_province);
		mGridView.setAdapter(adapter);

		// 7.设置item的监听方法
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) parent.getChildAt(position)
						.findViewById(R.id.tv_province);
				tvProvince.setText(tv.getText());
				window.dismiss();
			}
		});

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				System.out.println("popWindow消失");
			}
		});

	}
	/**
	 * Draws scrollDatas one row per entry; item ids are just positions, so they change when a row
	 * is removed.
	 */
	class ScrollAdapter extends BaseAdapter {
	
		@Override
		public int getCount() {
			return scrollDatas.size();
		}
	
		@Override
		public Object getItem(int position) {
			return scrollDatas.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	
			ViewHolder holder = null;
			// A recycled convertView already carries its ViewHolder as its tag, so the getTag
			// below serves both new and reused rows.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_scroll_listview, null);
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.tv_content.setText(scrollDatas.get(position).tvContent);
			holder.tv_name.setText(scrollDatas.get(position).tvTitle);
	
			return convertView;
		}
	
		class ViewHolder {
			public ViewHolder(View view) {
				tv_name = (TextView) view.findViewById(R.id.tv_my_auto_num);
				tv_content = (TextView) view.findViewById(R.id.tv_my_auto_last);
				// Storing the holder as the tag is what lets getView reuse it without another
				// findViewById.
				view.setTag(this);
			}
	
			TextView tv_name;
			TextView tv_content;
		}
	}
	/**
	 * Fills each province cell's tv_province with one string from the list.
	 */
	class MyGridViewAdapter extends CommonAdapter<String> {
	
		public MyGridViewAdapter(Context context, List<String> datas,
				int layoutId) {
			super(context, datas, layoutId);
		}
	
		@Override
		public void convert(com.jd.goldenshield.utils.ViewHolder holder, String t) {
			holder.setText(R.id.tv_province, t);
		}
	
	}
	/* 用于接受广播中获取的数据 */
	public static class MyReceiver extends BroadcastReceiver {

		/**
		 * Replaces the shared bundleAuto with the "auto" bundle from the extras when the action
		 * matches; being static, the receiver keeps no reference to the activity.
		 */
		@Override
		public void onReceive(final Context context, Intent intent) {
			System.out.println("bundle-------");
			if (intent.getAction().equals("com.example.goldenshield.auto")) {
				bundleAuto = intent.getExtras().getBundle("auto");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in initData.
		unregisterReceiver(receiver);
	}
}
