/*
 * Shows the user's current unused refuelling code as a QR image with its details, and lets the
 * user cancel it, pick a station, enlarge the QR or navigate to the chosen station. initData
 * fetches the code when the page is created and again on each new intent. Its success callback
 * fills the views and the fields appointId, endLa, endLo, address and stationName, which
 * cancelCode and nav read later. On load the code id is saved to the "appoint_id" preference, and
 * after a successful cancel it is cleared to "". StationDetailsActivity checks that preference. A
 * receiver registered in onCreate and released in onDestroy closes the page when the
 * CLOSE_STATION_CODE_AC broadcast arrives.
 */
package com.jd.goldenshield.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.zxing.WriterException;
import com.jd.goldenshield.R;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.lib_zxing.encoding.EncodingHandler;
import com.jd.goldenshield.service.MyService;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.utils.SystemUtils;
import com.jd.goldenshield.view.CustomEnlargeDialog;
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

/**
 * 加油码页面
 */
public class StationCodeActivity extends BaseActivity {

    private TextView quxiao, tvQrcode, end_date, tvOid, tvAmount, choose, tvCar;
    private ImageView ivQrcode, show;
    private LinearLayout detail;
    private RelativeLayout rl_show_detail, go, rl_choose;
    /**
     * stationName stays null until the first successful load, and the go button treats null and ""
     * alike as no station chosen.
     */
    private String oidModelName, stationName;
    /**
     * Holds the QR image from the last successful load; dialogEnlargeShow shows this same bitmap.
     */
    Bitmap bitmap;
    private HttpUtils httpUtils;
    /**
     * appointId comes from the "id" field of the last load and is the code sent to
     * app_cancel_code; account is read once from the "stationAccount" preference.
     */
    private String appointId, account;
    /**
     * Destination for nav, kept as the raw strings from the "lat", "long" and "addr" response
     * fields.
     */
    private String address, endLa, endLo;
    private MyReceive myReceive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups below run right after super.onCreate, so the content view from
        // getLayoutResId must already be in place by then.
        super.onCreate(savedInstanceState);

        quxiao = (TextView)findViewById(R.id.quxiao);
        ivQrcode = (ImageView)findViewById(R.id.iv_qrcode);
        detail = (LinearLayout)findViewById(R.id.detail);
        tvQrcode = (TextView)findViewById(R.id.tv_qrcode);
        end_date = (TextView)findViewById(R.id.end_date);
        tvOid = (TextView)findViewById(R.id.tv_oid);
        tvAmount = (TextView)findViewById(R.id.tv_amount);
        show = (ImageView)findViewById(R.id.show);
        rl_show_detail = (RelativeLayout) findViewById(R.id.rl_show_detail);
       go = (RelativeLayout)findViewById(R.id.go);
        rl_choose = (RelativeLayout)findViewById(R.id.rl_choose);
        choose = (TextView)findViewById(R.id.choose);
        tvCar = (TextView)findViewById(R.id.tv_car);

        // choose and rl_choose share one case in onClick, so tapping the text or its row opens the
        // same station picker.
        choose.setOnClickListener(this);
        rl_choose.setOnClickListener(this);
        go.setOnClickListener(this);
        quxiao.setOnClickListener(this);
        ivQrcode.setOnClickListener(this);
        rl_show_detail.setOnClickListener(this);

        account = PrefUtils.getString(this, "stationAccount", "");
        httpUtils = new HttpUtils();
        // An expiry of 0 keeps xUtils from answering a repeated GET to the same URL from its
        // cache, so each reload shows the code the server holds now.
        httpUtils.configCurrentHttpCacheExpiry(0);

        //注册广播，准备关闭
        myReceive = new MyReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.CLOSE_STATION_CODE_AC);
        // The receiver is registered before the first load, so a close broadcast sent while the
        // request is in flight still finishes the page.
        registerReceiver(myReceive, intentFilter);

        initData();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reopening an existing instance fetches again, so the QR and details show the server's
        // current unused code and not the one shown before.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myReceive != null){
            unregisterReceiver(myReceive);
        }
    }

    /**
     * 请求未使用的加油码 接口
     */
    private void initData() {
        // The progress dialog is closed from the callback, after any response and in onFailure.
        DialogUtil.showProgressDialog(StationCodeActivity.this);
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method", "app_get_not_used_appoint");
        map.put("method_type", "get");
        map.put("uid", uid);
        map.put("account", account);
        String url = GetUrl.getUrl(map, StationCodeActivity.this);

        httpUtils.configHttpCacheSize(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject job = new JSONObject(responseInfo.result);
                    if (job.getInt("code") == 200){
                        // Order polling in MyService starts only when the server returns a code
                        // with status 200.
                        MyService.startOrderPolling(StationCodeActivity.this);
                        JSONObject jo = job.getJSONObject("data");
                        try {
                            // The "appoint" string is encoded as a QR image with size argument
                            // 600. A WriterException leaves the previous image in place, and the
                            // text fields below still update.
                            bitmap = EncodingHandler.createQRCode(jo.getString("appoint"), 600);
                            ivQrcode.setImageBitmap(bitmap);
                        }catch (WriterException e){
                            e.printStackTrace();
                        }
                        oidModelName = ""+jo.getString("oid_model_name");
                        tvQrcode.setText(jo.getString("appoint"));
                        // The amount is parsed and formatted with at least two integer digits and
                        // no decimals, using DecimalFormat's half-even rounding: "7.6" shows as
                        // "08 元", "150" as "150 元" and "300.5" as "300 元".
                        tvAmount.setText(new DecimalFormat("00").format(Double.parseDouble(jo.getString("amount")))+" 元");
                        tvCar.setText(jo.getString("vehcile"));

                        tvOid.setText(jo.getString("oid_category_name")+oidModelName);
                        end_date.setText("有效期至："+jo.getString("end_date"));
                        stationName = jo.getString("name");
                        // An empty "name" means no station is chosen yet. The grey prompt colour
                        // marks this, and the go button then refuses to navigate.
                        if (stationName.equals("")){
                            choose.setText("请选择加油站");
                            choose.setTextColor(getResources().getColor(R.color.tv_black2));
                        }else {
                            choose.setText("已选择加油站：  "+stationName);
                            choose.setTextColor(getResources().getColor(R.color.tv_black1));
                        }
                        appointId = jo.getString("id");
                        // The id is saved so StationDetailsActivity can see that a code exists and
                        // send an appointment message instead of starting a new application.
                        PrefUtils.putString(StationCodeActivity.this, "appoint_id", appointId);
                        endLa = jo.getString("lat");
                        endLo = jo.getString("long");
                        address = jo.getString("addr");
                    }else {
                        // A non-200 reply carries its message in "data". The token text opens the
                        // re-login dialog, and any other text is shown as a toast.
                        if (new JSONObject(responseInfo.result).getString("data").equals("Token 失效")){
                            DialogUtil.noTokenDialog(StationCodeActivity.this);
                        }else {
                            DialogUtil.showShortToast(StationCodeActivity.this, new JSONObject(responseInfo.result).getString("data"));
                        }
                    }
                    // This line runs after both the 200 and the non-200 branch, so the spinner
                    // closes once per parsed response; the catch closes it for malformed JSON.
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.showShortToast(StationCodeActivity.this, "获取信息失败");
                    DialogUtil.closeDialog();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.showShortToast(StationCodeActivity.this, "连接服务器失败");
                DialogUtil.closeDialog();
            }
        });

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_station_code;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.quxiao :
                // Confirmation dialog: only the left "要" button cancels the code, and the right
                // "不要" button just dismisses it.
                new UniversalDialog.Builder(StationCodeActivity.this)
                        .setRightButton("不要", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setLeftButton("要", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelCode();
                        dialog.dismiss();
                    }
                }) .setContent("要取消当前加油码？")
                        .setTitle("温馨提示")
                        .create()
                        .show();
                break;
            case R.id.go:
                // Navigation needs a chosen station, because the destination fields come from that
                // station's record in the last load.
                if (stationName != null && !stationName.equals("")){
                    nav();
                }else {
                    DialogUtil.showShortToast(this, "请选择加油站");
                }
                break;
            case R.id.iv_qrcode:
                //放大二维码
                dialogEnlargeShow();
                break;
            case R.id.rl_show_detail:
                //展开或收起详情
                if (detail.getVisibility() == View.VISIBLE){
                    detail.setVisibility(View.GONE);
                    show.setImageResource(R.drawable.open);
                }else {
                    detail.setVisibility(View.VISIBLE);
                    show.setImageResource(R.drawable.close);
                }
                break;
            case R.id.choose:
            case R.id.rl_choose:
                //跳转选择加油站页面
                Intent intent = new Intent(StationCodeActivity.this, ChooseGasStationActivity.class);
                intent.putExtra("from",1);
                // Opens the station picker with request code 3 and extra from=1; the result
                // reaches only the base class's onActivityResult.
                startActivityForResult(intent,3);
                break;
        }
    }

    /**
     * 取消加油码接口 请求
     */
    private void cancelCode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method", "app_cancel_code");
        map.put("method_type", "get");
        map.put("uid", uid);
        // Cancels the code id saved by the most recent successful load.
        map.put("appoint_id", appointId);
        map.put("account", account);
        String url = GetUrl.getUrl(map, StationCodeActivity.this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject job = new JSONObject(responseInfo.result);
                    if (job.getInt("code") == 200){
                        // Clearing the preference means StationDetailsActivity will start a new
                        // application rather than send an appointment message for the cancelled
                        // code.
                        PrefUtils.putString(StationCodeActivity.this,"appoint_id","");
                        // Screens listening for CODE_CHANGE_ACTION learn that the code changed
                        // before this page closes.
                        sendBroadcast(new Intent().setAction(Constants.CODE_CHANGE_ACTION));
                        finish();
                    }else {
                        // Same handling as in initData: the token text opens re-login, other text
                        // becomes a toast, and the page stays open.
                        if (job.getString("data").equals("Token 失效")){
                            DialogUtil.noTokenDialog(StationCodeActivity.this);
                        }else {
                            DialogUtil.showShortToast(StationCodeActivity.this, job.getString("data"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.showShortToast(StationCodeActivity.this, "取消失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 放大二维码
     */
    private void dialogEnlargeShow() {
        // Shows the bitmap from the last successful load in an enlarged dialog; the listener
        // passed with it takes no action.
        CustomEnlargeDialog.Builder builder = new CustomEnlargeDialog.Builder(StationCodeActivity.this);
        builder.setEnlarge(bitmap, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * 跳转到导航界面--GPS导航
     */
    private void nav() {
        // The start point is the application's stored location, and its coordinates are turned
        // into strings with + "".
        BDLocation bdLocation = GlobalApplication.getInstance().getLocationBean();
        // Passes the start coordinates, the endLa/endLo strings from the load, the current city,
        // the station address and the current address string to SystemUtils.startMap.
        SystemUtils.startMap(this, bdLocation.getLatitude() + "", bdLocation.getLongitude() + "",
                endLa+"", endLo+"", bdLocation.getCity(), address, bdLocation.getAddrStr());
    }

    /**
     * 接收其他Activity发过来的广播，关闭此Activity
     */
    public class MyReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The action is checked so the receiver closes the page only for
            // CLOSE_STATION_CODE_AC, even if the filter gains more actions.
            if (Constants.CLOSE_STATION_CODE_AC.equals(action)){
                StationCodeActivity.this.finish();
            }
        }
    }

}
