/*
 * Base screen for the app's activities: it tints a translucent status bar, inflates the subclass
 * layout, wires a back button, loads the stored uid and token, and prepares a speech synthesizer
 * and an HTTP client. A broadcast receiver watches for finished-order messages and, while the
 * screen is visible, speaks a prompt and shows a confirmation dialog. Confirming sends a GET
 * request that settles the order, and a failed reply opens a retry dialog. The fields
 * orderContent, name, isShowing and visible are shared by the receiver, the dialogs and the
 * lifecycle callbacks, and together decide whether a message shows a dialog.
 */
package com.jd.goldenshield.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.jd.goldenshield.R;
import com.jd.goldenshield.application.MApplication;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.service.MyService;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.MyActivityManager;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.utils.UserInfoPrefUtils;
import com.jd.goldenshield.view.OverDialog;
import com.jd.goldenshield.view.UniversalDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the layout through getLayoutResId and react to clicks by overriding
 * baseOnClick or onClick; every layout must hold a view with id btn_menu, because onCreate
 * attaches the listener to it without a null check.
 */
public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {

	protected SystemBarTintManager tintManager;
	private WeakReference<Activity> context;
	private ImageView btn_menu;
	private MApplication mApplication;
	public String uid, token;
	OverDialog.Builder builder;
	OverDialog dialog;
	/**
	 * True from the moment an order dialog is shown until the settle request finishes or fails;
	 * the receiver uses it to choose between opening a first dialog and refreshing one already up.
	 */
	private boolean isShowing;
	MyReceive myReceive;
	private HttpUtils httpUtils;
	private String name;
	private SpeechSynthesizer mSpeechSynthesizer;

	/**
	 * Content of the last order received; null means no order is pending, and a broadcast with the
	 * same content as this one is ignored.
	 */
	private String orderContent;
	/**
	 * True between onStart and onStop, so order dialogs open only while this screen is in the
	 * foreground.
	 */
	private boolean visible;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:

			finish();
			break;

		default:
			break;
		}
		baseOnClick(v);
	}

	protected void baseOnClick(View v) {

	}

	/**
	 * Configures the shared synthesizer with the credentials from Constants, speaker 0 and a
	 * network-favouring mix mode, then starts it online; showPop calls speak on it, so this must
	 * run in onCreate before any broadcast can arrive.
	 */
	private void initTts() {
		// 初始化单例
		mSpeechSynthesizer = SpeechSynthesizer.getInstance();
		// 设置 App ID (必需参数)
		mSpeechSynthesizer.setAppId(Constants.AppId);
		// 设置密钥
		mSpeechSynthesizer.setApiKey(Constants.AppKey, Constants.AppSecret);
		// 设置上下文 (必需参数)
		mSpeechSynthesizer.setContext(this);
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");

		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE,
				SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);
		// 初始化引擎，纯在线模式
		mSpeechSynthesizer.initTts(TtsMode.ONLINE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
		// bar and just get the tint.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.theme);
		setContentView(getLayoutResId());
		// The status bar is translucent: the layout keeps below it.
		((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(true);
		btn_menu = (ImageView) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(this);
		mApplication = (MApplication) getApplicationContext();
		// Only a weak reference goes into the application's task list, so that list does not keep
		// a finished activity reachable.
		context = new WeakReference<Activity>(this);
		mApplication.pushTask(context);
		httpUtils = new HttpUtils();
		// An expiry of zero stops the client from answering a repeated GET URL from its cache, so
		// each settle request reaches the server.
		httpUtils.configCurrentHttpCacheExpiry(0);
		initTts();
		// 接收广播
		myReceive = new MyReceive();
		IntentFilter filter = new IntentFilter();
		// Registered for the life of the activity and removed in onDestroy; onReceive still checks
		// the action against Constants.ORDER_OK_ACTION before acting.
		filter.addAction("android.intent.action.order_ok");
		registerReceiver(myReceive, filter);
		getUid();
	}

	protected abstract int getLayoutResId();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceive);
	}

	@Override
	protected void onStop() {
		this.visible = false;
		super.onStop();
	}

	@Override
	protected void onStart() {
		// Clearing the pending order makes the next broadcast count as new, so an order that
		// arrived while the screen was stopped, and showed nothing, is offered again on return.
		orderContent = null;
		this.visible = true;
		super.onStart();
		// A missing not_login entry reads as "true", so polling starts only once a stored value
		// other than "true" exists.
		boolean notLogin = UserInfoPrefUtils.getString(this,
				"not_login", "true").equals("true");
		if (!notLogin) {
			MyService.startOrderPolling(this);
		}
	}

	private void getUid() {
		SharedPreferences sp = getSharedPreferences("shield_user",
				MODE_PRIVATE);
		uid = sp.getString("uid", "0");
		token = sp.getString("token", "0");
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	protected void onResume() {
		super.onResume();
		onPostOnCreate();
	}

	public final void onPostOnCreate() {
	}

	/**
	 * Type 0 speaks and shows the dialog at once; any other type first shows a non-cancellable
	 * progress dialog and builds the dialog one second later. Both confirm by clearing
	 * orderContent and calling affirmOrder, and their cancel button dials Constants.mobile from
	 * whichever activity MyActivityManager reports as current.
	 */
	private void showPop(final String content, int type) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Set before the dialog exists, so a broadcast arriving during the one-second delay
		// already sees a dialog as showing.
		isShowing = true;

		if (type == 0) {
			mSpeechSynthesizer.speak("订单完成，请及时确认订单");
			builder = new OverDialog.Builder(BaseActivity.this);

			builder.setPositiveButton("确认无误",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							orderContent = null;
							affirmOrder();
						}
					});
			builder.setCancelButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(
							"android.intent.action.DIAL", Uri.parse("tel:"
									+ Constants.mobile));
					MyActivityManager.getInstance().getCurrentActivity()
							.startActivity(intent);
				}
			});
			builder.setContent("    " + content);
			dialog = builder.create();
			dialog.show();
		} else {

			DialogUtil.showNotCancelProgressDialog(BaseActivity.this,
					"正在查询订单信息");
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					DialogUtil.closeDialog();
					mSpeechSynthesizer.speak("订单信息已变更，请确认订单");
					builder = new OverDialog.Builder(BaseActivity.this);
					builder.setPositiveButton("确认无误",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									orderContent = null;
									affirmOrder();
								}
							});
					builder.setCancelButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + Constants.mobile));
							MyActivityManager.getInstance().getCurrentActivity().startActivity(intent);
						}
					});
					builder.setContent("    " + content);
					dialog = builder.create();
					dialog.show();
				}
			}, 1000);

		}
	}

	/**
	 * Sends a GET built by GetUrl with the uid, the station account (empty if unset) and the name
	 * from the last broadcast, behind a progress dialog. Every outcome resets isShowing; code 200
	 * clears the stored appointment ids and broadcasts Constants.CLOSE_STATION_CODE_AC, any other
	 * code shows the server's data text in a retry dialog.
	 */
	private void affirmOrder() {
		DialogUtil.showNotCancelProgressDialog(BaseActivity.this, "支付中...");
		HashMap<String, String> map = new HashMap<>();
		map.put("db", "jdwl");
		map.put("method_type", "get");
		map.put("uid", uid);
		map.put("method", "app_make_order_done");
		map.put("account",
				PrefUtils.getString(this, "stationAccount", ""));
		map.put("name", name);

		String url = GetUrl.getUrl(map, this);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				isShowing = false;
				DialogUtil.closeDialog();
			}

			@Override
			public void onSuccess(final ResponseInfo<String> arg0) {
				try {
					final JSONObject object = new JSONObject(arg0.result);
					final int code = object.getInt("code");
					// The reply is handled one second later, and the progress dialog stays up
					// through that second.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							isShowing = false;
							if (code == 200) {
								// 支付状态成功
								PrefUtils.putString(BaseActivity.this, "no_pay_appoint_id", "");
								PrefUtils.putString(BaseActivity.this, "appoint_id", "");
								DialogUtil.showShortToast(BaseActivity.this, "支付成功");
								Intent intent = new Intent();
								DialogUtil.closeDialog();
								intent.setAction(Constants.CLOSE_STATION_CODE_AC);
								sendBroadcast(intent);
							} else {
								try {
									// The progress dialog is left open here for showPayResult's
									// cancel button to close; a missing data field falls back to a
									// failure toast.
									showPayResult(object.getString("data"));
								} catch (JSONException e) {
									e.printStackTrace();
									DialogUtil.closeDialog();
									DialogUtil.showShortToast(BaseActivity.this, "支付失败");
								}
							}
						}
					}, 1000);
				} catch (JSONException e) {
					e.printStackTrace();
					isShowing = false;
					DialogUtil.closeDialog();
				}
			}
		});
	}

	// 订单支付请求结果
	private void showPayResult(String data) {

		// Built on the current activity rather than this one, since the reply may arrive after the
		// user moved on; retry calls affirmOrder again, which opens a fresh progress dialog.
		new UniversalDialog.Builder(MyActivityManager.getInstance().getCurrentActivity())
				.setRightButton("重新支付",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								affirmOrder();
							}
						})
				// 左按钮响应事件
				.setLeftButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogUtil.closeDialog();
						dialog.dismiss();
					}
				}).setContent("支付失败，" + data).setTitle("支付结果").create()
							.show();
	}

	/**
	 * Example: with no pending order, content A while visible and idle shows a type 0 dialog; a
	 * second A is ignored; content B while that dialog is up replaces the content and refreshes it
	 * as type 1; B arriving while no dialog is showing is only stored.
	 */
	public class MyReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constants.ORDER_OK_ACTION.equals(action)) {
				if (orderContent == null) {
					orderContent = intent.getStringExtra("content");
					name = intent.getStringExtra("name");
					if (!isShowing) {
						if (visible)
							showPop(orderContent, 0);
					}
				} else {
					if (!orderContent.equals(intent.getStringExtra("content"))) {
						orderContent = intent.getStringExtra("content");
						name = intent.getStringExtra("name");
						if (isShowing) {
							if (visible)
								showPop(orderContent, 1);
						}
					}
				}
			}
		}
	}
}
