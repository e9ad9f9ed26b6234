/*
 * Shows the refuelling centre screen for the account stored under "stationAccount" and lets the
 * user unbind that account. Each time the screen becomes visible, and each time a
 * CODE_CHANGE_ACTION broadcast arrives, initData fetches the person's statistics and fills the
 * counters. The rows and buttons share one onClick. Three rows open MyQRCodeActivity with
 * different "index" extras, and the unbind row opens a confirmation popup whose ok button triggers
 * unBinding. A successful unbind clears both "stationAccount" and "appoint_id" and closes the
 * screen.
 */
package com.jd.goldenshield.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.UserBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加油中心
 *
 */
public class JyzxActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Row views; each one is routed through onClick by its view id.
     */
    private RelativeLayout rl_kyjym ,rl_sxjym,rl_jyz,rl_lsjl,rl_zhjc;
    private HttpUtils httpUtils;
    /**
     * Account read once in initView and sent as the "account" parameter of both server requests;
     * it is empty when nothing is stored.
     */
    private String account;
    UserBean userBean;
    private TextView tvAccount,tvRecord,tvGasNum,tvTotalMoney,tvNoEffect,tvRecentStation,sqjy;
    private ImageView btn_menu;
    /**
     * Created anew on each showPop call; the cancel and ok clicks and the unBinding callbacks
     * dismiss whichever popup was created last.
     */
    private PopupWindow mPopupWindow;
    private MyReceive myReceive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The receiver is registered here and unregistered in onDestroy, so it only calls initData
        // while the activity exists.
        myReceive = new MyReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.CODE_CHANGE_ACTION);
        registerReceiver(myReceive, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart rather than onCreate, so the statistics are fetched again whenever the
        // user returns to this screen.
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_jyzx;
    }

    private void initView() {
        rl_kyjym = (RelativeLayout) findViewById(R.id.rl_kyjym);
        rl_sxjym = (RelativeLayout) findViewById(R.id.rl_sxjym);
        rl_jyz = (RelativeLayout) findViewById(R.id.rl_jyz);
        rl_lsjl = (RelativeLayout) findViewById(R.id.rl_lsjl);
        rl_zhjc = (RelativeLayout) findViewById(R.id.rl_zhjc);
        tvRecord = (TextView) findViewById(R.id.tv_record);
        tvGasNum = (TextView) findViewById(R.id.tv_gas_number);
        tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
        tvNoEffect = (TextView) findViewById(R.id.tv_no_effect);
        tvRecentStation = (TextView) findViewById(R.id.tv_recent_station);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        btn_menu = (ImageView) findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(this);
        sqjy = (TextView) findViewById(R.id.sqjy);
        rl_kyjym.setOnClickListener(this);
        rl_sxjym.setOnClickListener(this);
        rl_jyz.setOnClickListener(this);
        rl_lsjl.setOnClickListener(this);
        rl_zhjc.setOnClickListener(this);
        sqjy.setOnClickListener(this);
        // A missing key yields "", and the title then shows the label with an empty account.
        account = PrefUtils.getString(this,
                "stationAccount", "");
        userBean  = GlobalApplication.getInstance().getUserBean() ;
        tvAccount.setText("加油号： " + account);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu:
                finish();
                break;
            case R.id.sqjy:
                goWhere();
                break;
            case R.id.rl_kyjym:
                // The three QR-code rows share one target activity and differ only in the "index"
                // string: "1", "2" or "3".
                Intent intent1 = new Intent(this,MyQRCodeActivity.class);
                intent1.putExtra("index","1");
                startActivity(intent1);
                break;
            case R.id.rl_lsjl:
                Intent intent2 = new Intent(this,MyQRCodeActivity.class);
                intent2.putExtra("index","2");
                startActivity(intent2);
                break;
            case R.id.rl_sxjym:
                Intent intent3 = new Intent(this,MyQRCodeActivity.class);
                intent3.putExtra("index","3");
                startActivity(intent3);
                break;
            case R.id.rl_jyz:
                Intent intent = new Intent(this, RecentStationsActivity.class);
                intent.putExtra("index", "2");
                startActivity(intent);
                break;
            case R.id.rl_zhjc:
                showPop();
                break;
            // cancel and ok exist only in the popup layout, and their listeners are set in
            // showPop, so these cases run only after mPopupWindow has been assigned.
            case R.id.cancel:
                mPopupWindow.dismiss();
                break;
            case R.id.ok:
                unBinding();
                break;
            default:
                break;
        }
    }
    private void goWhere() {
        Intent intent ;
        // A stored, non-empty appoint_id leads to StationCodeActivity. A missing or cleared one,
        // for example after unBinding, leads to SqjyActivity.
        if(!PrefUtils.getString(this,"appoint_id","").equals("")){
            intent = new Intent(this,StationCodeActivity.class);
        }else{
            intent = new Intent(this,SqjyActivity.class);
        }
        startActivity(intent);
    }

    private void unBinding() {
        HashMap<String,String> param = new HashMap<String,String>();
        param.put("db","jdwl");
        param.put("uid",uid);
        param.put("method","app_remove_binding");
        param.put("account",account);
        param.put("method_type","get");
        param.put("type","0");
        String url = GetUrl.getUrl(param,this);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jb = new JSONObject(result);
                    // The later branches are checked only when the code is not 200. They compare
                    // the "data" text against fixed server messages, and any other message is
                    // shown as a toast.
                    if(jb.getInt("code") == 200){
                        DialogUtil.showShortToast(JyzxActivity.this,"解除绑定成功");
                        // Both keys are cleared together, so the next visit starts without an
                        // account and goWhere routes to SqjyActivity.
                        PrefUtils.putString(JyzxActivity.this,"stationAccount", "");
                        PrefUtils.putString(JyzxActivity.this,"appoint_id","");
                        finish();
                    }else if(jb.getString("data").equals("未绑定此加油号")){
                        DialogUtil.showShortToast(JyzxActivity.this,"加油号号已过期，请重新绑定");
                        PrefUtils.putString(JyzxActivity.this,"stationAccount", "");
                        PrefUtils.putString(JyzxActivity.this,"appoint_id","");
                        finish();
                    }else if(jb.getString("data").equals("Token 失效")){
                        DialogUtil.noTokenDialog(JyzxActivity.this);
                    }else{
                        DialogUtil.showShortToast(JyzxActivity.this,jb.getString("data"));
                    }
                    // Runs after finish() as well. A JSONException, for example a non-200 reply
                    // with no "data" key, skips this dismiss.
                    mPopupWindow.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.showShortToast(JyzxActivity.this,"连接服务器失败");
                mPopupWindow.dismiss();
            }
        });

    }

    private void initData() {
        httpUtils = new HttpUtils();
        // An expiry of 0 keeps xUtils from serving a cached reply for this GET, so every call
        // reaches the server.
        httpUtils.configCurrentHttpCacheExpiry(0);
        HashMap<String,String> param = new HashMap<String,String>();
        param.put("db","jdwl");
        param.put("uid",uid);
        param.put("method","app_get_person_detail");
        param.put("account", account);
        param.put("method_type","get");
        String url = GetUrl.getUrl(param,JyzxActivity.this);
        httpUtils.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jb = new JSONObject(responseInfo.result);
                    if(jb.getInt("code") == 200){


                        // The "0.00" pattern always prints two decimals: a total_money of 12.5
                        // becomes "12.50" and 3 becomes "3.00", shown as "12.50元".
                        DecimalFormat df = new DecimalFormat("0.00");
                        JSONObject data = jb.getJSONObject("data");
                        String totalMoney = df.format(data.getDouble("total_money")) ;
                        // Each counter uses getInt. A missing key throws, which leaves the
                        // counters after it unchanged while earlier ones keep their new values.
                        tvGasNum.setText(data.getInt("count")+"");
                        tvTotalMoney.setText(totalMoney+"元");
                        tvNoEffect.setText(data.getInt("not_effect_appoint_num")+"");
                        tvRecentStation.setText(data.getInt("recent_station_num")+"");
                        tvRecord.setText(data.getInt("recond_num")+"");
                    }else if(jb.getString("data").equals("Token 失效")){
                        DialogUtil.noTokenDialog(JyzxActivity.this);
                    }else{
                        DialogUtil.showShortToast(JyzxActivity.this,jb.getString("data"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.showShortToast(JyzxActivity.this,"连接服务器失败");
            }
        });
    }


    private void showPop() {
        // Inflated with a null root, so the size comes from the PopupWindow's MATCH_PARENT values
        // below, covering the screen.
        View view = LayoutInflater.from(this).inflate(R.layout.jcbd_pop,null);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable with a background drawable so the popup takes key input. Outside touches are
        // disabled, so it closes through cancel, ok or the request callbacks.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.showAtLocation(rl_zhjc, Gravity.TOP, getWindowManager().getDefaultDisplay().getWidth()/2, 0);

    }

    //广播接收者
    public  class MyReceive extends BroadcastReceiver {

        /**
         * A non-static inner class, so it can call the enclosing activity's initData directly when
         * the action matches.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.CODE_CHANGE_ACTION.equals(action)) {
                initData();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceive);
    }
}
