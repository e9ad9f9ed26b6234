/*
 * Shows the bound management-center account and its balance, and lets the user recharge, add cars
 * or accounts, or unbind the account. initData fetches the detail for the account saved under
 * "manageAccount", fills the account and money views and stores an "isCompany" flag. The charge
 * click reads that flag to choose between opening PersonRechargeActivity and showing a dialog that
 * opens a browser. initData runs again when the recharge screen returns result code 1 or when the
 * "code_pay_over" broadcast arrives. unBinding clears the saved account on success and closes the
 * screen.
 */
package com.jd.goldenshield.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.view.UniversalDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerCenterActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout manage_center, manage_charge, logout, addCar, addAccount;
    private ImageView btn_menu;

    /**
     * Shared by initData and unBinding. Cache expiry is zeroed here and again in initData, so
     * repeated detail requests reach the server instead of a cached reply.
     */
    HttpUtils http;
    private TextView acc, money, name;
    private String account;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as this
     * screen.
     */
    private MyReceive myReceive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        manage_center = (RelativeLayout) findViewById(R.id.manage_center);
        manage_charge = (RelativeLayout) findViewById(R.id.charge);
        // Empty when no account has been bound; the value is sent as is in both requests.
        account = PrefUtils.getString(this, "manageAccount", "");
        logout = (RelativeLayout) findViewById(R.id.logout);
        addCar = (RelativeLayout) findViewById(R.id.add_car);
        addAccount = (RelativeLayout) findViewById(R.id.add_account);
        acc = (TextView) findViewById(R.id.acc);
        money = (TextView) findViewById(R.id.money);
        name = (TextView) findViewById(R.id.name);
        btn_menu = (ImageView) findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(this);
        manage_center.setOnClickListener(this);
        manage_charge.setOnClickListener(this);
        logout.setOnClickListener(this);
        addCar.setOnClickListener(this);
        addAccount.setOnClickListener(this);

        // Listens for the payment-finished action so the balance refreshes after a code payment
        // made elsewhere in the app.
        myReceive = new MyReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.code_pay_over");
        registerReceiver(myReceive, filter);

        // Must come after the views and the http field are set, because its callback writes into
        // acc and money.
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_out_station_person;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceive);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                finish();
                break;
            case R.id.manage_center:
                new UniversalDialog.Builder(this).setRightButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setContent("请打开浏览器登陆客户端操作管理中心").setTitle("温馨提示").create().show();
                break;
            case R.id.charge:
                // isCompany is written by initData from the detail type ("01" gives true), so
                // before the first successful load it reads false and the browser dialog is shown.
                if (PrefUtils.getBoolean(this, "isCompany", false)) {
                    Intent intent = new Intent(this, PersonRechargeActivity.class);
                    // Request code 0 pairs with onActivityResult, which reloads the detail only
                    // when this screen ends with result code 1.
                    startActivityForResult(intent, 0);
                } else {
                    new UniversalDialog.Builder(this).setRightButton("去登陆", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens Constants.managerUrl in whichever app handles ACTION_VIEW for
                            // that address.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(Constants.managerUrl);
                            intent.setData(content_url);
                            startActivity(intent);
                            dialogInterface.dismiss();
                        }
                    }).setLeftButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setContent("企业账户请通过电脑浏览器登陆加油管理中心进行充值。").setTitle("温馨提示").create().show();
                }

                break;
            case R.id.add_car:
                Intent intent = new Intent(this, AddCars2Activity.class);
                startActivity(intent);
                break;
            case R.id.add_account:
                Intent intent1 = new Intent(this, AddAccounts2Activity.class);
                startActivity(intent1);
                break;
            case R.id.logout:
                logout();
                break;
        }
    }

    //退出
    private void logout() {
        // Confirm sits on the left button and cancel on the right. Only confirm reaches unBinding,
        // and the dialog is dismissed as soon as the request starts, not when it completes.
        new UniversalDialog.Builder(this).setRightButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setLeftButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                unBinding();
                dialogInterface.dismiss();
            }
        }).setContent("确定解绑当前管理中心账号？").setTitle("温馨提示").create().show();
    }

    //解除绑定
    private void unBinding() {
        // The progress dialog is closed in both callbacks; in onSuccess this happens only after
        // the code branches have run.
        DialogUtil.showProgressDialog(this);
        // GetUrl.getUrl turns these parameters into the final GET URL. The extra type "1" is sent
        // only by this unbinding call.
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_remove_binding");
        map.put("account", account);
        map.put("method_type", "get");
        map.put("type", "1");
        String url = GetUrl.getUrl(map, this);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject object = new JSONObject(result);
                    // On 200 both the saved account and the company flag are cleared, so the next
                    // visit starts unbound, and the screen closes.
                    if (object.getInt("code") == 200) {
                        DialogUtil.showShortToast(ManagerCenterActivity.this, "解除绑定成功");
                        PrefUtils.putString(ManagerCenterActivity.this, "manageAccount", "");
                        PrefUtils.putBoolean(ManagerCenterActivity.this, "isCompany", false);
                        finish();
                    } else {
                        // A "not bound" reply clears only the saved account and closes the screen,
                        // while isCompany keeps its value. The server message is toasted in every
                        // non-200 case.
                        if (object.getString("data").equals("未绑定此加油号")) {
                            PrefUtils.putString(ManagerCenterActivity.this, "manageAccount", "");
                            finish();
                        }
                        DialogUtil.showShortToast(ManagerCenterActivity.this, object.getString("data"));
                    }
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.closeDialog();
                DialogUtil.showShortToast(ManagerCenterActivity.this, "连接服务器失败");
            }
        });
    }


    /**
     * Loads the detail for the saved account and refreshes the views. It is called from onCreate,
     * after a recharge that returns code 1, and after the payment broadcast.
     */
    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_get_manage_detail");
        map.put("account", account);
        map.put("method_type", "get");
        String url = GetUrl.getUrl(map, this);
        // Cache size and expiry are zeroed before every send, so a repeated call never shows an
        // old balance.
        http.configHttpCacheSize(0);
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200) {
                        JSONObject jo = object.getJSONObject("data");
                        String balance = jo.getString("money");
                        String type = jo.getString("type");
                        acc.setText(jo.getString("account"));
                        // The balance string is parsed and printed with two decimals; for example,
                        // "12.5" is shown as "12.50元".
                        money.setText(new DecimalFormat("0.00").format(Double.parseDouble(balance)) + "元");
                        // Only type "01" stores true; any other type stores false and overwrites
                        // an earlier true.
                        PrefUtils.putBoolean(ManagerCenterActivity.this, "isCompany", type.equals("01"));
                    } else if (object.getString("data").equals("该管理账号无效")) {
                        PrefUtils.putString(ManagerCenterActivity.this, "manageAccount", "");
                        DialogUtil.showShortToast(ManagerCenterActivity.this, "该管理账号无效");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 800);
                    } else if (object.getString("data").equals("Token 失效")) {
                        // An expired token goes to DialogUtil.noTokenDialog instead of a toast.
                        DialogUtil.noTokenDialog(ManagerCenterActivity.this);
                    } else {
                        DialogUtil.showShortToast(ManagerCenterActivity.this, object.getString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // No progress dialog is opened by initData, so only the toast is shown here.
                DialogUtil.showShortToast(ManagerCenterActivity.this, "连接服务器失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this pair of codes triggers a reload; request code 0 is the one used by the charge
        // click.
        if (requestCode == 0 && resultCode == 1) {
            initData();
        }
    }

    /**
     * An inner, non-static receiver, so it can call initData on this activity.
     */
    public class MyReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.code_pay_over".equals(action)) {
                // The reload waits 500 ms after the broadcast before querying the detail.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 500);
            }
        }
    }
}
