/*
 * Polls the server for the state of a pending refuel order and announces a finished one.
 * startOrderPolling starts the service. onCreate takes the session user from the application
 * object and prepares the HTTP client and a speech synthesizer, and onHandleIntent starts the
 * first poll and then blocks on a latch with a count of one. Each reply either schedules the next
 * poll on a Handler or counts the latch down, which releases the worker thread. affirmOrder and
 * showPayResult form a confirm-and-retry exchange shown on the current activity.
 */
package com.jd.goldenshield.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.jd.goldenshield.MainActivity;
import com.jd.goldenshield.R;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.bean.UserBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.MyActivityManager;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.view.UniversalDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends IntentService {
    public static final String TAG = "MyBindService";

    public MyService(String name) {
        super(name);
    }

    public MyService() {
        super("MyService");
    }
    String AppId ="YOUR_APP_ID";

    String AppKey ="YOUR_API_KEY";

    String AppSecret ="YOUR_SECRET_KEY" ;
    SpeechSynthesizer mSpeechSynthesizer;
    private String content;
    private String name;
    public static void startOrderPolling(Context context) {
        Intent intent = new Intent(context, MyService.class);
        context.startService(intent);
    }

    private UserBean userBean;
    private HttpUtils httpUtils;
    /**
     * Created anew for each intent; only the ending branches of initData count it down.
     */
    private CountDownLatch polling;
    @Override
    public void onCreate() {
        super.onCreate();
        // Read once per service instance; with no user the poll sends uid 0 and affirmOrder sends
        // an empty uid.
        userBean= GlobalApplication.getInstance().getUserBean();
        httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setAppId(AppId);//初始化百度语音
        mSpeechSynthesizer.setApiKey(AppKey, AppSecret);//百度语音
        mSpeechSynthesizer.setContext(this);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        mSpeechSynthesizer.initTts(TtsMode.MIX);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        polling = new CountDownLatch(1);
        initData();
        try {
            // The answers and the next polls run on the main thread; the service stays until the poll ends.
            polling.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
}
    /**
     * One poll for the order whose id is stored under no_pay_appoint_id. On 200 it clears
     * appoint_id, builds the message, broadcasts it and polls again after 4 s. A data value equal
     * to the not-yet-created text, or a network failure, retries after 3 s. Any other reply clears
     * both ids and releases the latch, and a JSON error releases the latch without clearing them.
     */
    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method_type", "get");// http请求为get请求
        map.put("uid", userBean == null ? "0" : userBean.getUid());
        map.put("method", "app_get_state_by_appoint_id");
        map.put("appoint_id", PrefUtils.getString(MyService.this, "no_pay_appoint_id", ""));
        String url = GetUrl.getUrl(map, MyService.this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200) {
                        PrefUtils.putString(MyService.this, "appoint_id", "");
                        JSONObject jo = object.getJSONObject("data");
                        name=jo.getString("name");
                        // The text carries HTML markup: a span of non-breaking spaces indents it
                        // and the amount sits in a red font tag. With qty 30.0 and money 210.5 it
                        // reads "加油量：30.0L，合计金额：<font color='red'>210.5</font> 元".
                        content="<span>&nbsp;&nbsp;&nbsp;&nbsp;</span>您的加油订单【" + jo.getString("name") + "】已完成。加油型号：" + jo.getString("oil_model") + jo.getString("oil_categ") + "，加油量：" + jo.getDouble("qty") + "L，合计金额：<font color='red'>" + jo.getDouble("money") + "</font> 元，请确认加油金额无误，点击【确认无误】完成本次加油。";
                        sendBroad(content,name);
                        // new Handler() binds to the thread running this callback, so the next
                        // poll runs there and not on the blocked worker thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                    initData();
                            }
                        },4000);
                    } else if (object.getString("data").equals("订单未生成")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                            }
                        }, 3000);
                    }else{
                        PrefUtils.putString(MyService.this, "appoint_id", "");
                        PrefUtils.putString(MyService.this, "no_pay_appoint_id", "");
                        // This is the normal exit: releasing the latch lets onHandleIntent return.
                        polling.countDown();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    polling.countDown();
                }

            }

            @Override
            public void onFailure(HttpException e, String msg) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 3000);
            }
        });
    }

    private void sendBroad(String content, String name) {
        Intent intent=new Intent();
        intent.putExtra("content",content);
        intent.putExtra("name",name);
        intent.setAction(Constants.ORDER_OK_ACTION);
        sendBroadcast(intent);
    }

    /**
     * Returns true when the app process is neither FOREGROUND (100) nor VISIBLE (200), or when the
     * keyguard restricts input; for example PERCEPTIBLE (130) counts as background. Returns false
     * when no running process matches the package name.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager)context
                .getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
                /*
                BACKGROUND=400 EMPTY=500 FOREGROUND=100
                GONE=1000 PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
                 */
                boolean isBackgroundApp = (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
                boolean isLockedState = keyguardManager.inKeyguardRestrictedInputMode();
                if (isBackgroundApp || isLockedState) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
    /**
     * Posts under id 0, so each new notification replaces the last one. FLAG_UPDATE_CURRENT
     * refreshes the extras of a matching PendingIntent, so a tap opens MainActivity with the
     * latest name and content. The PendingIntent is built from the static MainActivity.context, so
     * that field must already be set.
     */
    private void createNotification() {

        NotificationManager nm= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(R.drawable.ic_launcher);// 小图标
        // 设置点击跳转
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("name",name);
        i.putExtra("content",content);
        PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle("订单确认")
                .setContentText(content)
                .setContentIntent(pendingIntent)// 设置点击跳转
                .setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.ic_launcher);
        nm.notify(0, builder.build());
    }
    /**
     * Confirms the order named by the last finished poll and sends the station account saved in
     * preferences. appoint_id is cleared whatever the code is. After 1 s a 200 shows a toast and
     * any other code opens showPayResult, and then the progress dialog closes.
     */
    private void affirmOrder() {
        DialogUtil.showNotCancelProgressDialog(MyActivityManager.getInstance().getCurrentActivity(), "努力加载中...");
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method_type", "get");// http请求为get请求
        map.put("uid", userBean==null?"":userBean.getUid());
        map.put("method", "app_make_order_done");
        map.put("account", PrefUtils.getString(MyService.this,"stationAccount",""));
        map.put("name", name);
        String url = GetUrl.getUrl(map, MyService.this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    final int code = object.getInt("code");
                    PrefUtils.putString(MyService.this,"appoint_id","");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                           if(code==200){
                               DialogUtil.showShortToast(MyService.this,"支付完成");
                           }else{
                               showPayResult();
                           }

                            DialogUtil.closeDialog();
                        }
                    },1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException e, String msg) {

            }
        });
    }
    /**
     * Confirm dismisses the dialog and calls affirmOrder again, so the exchange repeats until a
     * 200 reply or until the user cancels.
     */
    private void showPayResult(){
        UniversalDialog dialog = new UniversalDialog.Builder(MyActivityManager.getInstance().getCurrentActivity()).setRightButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                affirmOrder();
            }
        }).setLeftButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setContent("支付失败，点击确认完成当前支付").setTitle("支付结果").create();
        dialog.show();
    }
}
