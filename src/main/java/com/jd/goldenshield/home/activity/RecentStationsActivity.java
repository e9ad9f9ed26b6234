/*
 * Lists the stations returned by the server for the current location, and lets the user open a
 * station's details or act on it through the adapter's go button. onCreate binds the list, creates
 * one HttpUtils with caching off and calls initData. The initData callback turns each JSON station
 * into a MaplistBean in mData, and only then installs the adapter and both listeners. The go path,
 * click, checks the stored "appoint_id" preference: when it is set, sendAppointMsg reports the
 * appointment and opens StationCodeActivity on success; otherwise SqjyActivity opens for that
 * station. Both click handlers index into mData by position.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.jd.goldenshield.R;
import com.jd.goldenshield.adapter.MaplistAdapter;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.MaplistBean;
import com.jd.goldenshield.bean.UserBean;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.utils.SystemUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentStationsActivity extends BaseActivity implements MaplistAdapter.GoClickLisener, AdapterView.OnItemClickListener {

    private ListView lv;
    private MaplistAdapter adapter;
    private LinearLayout emptyView;
    private HttpUtils httpUtils;
    private List<MaplistBean> mData;
    private UserBean userBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lv = (ListView) findViewById(R.id.lv);
        emptyView = (LinearLayout) findViewById(R.id.ll_empty);
        lv.setEmptyView(emptyView);
        mData = new ArrayList<>();
        httpUtils = new HttpUtils();
        // A cache expiry of 0 keeps xUtils from answering these GET requests from its cache, so
        // both the list and the appointment call reach the server each time.
        httpUtils.configCurrentHttpCacheExpiry(0);
        userBean = GlobalApplication.getInstance().getUserBean();
        initData();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recent_stations;
    }

    private void initData(){
        // The location may be null before a fix is available; latitude and longitude are then sent
        // as empty strings.
        BDLocation location =   GlobalApplication.getInstance().getLocationBean();
        HashMap<String,String> map = new HashMap<>();
        map.put("db","jdwl");
        map.put("method_type","get");
        map.put("method","app_get_recent_station_list");
        map.put("uid",uid);
        map.put("latitude",location==null?"":""+location.getLatitude());
        map.put("longitude",location==null?"":""+location.getLongitude());
        // The stored station account is sent as an empty string when the preference is absent.
        map.put("account", PrefUtils.getString(RecentStationsActivity.this,"stationAccount",""));
        String url = GetUrl.getUrl(map,RecentStationsActivity.this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // Any code other than 200 shows the "data" field as a toast and leaves the
                    // list empty.
                    if(object.getInt("code") == 200){
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            // Coordinates arrive as strings; a non-numeric value throws
                            // NumberFormatException, which the JSONException handler below does
                            // not catch.
                            LatLng point = new LatLng(Double.valueOf(jo.getString("lat")), Double.valueOf(jo.getString("long")));
                            BDLocation myLocation = GlobalApplication.getInstance().getLocationBean();
                            if (myLocation != null) {
                                LatLng myPos = new LatLng(myLocation.getLatitude(),myLocation.getLongitude());
                                SystemUtils.getDistance(myPos,point);
                            }
                            // The distance kept in the bean and later passed to the details screen
                            // is the server's "distance" string.
                            MaplistBean maplistBean = new MaplistBean(jo.getString("station_name"), jo.getString("head_img"), jo.getString("address"),
                                    jo.getString("prefer"), jo.getString("distance"),  jo.getDouble("price"),point);
                            // Category and model names are joined with no separator, e.g. "A" and
                            // "B" become "AB".
                            maplistBean.setModelType(jo.getString("oid_category_name")+jo.getString("oil_model_name"));
                            // The integer station_id is stored as a string for use as a request
                            // parameter and intent extra.
                            maplistBean.setStationID(jo.getInt("station_id")+"");
                            mData.add(maplistBean);
                        }
                        // The adapter and both listeners are set only after the loop, so no click
                        // can index mData before it is filled.
                        adapter = new MaplistAdapter(mData, RecentStationsActivity.this);
                        lv.setAdapter(adapter);
                        lv.setOnItemClickListener(RecentStationsActivity.this);
                        adapter.setGoClickLisener(RecentStationsActivity.this);
                    }else {
                        DialogUtil.showShortToast(RecentStationsActivity.this,object.getString("data"));
                    }
                } catch (JSONException e) {
                    // On a parse error the stations added so far stay in mData, but no adapter is
                    // set, so the empty view remains.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.showShortToast(RecentStationsActivity.this,"连接服务器失败");
            }
        });
    }
    /**
     * Sends the stored appointment id together with the chosen station; only code 200 moves on to
     * StationCodeActivity, while other codes are only logged and a network failure does nothing,
     * leaving the user on this screen.
     */
    private void sendAppointMsg(MaplistBean maplistBean){
        HashMap<String,String> map = new HashMap<>();
        map.put("db","jdwl");
        map.put("method_type","get");
        map.put("method","app_appoint_msg");
        map.put("station_id",maplistBean.getStationID());
        map.put("appoint_id",PrefUtils.getString(RecentStationsActivity.this,"appoint_id",""));
        map.put("uid",uid);
        map.put("account", PrefUtils.getString(RecentStationsActivity.this,"stationAccount",""));
        String url = GetUrl.getUrl(map, RecentStationsActivity.this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if(object.getInt("code") == 200){
                        Log.e("预约消息","预约成功~");
                        Intent intent = new Intent(RecentStationsActivity.this,StationCodeActivity.class);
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
    @Override
    public void click(int position) {
        MaplistBean maplistBean = mData.get(position);
        // An empty or missing appoint_id opens SqjyActivity with the station's id and name; any
        // other value is sent to the server first.
        if(!PrefUtils.getString(RecentStationsActivity.this,"appoint_id","").equals("")){
            sendAppointMsg( maplistBean);
        }else {
            Intent intent = new Intent(this, SqjyActivity.class);
            intent.putExtra("id", maplistBean.getStationID());
            intent.putExtra("name", maplistBean.getName());
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, StationDetailsActivity.class);
        // The details screen gets the station id, distance and image, plus the coordinates parsed
        // from "lat" and "long" as "la" and "lo".
        intent.putExtra("stationID", mData.get(i).getStationID());
        intent.putExtra("distance", mData.get(i).getDistance());
        intent.putExtra("img", mData.get(i).getImg());
        intent.putExtra("la", mData.get(i).getLatLng().latitude);
        intent.putExtra("lo", mData.get(i).getLatLng().longitude);
        startActivity(intent);
    }
}
