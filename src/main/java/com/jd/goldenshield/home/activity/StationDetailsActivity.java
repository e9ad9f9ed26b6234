/*
 * Shows one gas station's details, fetched by initData from the station id and coordinates passed
 * in the intent: address, name, today's offer, distance, avatar and a horizontal list of fuel
 * prices. The refuel button gets its listener only after that fetch succeeds. Pressing it checks
 * the "appoint_id" preference that StationCodeActivity writes. If a code is saved, sendAppointMsg
 * notifies the server and opens StationCodeActivity; if not, SqjyActivity starts with the
 * station's id and name. Each instance also adds itself to the static activityList.
 */
package com.jd.goldenshield.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.adapter.StationDetailAdapter;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.StationDetailBean;
import com.jd.goldenshield.bean.UserBean;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加油站详情页面
 * Station details screen: shows prices per fuel type and starts either an appointment message
 * or a new application.
 */
public class StationDetailsActivity extends BaseActivity {

    private HttpUtils httpUtils;

    private String distanceStr;
    private TextView distance, name, prefer, youhui, tv_address;//地址
    private RecyclerView recycle;
    /**
     * The list is static, so every instance shares it and it outlives them; getLayoutResId appends
     * each instance to it.
     */
    public static List<Activity> activityList = new LinkedList<>();
    private LinearLayout gogo;//加油按钮
    private List<StationDetailBean> mData;
    private StationDetailAdapter adapter;
    private CircleImageView img;

    private String headImg ;//头像
    private String stationID ;//id
    private String stationName;
    private String account;
    /**
     * endLa and endLo are filled from the "la" and "lo" intent extras and sent as the request's
     * latitude and longitude.
     */
    private double endLa;//终点纬度
    private double endLo;//终点经度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = new ArrayList<>();
        httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);

        //根据id来  查询信息
        gogo = (LinearLayout)findViewById(R.id.gogo);
        recycle = (RecyclerView)findViewById(R.id.recycle);
        name = (TextView)findViewById(R.id.name);
        youhui = (TextView)findViewById(R.id.youhui);
        img = (CircleImageView)findViewById(R.id.img);
        prefer = (TextView)findViewById(R.id.prefer);
        tv_address = (TextView)findViewById(R.id.address);
        distance = (TextView)findViewById(R.id.distance);

        // userBean supplies the driver account that sendAppointMsg sends.
        userBean = GlobalApplication.getInstance().getUserBean();
        account = PrefUtils.getString(StationDetailsActivity.this, "stationAccount", "");

        Intent intent = getIntent();
        if (intent != null){
            stationID = intent.getStringExtra("stationID");
            headImg = intent.getStringExtra("img");
            distanceStr = intent.getStringExtra("distance");
            // When an extra is absent, 251 is used and sent to the server as it is.
            endLa = intent.getDoubleExtra("la", 251);
            endLo = intent.getDoubleExtra("lo", 251);

            DecimalFormat df = new DecimalFormat("0.00");
            // distanceStr is divided by 1000 and shown with two decimals, rounded half-even:
            // "1234" shows as "1.23km" and "500" as "0.50km".
            distance.setText(df.format(Double.parseDouble(distanceStr)/1000)+"km");
            BitmapUtils bitmapUtils = new BitmapUtils(this);
            // The same placeholder image is shown while headImg loads and if loading fails.
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.maplistitem1)
                    .configDefaultLoadingImage(R.drawable.maplistitem1)
                    .display(img, headImg);
        }

        initData();

    }

    @Override
    protected int getLayoutResId() {
        // This runs every time the base class asks for the layout, and each call adds this
        // instance to activityList again.
        activityList.add(this);
        return R.layout.activity_station_details;
    }

    /**
     * 接口 调用  得到详细信息  设置value
     */
    private void initData() {
        DialogUtil.showProgressDialog(StationDetailsActivity.this);

        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("method_type", "get");
        map.put("method", "app_get_station_detail");
        map.put("station", stationID);
        // The doubles become strings by concatenation, so 39.9 is sent as "39.9".
        map.put("latitude", ""+endLa);
        map.put("longitude", ""+endLo);
        map.put("db", "jdwl");
        String url = GetUrl.getUrl(map, StationDetailsActivity.this);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject job = new JSONObject(responseInfo.result);
                    if (job.getInt("code") == 200){
                        //解析数据
                        JSONObject object = job.getJSONObject("data");
                        String address = object.getString("address");// address=> string加油站地址
                        tv_address.setText(address);
                        stationName = object.getString("name");
                        name.setText(stationName);
                        prefer.setText(object.getString("prefer"));//今日优惠
                        // When there is no offer text, the youhui label is hidden while prefer is
                        // set to the empty string.
                        if (object.getString("prefer").equals("")){
                            youhui.setVisibility(View.GONE);
                        }

                        //加油 组  数据解析
                        JSONArray array = object.getJSONArray("data");
                        // Each element of the nested "data" array becomes one StationDetailBean
                        // appended to mData; an empty array leaves the list empty.
                        for (int k = 0; k < array.length(); k++) {
                            JSONObject jo = array.getJSONObject(k);
                            // exp and cheap are read as doubles and turned back into strings, so a
                            // price of 7 appears as "7.0" and 6.5 as "6.5".
                            StationDetailBean stationBean = new StationDetailBean(jo.getDouble("exp")+"",
                                    jo.getDouble("cheap")+"", jo.getString("update_time"), jo.getString("type"));
                            mData.add(stationBean);
                        }
                        //加油 组  设置数据
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(StationDetailsActivity.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        recycle.setLayoutManager(linearLayoutManager);
                        adapter = new StationDetailAdapter(StationDetailsActivity.this, mData);
                        recycle.setAdapter(adapter);
                        // The refuel button gets its listener only here, so taps do nothing before
                        // a successful load or after an error reply.
                        gogo.setOnClickListener(StationDetailsActivity.this);
                    }else {
                        //code!=200   失败执行代码
                        if (job.getString("data").equals("Token 失效")){
                            DialogUtil.noTokenDialog(StationDetailsActivity.this);
                        }else {
                            DialogUtil.showShortToast(StationDetailsActivity.this, job.getString("data"));
                        }
                    }

                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON only closes the spinner, with no message, and the button
                    // stays unwired.
                    DialogUtil.closeDialog();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.showShortToast(StationDetailsActivity.this, "连接服务器失败");
                DialogUtil.closeDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    UserBean userBean;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.gogo://加油按钮 设置点击事件
                // A non-empty saved id means the user already holds a code, so this station is
                // sent as an appointment for it instead of starting a new application.
                if (!PrefUtils.getString(this, "appoint_id", "").equals("")){
                    sendAppointMsg();
                }else {
                    Intent intent = new Intent(StationDetailsActivity.this, SqjyActivity.class);
                    // SqjyActivity receives the station id and the name taken from the loaded
                    // details.
                    intent.putExtra("id",stationID);
                    intent.putExtra("name", stationName);
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * 已有加油码时，发送预约消息
     */
    private void sendAppointMsg(){
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method_type", "get");
        map.put("method", "app_appoint_msg");
        map.put("station_id", stationID);
        // The code id is read from the preference again at send time instead of being kept in a
        // field.
        map.put("appoint_id", PrefUtils.getString(this, "appoint_id", ""));
        map.put("uid", uid);
        // Without a user bean, the account is sent as an empty string.
        map.put("account", userBean == null ? "" : userBean.getDriverAccount());
        String url = GetUrl.getUrl(map, StationDetailsActivity.this);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200){
                        Log.e("预约消息","预约成功~");
                        // Only a 200 reply opens the code page; a non-200 reply is just logged.
                        Intent intent = new Intent(StationDetailsActivity.this, StationCodeActivity.class);
                        startActivity(intent);
                    }else {
                        Log.e("预约消息",object.getString("data"));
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
