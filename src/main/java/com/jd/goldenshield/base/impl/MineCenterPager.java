/*
 * Builds the personal-center page: a header that switches between a logged-out prompt and the
 * stored profile (portrait, name, phone, address), a fixed eight-entry menu, and a logout button.
 * The constructor inflates the views and registers MyReceive, and initData fills the header and
 * the menu. Login state is read from the "not_login" flag, and profile data from the
 * Constants.SHILED preferences. Menu taps open other screens, show a login prompt through
 * Not.NotLogin, or run the version check. The version check asks the server for the latest
 * version, shows an update dialog, and starts LoadingService. The isLoading flag, set here and
 * cleared by broadcasts, blocks a second download while one is running.
 */
package com.jd.goldenshield.base.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.goldenshield.LoginActivity;
import com.jd.goldenshield.R;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.base.BasePager;
import com.jd.goldenshield.bean.GenericBean;
import com.jd.goldenshield.bean.UserBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.global.Not;
import com.jd.goldenshield.home.activity.BindingAccountActivity;
import com.jd.goldenshield.home.activity.JyzxActivity;
import com.jd.goldenshield.home.activity.ManagerCenterActivity;
import com.jd.goldenshield.home.activity.ZhbdActivity;
import com.jd.goldenshield.mine.activity.AboutActivity;
import com.jd.goldenshield.mine.activity.BaseInfomationActivity;
import com.jd.goldenshield.mine.activity.MyCardActivity;
import com.jd.goldenshield.mine.activity.OpinionActivity;
import com.jd.goldenshield.mine.activity.ReservationActivity;
import com.jd.goldenshield.mine.activity.UserInfoActivity;
import com.jd.goldenshield.service.LoadingService;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.utils.SystemUtils;
import com.jd.goldenshield.utils.UserInfoPrefUtils;
import com.jd.goldenshield.utils.ViewHolder;
import com.jd.goldenshield.view.CircleImageView;
import com.jd.goldenshield.view.UniversalDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineCenterPager extends BasePager implements AdapterView.OnItemClickListener, View.OnClickListener {

	private LinearLayout llUser;
	private ListView mListView;
	public CircleImageView portrait;
	private LinearLayout ll_login;
	private RelativeLayout rl_notlogin;
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvAddress;
	private TextView tvEdit;
	private String notLogin;
	private UserBean userBean;
	private String portraitUrl;
	private Button logout;
	/**
	 * True from the moment a download is started in checkVersion, or when the "loading" broadcast
	 * arrives, until the "loading_over" broadcast; while true, the update menu entry only shows a
	 * toast.
	 */
	private boolean isLoading;
	private MyReceive myReceive;
	private String note;
	private String serverVersion;
	private String downloadUrl;
	/**
	 * Target file for the downloaded package, set in getVersionByServer; checkVersion depends on
	 * it having been set first.
	 */
	private String path;


	/**
	 * The inflated layout goes into flContent, supplied by BasePager. The receiver is registered
	 * here so profile edits and download state reach this pager even before initData runs.
	 */
	public MineCenterPager(Activity activity) {
		super(activity);
		View view = View.inflate(mActivity, R.layout.pager_mine, null);
		mListView = (ListView) view.findViewById(R.id.lv_mine);
		portrait = (CircleImageView) view.findViewById(R.id.iv_mine_portarit1);
		llUser = (LinearLayout) view.findViewById(R.id.ll_user_info);
		ll_login = (LinearLayout) view.findViewById(R.id.ll_login);
		rl_notlogin = (RelativeLayout) view.findViewById(R.id.rl_notlogin);
		tvName = (TextView) view.findViewById(R.id.tv_name);
		tvPhone = (TextView) view.findViewById(R.id.tv_phone);
		tvAddress = (TextView) view.findViewById(R.id.tv_address);
		tvEdit = (TextView) view.findViewById(R.id.tv_edit);
		logout = (Button) view.findViewById(R.id.logout);
		tvEdit.setOnClickListener(this);
		logout.setOnClickListener(this);
		rl_notlogin.setOnClickListener(this);
		flContent.addView(view);
		myReceive = new MyReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.edit_user_info");
		filter.addAction("android.intent.action.loading_over");
		filter.addAction("android.intent.action.loading");
		mActivity.registerReceiver(myReceive, filter);
	}

	/**
	 * Refreshes the header from stored preferences; runs from initData and again on every
	 * "edit_user_info" broadcast.
	 */
	private void initMyView() {
		
		// The flag defaults to "true", so a missing value is treated as logged out: the login
		// prompt is shown and the profile block and logout button are hidden.
		if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("true")) {
			rl_notlogin.setVisibility(View.VISIBLE);
			ll_login.setVisibility(View.GONE);
			logout.setVisibility(View.GONE);
		}else {
			ll_login.setVisibility(View.VISIBLE);
			rl_notlogin.setVisibility(View.GONE);
			logout.setVisibility(View.VISIBLE);
		}
		
		SharedPreferences sp = mActivity.getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE);
		notLogin = sp.getString("not_login", "false");
		portraitUrl = sp.getString("portrait", null);
		if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("true")) {
			userBean = GlobalApplication.getInstance().getUserBean();
		}
		BitmapUtils bitmapUtils = new BitmapUtils(mActivity);
		// Clearing the cache before display means the portrait is fetched again on each refresh,
		// so an edited portrait replaces the old image.
		bitmapUtils.clearCache();
		bitmapUtils.display(portrait, portraitUrl);
		String userName = sp.getString("userName", null);
		String address = sp.getString("address", null);
		String phone = sp.getString("phone", null);
		tvName.setText(userName);
		tvAddress.setText(address);
		tvPhone.setText(phone);
	}

	@Override
	public void initData() {
		tvTitle.setText("个人中心");
		initMyView();
		ArrayList<GenericBean> datas = new ArrayList<GenericBean>();
		datas.add(new GenericBean("我的消息", R.drawable.news));
		datas.add(new GenericBean("我的鲁通卡", R.drawable.lutong));
		datas.add(new GenericBean("加油管理中心", R.drawable.wode));
		datas.add(new GenericBean("我的加油卡号", R.drawable.wode2));
		datas.add(new GenericBean("车检预约单", R.drawable.cjyy));
		datas.add(new GenericBean("帮助", R.drawable.help));
		datas.add(new GenericBean("版本更新", R.drawable.update));
		datas.add(new GenericBean("关于", R.drawable.about));
		MyAdapter mAdapter = new MyAdapter(mActivity, datas, R.layout.item_index_mine);
		mListView.setAdapter(mAdapter);
		// Sizes the list to fit all its rows, since it sits inside a larger page and would
		// otherwise show only part of the menu.
		SystemUtils.setListViewHeightBasedOnChildren(mListView); //根据条目数动态计算listview高度
		mListView.setOnItemClickListener(this);
		portrait.setOnClickListener(this);
	}

	/**
	 * Binds each GenericBean's title and image into one row of item_index_mine.
	 */
	class MyAdapter extends CommonAdapter<GenericBean> {

		public MyAdapter(Context context, List<GenericBean> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, GenericBean t) {
			holder.setText(R.id.tv_item_index_mine, t.tvTitle).setImg(R.id.iv_item_index_mine, t.mImage);	
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
			case 0:
				if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("true")) {
					Not.NotLogin(mActivity);
				}	else if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("false")) {
					mActivity.startActivity(new Intent(mActivity, BaseInfomationActivity.class));
				}
				break;
			case 1:
				if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("true")) {
					Not.NotLogin(mActivity);
				}	else if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("false")) {
					mActivity.startActivity(new Intent(mActivity, MyCardActivity.class));
				}
				break;
			case 2:
				if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("true")) {
					Not.NotLogin(mActivity);
				}	else if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("false")) {
					// No stored manage account opens the binding screen first; any non-empty value
					// goes straight to the manager center.
					if (PrefUtils.getString(mActivity, "manageAccount", "").equals("")) {
						Intent intent = new Intent(mActivity, BindingAccountActivity.class);
						mActivity.startActivity(intent);
					}else {
						Intent intent = new Intent(mActivity, ManagerCenterActivity.class);
						mActivity.startActivity(intent);
					}
				}
				break;
			case 3:
				if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("true")) {
					Not.NotLogin(mActivity);
				}	else if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("false")) {
					// The reverse test of case 2: a stored station account opens JyzxActivity,
					// otherwise ZhbdActivity.
					if (!PrefUtils.getString(mActivity, "stationAccount", "").equals("")) {
						Intent intent = new Intent(mActivity, JyzxActivity.class);
						mActivity.startActivity(intent);
					}else {
							Intent intent = new Intent(mActivity, ZhbdActivity.class);
							mActivity.startActivity(intent);
					}
				}
				break;
			case 4:
				if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("true")) {
					Not.NotLogin(mActivity);
				}	else if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("false")) {
					mActivity.startActivity(new Intent(mActivity, ReservationActivity.class));
				}
				break;
			case 5:
				mActivity.startActivity(new Intent(mActivity, OpinionActivity.class));
				break;
			case 6:
				// Stops a second download from starting while LoadingService is still working.
				if (isLoading) {
					DialogUtil.showShortToast(mActivity, "正在下载最新版本...");
				}else {
					getVersionByServer();
				}
				break;
			case 7:		
				mActivity.startActivity(new Intent(mActivity, AboutActivity.class));
				break;
		}
	}

	/**
	 * Shows a progress dialog, then asks the server for the newest Android version. If the local
	 * version compares lower, it offers an update dialog; otherwise it shows a toast.
	 */
	private void getVersionByServer() {
		DialogUtil.showGetVersionDialog(mActivity);
		HttpUtils httpUtils = new HttpUtils();
		// Cache expiry 0 makes every check reach the server instead of reusing an earlier
		// response.
		httpUtils.configCurrentHttpCacheExpiry(0);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("db", "jdwl");
		map.put("uid", uid);
		map.put("method_type", "get");
		map.put("method", "app_version");
		map.put("sys", "android");
		map.put("type", "01");
		String url = GetUrl.getUrl(map,mActivity);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {			
				try {
					// Closed before parsing, so the progress dialog goes away even when a missing
					// field throws JSONException below.
					DialogUtil.closeDialog();
					JSONObject object = new JSONObject(responseInfo.result);
					int code = object.getInt("code");
					if (code == 200) {
						JSONObject dataObject = object.getJSONObject("data");
						 serverVersion = dataObject.getString("version");//获取服务器端版本
						 downloadUrl = dataObject.getString("url");
						 note = dataObject.getString("note");
						if (serverVersion != null && !serverVersion.equals("")) {
						  
						   //获取当前的版本
				        	try {
								int flag = SystemUtils.compareVersion(SystemUtils.getVersionName(mActivity), serverVersion);
								// Only -1 from compareVersion leads to the update offer; every
								// other result is reported as already up to date.
								if (flag == -1) {
									// Example: a server version "2.1" gives "<external cache
									// dir>/2.1goldenshield.apk", so each version gets its own file
									// name.
									path = mActivity.getExternalCacheDir()+"/"+serverVersion+"goldenshield.apk";
								
									// Stored in preferences before the dialog appears;
									// checkVersion hands only the activity to LoadingService.
									PrefUtils.putString(mActivity, "apk_url", downloadUrl);
									PrefUtils.putString(mActivity, "apk_path", path);
									final Dialog dialog = new Dialog(mActivity);
									LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									View view = inflater.inflate(R.layout.version_update, null, false);
									TextView version = (TextView) view.findViewById(R.id.version);
									TextView content = (TextView) view.findViewById(R.id.content);
									Button left = (Button) view.findViewById(R.id.left);
									Button right = (Button) view.findViewById(R.id.right);
									
									content.setText(Html.fromHtml(note));
									// Makes links inside the HTML release note clickable.
									content.setMovementMethod(LinkMovementMethod.getInstance());
									version.setText("版本号："+serverVersion);
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									left.setOnClickListener(new View.OnClickListener() {	
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									right.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
												dialog.dismiss();
												checkVersion(); //下载最新版本
										}
									});
									dialog.setContentView(view);
									// Not cancelable, so the dialog closes only through its two
									// buttons.
									dialog.setCancelable(false);
									Window dialogWindow = dialog.getWindow();
									dialogWindow.setGravity(Gravity.CENTER);
									WindowManager.LayoutParams lp = dialogWindow.getAttributes();
									// Integer division happens first: a 1080-pixel-wide display
									// gives 1080/10*9 = 972, and 1085 also gives 972.
									lp.width = ((WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE))
											.getDefaultDisplay().getWidth() / 10 * 9;
									dialogWindow.setAttributes(lp);
									dialog.show();
								}else {
									DialogUtil.showShortToast(mActivity, "已经是最新版本");
								}
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						}else {
							DialogUtil.showShortToast(mActivity, "已经是最新版本");
						}
					}else {
						DialogUtil.showShortToast(mActivity, "暂无最新版本信息");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtil.closeDialog();
				DialogUtil.showShortToast(mActivity, "连接服务器失败");
				
			}
		});

	}
	/**
	 * Deletes any file already at path so the download starts fresh. It sets isLoading before
	 * starting the service so a quick second tap is refused.
	 */
	private void checkVersion() {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		DialogUtil.showShortToast(mActivity, "开始下载...");
		isLoading = true; 
		LoadingService.startDownload(mActivity);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout:
			// The confirm action sits on the left button; only it calls logout, and the right
			// button just closes the dialog.
			new UniversalDialog.Builder(mActivity).setLeftButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					logout();
				}
			}).setRightButton("取消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setContent("确定退出当前账号?")
			.setTitle("温馨提示").create().show();
			break;
		case R.id.rl_notlogin:
			mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
			break;
		case R.id.tv_edit:
			// Unlike onItemClick, any value other than "true" counts as logged in here.
			if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("true")) {
				Not.NotLogin(mActivity);
			}	else {
				mActivity.startActivity(new Intent(mActivity, UserInfoActivity.class));
			}
			break;
		}
		
	}

	/**
	 * 弹出popWindow控件
	 */
	private void showCameraPopwindow() {
		// Bottom-anchored sheet offering camera, gallery or cancel; the chosen picker returns to
		// the activity with request code 1 (camera) or 2 (gallery).
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.item_popupwindows,
				null);
		final PopupWindow popup = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Focus lets the popup receive the back key and outside touches so it can be dismissed.
		popup.setFocusable(true);// 获取焦点
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popup.setBackgroundDrawable(dw);// 设置背景
		
		popup.setAnimationStyle(R.style.mypopwindow_anim_style);// 设置动画
		
		// Anchored on the portrait view, shown at the bottom of its window, full width.
		popup.showAtLocation(portrait, Gravity.BOTTOM, 0, 0);// 显示pop

		Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		//转到拍照页面
		btnCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				mActivity.startActivityForResult(captureIntent, 1);
				popup.dismiss();
			}
		});
		//转到相册页面
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent photoIntent = new Intent();
				photoIntent.setType("image/*");
				photoIntent.setAction(Intent.ACTION_GET_CONTENT);
				mActivity.startActivityForResult(photoIntent, 2);
				popup.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				System.out.println("popWindow消失");
			}
		});
	}

	private void logout() { // 通知服务器退出，清除本地登录信息并跳转到登录页面
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("db", "jdwl");
		map.put("method", "app_logout");
		map.put("method_type", "get");
		map.put("uid", uid);
		String url = GetUrl.getUrl(map, mActivity);
		HttpUtils httpUtils = new HttpUtils();
		// The server response is not awaited. The local cleanup below runs right away, whether or
		// not the request succeeds.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					object.getInt("code");
				} catch (JSONException e) {

				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
		SharedPreferences sp = mActivity.getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removes all stored profile data in Constants.SHILED, including name, phone, address and
		// portrait URL.
		editor.clear().commit();
		// Blanking these accounts routes menu entries 2 and 3 back to the binding screens for the
		// next user.
		PrefUtils.putString(mActivity, "stationAccount", "");
		PrefUtils.putString(mActivity, "manageAccount", "");
		PrefUtils.putString(mActivity, "appoint_id", "");
		mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
	}

	/**
	 * Reacts to the three actions registered in the constructor: it reloads the header after a
	 * profile edit and tracks download state for the update entry.
	 */
	public class MyReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.edit_user_info".equals(action)) {
				initMyView();
			}else if ("android.intent.action.loading_over".equals(action)) {
				isLoading = false;
			}else if ("android.intent.action.loading".equals(action)) {
				isLoading = true;
			}
		}
		
	}

}
