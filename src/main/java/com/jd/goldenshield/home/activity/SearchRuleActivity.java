/*
 * Lets the user enter a plate number and a second identifier, checks the plate, posts both to a
 * web service and opens RuleResultActivity with the parsed records. Clicks on the search button,
 * the province label and the image all route through onClick. The province label opens a popup
 * grid that fills in the plate prefix. The button runs checkInfo, getDataFromNet and progressData
 * in turn, and autoNumber and ident carry the inputs between them. The vehicle-type spinner is
 * filled from the static bundleAuto, which MyReceiver replaces whenever the matching broadcast
 * arrives.
 */
package com.jd.goldenshield.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.RuleBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.DensityUtil;
import com.jd.goldenshield.utils.Validator;
import com.jd.goldenshield.utils.ViewHolder;
import com.jd.goldenshield.view.BetterSpinner;
import com.jd.goldenshield.view.MyGridView;
import com.jd.goldenshield.view.PhotoView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查分查违章的界面
 * 
 */
public class SearchRuleActivity extends BaseActivity {

	private EditText etAutoNumber;
	private EditText etIden;
	private TextView tvProvince;
	private BetterSpinner spinner;
	private Button btnSearch;
	private ImageView btn_menu;
	private PhotoView photo;
	private MyReceiver receiver;
	private String autoNumber;
	private String ident;
	/** 用来存放广播传来的key-value数据 */
	static Bundle bundleAuto = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initEvent();
		initData();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_search_rule;
	}

	private void initData() {
		receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The image click is wired here rather than in initEvent. It ends in onClick, which shows
		// the photo view.
		findViewById(R.id.iv_image_view).setOnClickListener(this);
		intentFilter.addAction("com.example.goldenshield.auto");
		// Registered for the same action string that MyReceiver checks; onDestroy unregisters it.
		registerReceiver(receiver, intentFilter);
		String[] arrays = getAutoTypeArray();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, arrays);
		spinner.setAdapter(adapter);
	}

	private void initEvent() {
		btnSearch.setOnClickListener(this);
		tvProvince.setOnClickListener(this);
	}

	private void initView() {
		btnSearch = (Button) findViewById(R.id.btn_next);
		btn_menu = (ImageView) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(this);
		btnSearch.setText("查询");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 200),DensityUtil.dip2px(this, 50));
		// Width and height go through dip2px, but the top margin of 250 is passed as raw pixels.
		lp.setMargins(0, 250, 0, 0);
		lp.gravity = Gravity.CENTER;
		btnSearch.setLayoutParams(lp);
		tvProvince = (TextView) findViewById(R.id.tv_auto_province);
		((TextView) findViewById(R.id.tv_title)).setText("违章查询");
		spinner = (BetterSpinner) findViewById(R.id.spinner_auto);
		etAutoNumber = (EditText) findViewById(R.id.et_auto_number);
		etIden = (EditText) findViewById(R.id.et_auto_last);
		photo = (PhotoView) findViewById(R.id.info_photo_view);
		// A tap on the full photo hides it again, undoing the VISIBLE state set by the
		// iv_image_view click.
		photo.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				photo.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_auto_province:
			showPopwindow();
			break;
		case R.id.btn_next:
			checkInfo();
			break;
		case R.id.iv_image_view:
			photo.setVisibility(View.VISIBLE);
			break;
		// Ids not listed here, such as btn_menu, get nothing beyond what super.onClick does.
		default:
			break;
		}
	}

	/**
	 * 检测车牌号是否合法
	 */
	private void checkInfo() {
		StringBuilder sb = new StringBuilder();
		// The plate is the chosen province text followed by the typed number, so province "X" and
		// number "A12345" give "XA12345" for the validator. ident is checked for emptiness but
		// kept separate from the plate.
		sb.append(tvProvince.getText().toString());
		String number = etAutoNumber.getText().toString();
		ident = etIden.getText().toString();
		if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(ident)) {
			sb.append(number);
			autoNumber = sb.toString();
			boolean result = Validator.validateCarNum(autoNumber);
			if (result) {
				getDataFromNet();
			} else {
				Toast.makeText(this, "车牌号格式错误", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 联网查询数据
	 */
	private void getDataFromNet() {
		HttpUtils http = new HttpUtils();
		// autoNumber and ident must already be set by checkInfo, the only caller. The other fields
		// are fixed, and the key is read from Constants.
		RequestParams params = new RequestParams();
		// dtype、key、city、hphm、hpzl、classno、method_type为请求参数
		params.addBodyParameter("dtype", "");
		params.addBodyParameter("key", Constants.juHeKey);
		params.addBodyParameter("city", "SD_YT");
		params.addBodyParameter("hphm", autoNumber);
		params.addBodyParameter("hpzl", "");
		params.addBodyParameter("classno", ident);
		params.addBodyParameter("method_type", "get");
		// Sent as a POST form body. A failed request only shows a toast, while a response with any
		// content goes to progressData.
		http.send(HttpRequest.HttpMethod.POST, Constants.juHeUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {
						Toast.makeText(SearchRuleActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						progressData(json);
						System.out.println(responseInfo.result);
					}
				});
	}

	/**
	 * 解析json数据
	 */
	protected void progressData(String json) {
		ArrayList<RuleBean> datas  = new ArrayList<RuleBean>();
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			// Only a resultcode of 200 goes on. A missing or non-numeric field anywhere below
			// throws JSONException, which is printed and leaves the user on this screen with no
			// message.
			if (obj.getInt("resultcode") == 200) {
				JSONObject result = obj.getJSONObject("result");
				JSONArray jsonArray = result.getJSONArray("lists");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject data = (JSONObject) jsonArray.opt(i);
					String mDate = data.getString("date");
					String mArea = data.getString("area");
					String mAct = data.getString("act");
					String mFen = data.getString("fen");
					String mMoney = data.getString("money");
					// fen and money stay as strings here; RuleResultActivity parses them to
					// integers for its totals.
					datas.add(new RuleBean(mFen, mMoney, mDate, mArea, mAct));
				}
				// An empty lists array still opens the result screen, which then shows zero totals
				// and no rows.
				Intent intent = new Intent(this, RuleResultActivity.class);
				intent.putExtra("datas", datas);
				startActivity(intent);
			} else {
				Toast.makeText(this, "信息有误,查询失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 显示popupWindow
	 */
	private void showPopwindow() {
		// A new window and a new adapter are built on every tap of the province label.
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.poupwindow_province, null);
		PopupWindow window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		window.showAtLocation((View) findViewById(R.id.tv_auto_province),
				Gravity.BOTTOM, 0, 0);
		MyGridView mGridView = (MyGridView) view.findViewById(R.id.gv_popup);
		// 设置适配器
		MyGridViewAdapter adapter = new MyGridViewAdapter(this, Arrays
				.asList(Constants.provinces), R.layout.item_province);
		mGridView.setAdapter(adapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Copies the tapped cell's text into the province label. The window is not
				// dismissed here, so several taps can be made before it is closed.
				TextView tv = (TextView) parent.getChildAt(position).findViewById(
						R.id.tv_province);
				tvProvince.setText(tv.getText());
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
	 * 获得车的类型
	 */
	private String[] getAutoTypeArray() {
		// Values are copied in the bundle's key-set order, so the spinner follows that order
		// rather than any sort. An empty bundle gives an empty array and an empty spinner.
		Set<String> keySet = bundleAuto.keySet();
		String[] arrays = new String[keySet.size()];
		int i = 0;
		for (String key : keySet) {
			arrays[i] = bundleAuto.getString(key);
			System.out.println("array" + arrays[i]);
			i++;
		}
		for (int j = 0; j < arrays.length; j++) {
			System.out.println("arr" + arrays[j]);
		}
		return arrays;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initData, which runs in onCreate, so the receiver is
		// registered whenever this runs.
		unregisterReceiver(receiver);
	}

	/** BroadcastReceiver 内部类，用来接收广播的数据 */
	public static class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("bundle-------");
			if (intent.getAction().equals("com.example.goldenshield.auto")) {
				// Replaces bundleAuto as a whole with the "auto" bundle from the extras rather
				// than merging in its keys.
				bundleAuto = intent.getExtras().getBundle("auto");
			}
		}
	}

	/**
	 * pop的adapter
	 * 
	 */
	class MyGridViewAdapter extends CommonAdapter<String> {

		public MyGridViewAdapter(Context context, List<String> datas,
				int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, String t) {
			// Each grid cell shows one entry of Constants.provinces as given.
			holder.setText(R.id.tv_province, t);
		}
	}
}
