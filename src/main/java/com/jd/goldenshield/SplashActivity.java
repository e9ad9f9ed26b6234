/*
 * Shows a splash screen that fades and scales in the root layout while it loads the user state in
 * the background. onCreate reads the "not_login" flag from preferences. When it is "true",
 * getNetInfo asks for guest data and progressData stores it. Otherwise a UserBean is rebuilt from
 * stored values, set on GlobalApplication, and two initAuth requests are sent whose callbacks
 * update the fields uid, stationAccount and manageAccount, the preferences and that shared bean.
 * When the animation ends, jumpToNextPage opens the guide, main or login screen and finishes this
 * activity; nothing waits for the network replies, which may arrive before or after that jump.
 */
package com.jd.goldenshield;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.bean.UserBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.service.MyService;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetAutoType;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.view.LoadingView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名: SplashActivity
 * @包名: com.jd.goldenshield
 * @描述: 欢迎界面
 */
public class SplashActivity extends Activity {

    /**
     * Set in onCreate before initAnim runs, because initAnim starts the animation on it.
     */
    RelativeLayout rlRoot;
    /**
     * Set only in the stored-user branch of onCreate and read by initAuth and getNotUsedCode; in
     * the guest branch it stays null, and getNotUsedCode then sends "0".
     */
    private String uid;
    /**
     * Seeded from preferences in onCreate, overwritten by the type 0 initAuth callback when an
     * entry with app true is found, then copied into the shared UserBean.
     */
    private String stationAccount = "";
    /**
     * Seeded from preferences in onCreate and overwritten by the type 1 initAuth callback when an
     * entry with backstage true is found.
     */
    private String manageAccount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        // 读取sp中是否存在用户信息，若存在，拿到uid自动登陆，若不存在，用未登陆接口返回信息
        SharedPreferences sp = getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE);
        // A missing key defaults to "true", so a first launch takes the guest path; progressData
        // later stores the server's boolean as "true" or "false".
        String not_login = sp.getString("not_login", "true");
        // 判断当前登陆还是未登陆
        if (not_login.equals("true")) {
            // 未登陆接口获取相关信息
            getNetInfo();
        } else {
            // 直接获取已存绑定信息
            String userName = sp.getString("userName", "");
            // Kept in the field rather than a local, so initAuth can send it.
            uid = sp.getString("uid", "");
            String address = sp.getString("address", "");
            String phone = sp.getString("phone", "");
            String password = sp.getString("password", "");
            String portrait = sp.getString("portrait", "");
            String token = sp.getString("token", "");
            UserBean userBean = new UserBean(address, userName, phone,
                    uid, password, portrait);
            userBean.setToken(token);
            // 将账号也放入到userBean中
            stationAccount = PrefUtils.getString(this, "stationAccount", "");
            userBean.setDriverAccount(stationAccount);
            manageAccount = PrefUtils.getString(this, "manageAccount", "");
            userBean.setManageAccount(manageAccount);
            GlobalApplication.getInstance().setUserBean(userBean);
            // Two independent asynchronous requests, type 0 for the driver account and type 1 for
            // the management account; their replies may come back in either order, and each one
            // only writes its own field.
            initAuth(0);
            initAuth(1);
        }
        //  初始化动画： 渐现 + 缩放
        initAnim();
    }

    /**
     * Counts lines by calling readLine until it returns null, so an empty file gives 0; on an
     * IOException it prints the trace and returns the lines counted so far, which is 0 if the file
     * could not be opened.
     */
    private int getTotalLines(String filName) {
        int count = 0;
        BufferedReader br;
        try {
            br = new BufferedReader(new FileReader(filName));
            String strLine = br.readLine();
            while (strLine != null) {
                count++;
                strLine = br.readLine();
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return count;

    }


    /**
     * Asks the server for a pending appointment of the stored driver account and saves its id;
     * initAuth calls it when the binding entry reports appoint_id "0".
     */
    private void getNotUsedCode() {
        // 查询当前账号是否存在未支付订单
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method", "app_get_not_used_appoint");
        map.put("method_type", "get");
        map.put("uid", uid == null ? "0" : uid);
        String stationAccount = PrefUtils.getString(this, "stationAccount", "");
        map.put("account", stationAccount);
        String url = GetUrl.getUrl(map, this);
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result.toString();
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 200) {
                        JSONObject jo = object.getJSONObject("data");
                        // An empty id clears only "appoint_id"; "no_pay_appoint_id" keeps whatever
                        // value it had before.
                        if (jo.getString("id").equals("")) {
                            // 如果id为空，则说明未存在未支付订单
                            PrefUtils.putString(SplashActivity.this, "appoint_id", "");
                        } else {
                            PrefUtils.putString(SplashActivity.this, "appoint_id", jo.getString("id"));
                            PrefUtils.putString(SplashActivity.this, "no_pay_appoint_id", jo.getString("id"));
                        }

                    } else {
                        // Any code other than 200 is treated as no pending appointment.
                        PrefUtils.putString(SplashActivity.this, "appoint_id", "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure only a toast is shown, and the stored appointment ids are left
                // unchanged.
                DialogUtil.showShortToast(SplashActivity.this, "连接服务器失败");
            }
        });
    }

    /**
     * 请求未登陆时的数据
     */
    private void getNetInfo() {
        // Guest request, sent without a uid; the reply body goes to progressData, and a failure
        // only shows a toast.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("db", "jdwl");
        map.put("method", "app_not_login");
        map.put("method_type", "get");


        String url = GetUrl.getUrl(map, this);

        HttpUtils http = new HttpUtils();
        // 使用xutils发送网络请求
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {
                Toast.makeText(SplashActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                progressData(result);
            }
        });
    }

    /**
     * 解析未登陆下的数据
     *
     * @param result
     */
    protected void progressData(String result) {
        // On code 200 it saves the guest profile to preferences, then publishes a UserBean with an
        // empty password. A missing or mistyped key makes getInt or getString throw a
        // JSONException, which is caught, so nothing is saved.
        JSONObject obj;
        try {
            obj = new JSONObject(result);
            int code = obj.getInt("code");

            if (code == 200) {
                // The uid arrives as a number and is stored as text, e.g. 57 becomes "57".
                String uid = obj.getInt("uid") + "";
                String portrait = obj.getString("user_portrait");
                String phone = obj.getString("phone");
                String address = obj.getString("address");
                // For example, false is stored as "false", so the next launch takes the
                // stored-user branch of onCreate.
                String not_login = obj.getBoolean("not_login") + "";
                String userName = obj.getString("user_name");
                SharedPreferences sp = getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("uid", uid);
                editor.putString("portrait", portrait);
                editor.putString("phone", phone);
                editor.putString("address", address);
                editor.putString("userName", userName);
                editor.putString("not_login", not_login);
                // commit writes the values synchronously, before the bean is published.
                editor.commit();
                UserBean userBean = new UserBean(address, userName, phone,
                        uid, "", portrait);
                GlobalApplication.getInstance().setUserBean(userBean);

            } else if (code == 400) {
                // Code 400 only closes the loading dialog and shows no message.
                LoadingView.dismisDialog();

            } else {

                Toast.makeText(SplashActivity.this, "网络不通", Toast.LENGTH_SHORT).show();
                LoadingView.dismisDialog();
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    /**
     * 初始化动画
     */
    private void initAnim() {
         /*
		  * 第一个参数：表示是否共享动画插补器
		  */
        AnimationSet set = new AnimationSet(false);
         /*
		  * 参数说明 参数一：x方向上动画开始的缩放系数 参数二：动画结束的缩放系数 X方向上缩放 参数三，四： 缩放中心点x坐标的类型
		  * 参数五：缩放中心点x坐标数值 参数六，七：缩放中心点y坐标的类型 参数八：缩放中心点y坐标数值
		  */
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);// 中心点就是自己的中心点，从自身的中心点进行缩放
        // The scale lasts 1000 ms and the alpha 2000 ms; the set ends with its longest child, so
        // the jump happens after about 2 seconds.
        scale.setDuration(1000);
        // 保持动画执行后的状态
        scale.setFillAfter(true);

		/*
		 * 参数说明 参数一：起始点透明度 参数二：结束时透明度 范围 [0~1]
		 */

        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(2000);

        alpha.setFillAfter(true);
        // The set was built with shareInterpolator false, so each child keeps its own interpolator
        // and duration.
        set.addAnimation(scale);
        set.addAnimation(alpha);
        // 动画结束后跳转
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The only place the splash screen leaves for another screen.
                jumpToNextPage();
            }
        });
        rlRoot.startAnimation(set);
    }

    private void jumpToNextPage() {
        // The flag defaults to false, so a first launch always goes to GuideActivity.
        boolean isGuideShow = PrefUtils.getBoolean(this, "is_guide_show", false);
        Intent intent = new Intent();

        if (!isGuideShow) {
            // 引导界面
            intent.setClass(this, GuideActivity.class);
        } else if (isNetworkAvailable(this) == true) {
            // A uid of "0" (the default) or an empty password skips the map-type request; both
            // cases open MainActivity.
            SharedPreferences sp = getSharedPreferences("shield_user", Context.MODE_PRIVATE);
            String uid = sp.getString("uid", "0");
            String password = sp.getString("password", "");
            if (uid.equals("0") || password.equals("")) {
                intent.setClass(this, MainActivity.class);
            } else {
                // 主页面
                intent.setClass(this, MainActivity.class);

                // 获取自定义的地图类型
                GetAutoType.getAutoTypeUrl(this, uid);

            }
        } else {
            // 如果用户没有连接网络时，直接进行登录
            intent.setClass(this, LoginActivity.class);
        }
        startActivity(intent);
        // finish removes the splash from the back stack, so pressing Back on the next screen does
        // not return here.
        finish();
    }

    /**
     * 方法描述：判断网络是否有效
     *
     * @param activity
     * @return
     */
    public static boolean isNetworkAvailable(Activity activity) {
        // Returns true at the first NetworkInfo whose state is CONNECTED. It returns false when
        // the manager is null, when the array is null or empty, or when no entry is connected.
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    // Each entry is printed to standard output while scanning, only up to the
                    // first connected one.
                    System.out.println(i + "===状态===" + info[i].getState());// 状态
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    // 判断当前网络状态是否为连接状态
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * 向服务器请求绑定信息
     *
     * @param type
     */
    private void initAuth(final int type) {

        // Sends the stored uid with a type of 0 or 1. Type 0 takes the first entry whose app flag
        // is true as the driver account, and type 1 takes the first entry whose backstage flag is
        // true as the management account. The first match is saved and the loop stops, after which
        // both fields are copied into the shared UserBean.
        HashMap<String, String> map = new HashMap<>();
        map.put("method_type", "get");
        map.put("uid", uid);
        map.put("method", "app_account_binding");
        map.put("type", type + "");

        String url = GetUrl.getUrl(map, this);
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 200) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            String login = jo.getString("login");
                            String appoint = jo.getString("appoint_id");
                            String isCompany = jo.getString("is_company");
                            boolean app = jo.getBoolean("app");
                            boolean backstage = jo.getBoolean("backstage");
                            if (type == 0) {
                                if (app) {
                                    // 获取到司机账号，保存
                                    PrefUtils.putString(SplashActivity.this, "stationAccount", login);
                                    // "0" means the binding knows of no pending order, so the
                                    // server is asked separately; otherwise that id is saved under
                                    // both keys and order polling starts.
                                    if (appoint.equals("0")) {
                                        // 如果该账户当前未存在未支付订单，则向服务器请求是否存在未支付订单
                                        getNotUsedCode();
                                    } else {

                                        // In this branch appoint is not "0", so the id is saved as
                                        // it is.
                                        PrefUtils.putString(SplashActivity.this, "appoint_id", appoint.equals("0") ? "" : appoint);
                                        PrefUtils.putString(SplashActivity.this, "no_pay_appoint_id", appoint.equals("0") ? "" : appoint);
                                        MyService.startOrderPolling(SplashActivity.this);
                                    }

                                    stationAccount = login;
                                    break;
                                }
                            } else {
                                if (backstage) {
                                    // 获取到公司账号，保存
                                    PrefUtils.putString(SplashActivity.this, "manageAccount", login);
                                    // 判断是公司还是4s店
                                    PrefUtils.putBoolean(SplashActivity.this, "isCompany", isCompany.equals("01"));
                                    manageAccount = login;
                                    break;
                                }
                            }
                        }
                        // Also runs when no entry matched; the fields then keep the values read in
                        // onCreate, so the bean's accounts stay as they were.
                        UserBean userBean = GlobalApplication.getInstance().getUserBean();
                        if (userBean != null) {
                            userBean.setDriverAccount(stationAccount);
                            userBean.setManageAccount(manageAccount);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

}
