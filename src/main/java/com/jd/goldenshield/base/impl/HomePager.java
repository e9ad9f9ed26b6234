/*
 * Builds the home tab of the app. It inflates the home layout into flContent, fetches a
 * road-status list and a set of carousel images over HTTP, and turns taps on the tiles, the banner
 * and the scan icon into activity launches. Road data goes from getRoadMessage through
 * progressRoad into the roadDatas field, and setRoad then starts a timer whose handler shows two
 * consecutive entries every five seconds. Images go from getImages into the images field, which
 * loadBanner reads by position once the banner adapter is set. Most service tiles check the
 * "not_login" flag and a bound account in preferences before choosing where to go.
 */
package com.jd.goldenshield.base.impl;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BasePager;
import com.jd.goldenshield.bean.AdapterBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.global.Not;
import com.jd.goldenshield.home.activity.ApplyFlowActivity;
import com.jd.goldenshield.home.activity.AutoInsuranceActivity;
import com.jd.goldenshield.home.activity.BindingAccountActivity;
import com.jd.goldenshield.home.activity.CarAppointmentActivity;
import com.jd.goldenshield.home.activity.ChooseGasStationActivity;
import com.jd.goldenshield.home.activity.LuTongCardActivity;
import com.jd.goldenshield.home.activity.PersonRechargeActivity;
import com.jd.goldenshield.home.activity.SearchRuleActivity;
import com.jd.goldenshield.home.activity.SqjyActivity;
import com.jd.goldenshield.home.activity.StationCodeActivity;
import com.jd.goldenshield.home.activity.ZhbdActivity;
import com.jd.goldenshield.lib_zxing.activity.CaptureActivity;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PinyinUtil;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.utils.UserInfoPrefUtils;
import com.jd.goldenshield.view.UniversalDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home page that also serves as the click listener for its tiles and as the XBanner adapter that
 * draws each carousel image.
 */
public class HomePager extends BasePager implements View.OnClickListener, XBanner.XBannerAdapter{
    /**
     * The views come in pairs: each unsuffixed view shows the current road entry, and its "2" twin
     * shows the entry after it.
     */
    private TextView tvRoadState;
    private TextView tvRoadState2;
    private TextView tvRoadArea;
    private TextView tvRoadArea2;
    private TextView tvRoadTime;
    private TextView tvRoadTime2;

    private LinearLayout rlCard;
    private LinearLayout rlBreakRules;
    private LinearLayout rlInsurance;
    private LinearLayout rlAppointment;
    private LinearLayout rlRefuel;
    private LinearLayout rlPager;
    private LinearLayout jyzx;
    private LinearLayout charge;
    private RelativeLayout rlDial;
    /**
     * Replaced by progressRoad on each response and read afresh on every timer tick, so a ticker
     * that is already running picks up the newest list.
     */
    private ArrayList<AdapterBean> roadDatas; //获取到的所有道路信息
    /**
     * Client for the road request only; getImages builds its own client with default settings.
     */
    private HttpUtils httpUtils;
    public HomePager(Activity activity) {
        super(activity);
        View view = View.inflate(mActivity, R.layout.pager_home, null);
        rlPager=(LinearLayout) view.findViewById(R.id.rl_pager);
        banner=(XBanner) view.findViewById(R.id.banner_1);
        rlCard = (LinearLayout) view.findViewById(R.id.index_home_card);
        rlBreakRules = (LinearLayout) view.findViewById(R.id.search_break_rules);
        rlInsurance=(LinearLayout) view.findViewById(R.id.auto_insurance);
        jyzx = (LinearLayout) view.findViewById(R.id.jyzx);
        charge = (LinearLayout) view.findViewById(R.id.charge);
        rlAppointment=(LinearLayout) view.findViewById(R.id.car_appointment);
    iv= (ImageView) view.findViewById(R.id.iv);
        rlRefuel = (LinearLayout) view.findViewById(R.id.refuel);
        // The view only becomes visible once it is added to flContent; the findViewById lookups
        // search this inflated tree whether or not it is attached.
        flContent.addView(view);
        // apply_flow gets its listener here, while the other tiles only get theirs when initData
        // runs.
        view.findViewById(R.id.apply_flow).setOnClickListener(this);

        tvRoadState = (TextView) view.findViewById(R.id.tongzhi_tv);
        tvRoadState2 = (TextView) view.findViewById(R.id.tongzhi_tv2);
        tvRoadArea = (TextView) view.findViewById(R.id.tv_road_area);
        tvRoadArea2 = (TextView) view.findViewById(R.id.tv_road_area2);
        tvRoadTime = (TextView) view.findViewById(R.id.tongzhi_tv_time);
        tvRoadTime2 = (TextView) view.findViewById(R.id.tongzhi_tv_time2);

        httpUtils = new HttpUtils();
        // A cache expiry of zero keeps this client from answering the road GET from its response
        // cache, so each call reaches the server.
        httpUtils.configCurrentHttpCacheExpiry(0);
        // Both requests start as soon as the pager is constructed; their callbacks arrive later
        // and fill roadDatas and images.
        getRoadMessage();
        getImages();
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {
                //登陆判断
                if (UserInfoPrefUtils.getString(mActivity,"not_login","true").equals("true")) {
                    Not.NotLogin(mActivity);
                } else if (UserInfoPrefUtils.getString(mActivity,"not_login","true").equals("false")) {
                        if (!PrefUtils.getString(mActivity, "stationAccount", "").equals("")) {//绑定加油站
                            // Positions 0 and 2 both open station choice and position 1 behaves
                            // like the refuel tile; any other position does nothing.
                            switch (position){
                                case 0:
                                    Intent intent;
                                    intent=new Intent(mActivity, ChooseGasStationActivity.class);
                                    mActivity.startActivity(intent);
                                    break;
                                case 1:
                                    if (!PrefUtils.getString(mActivity, "appoint_id", "").equals("")){//如果有预约
                                        Intent  intent1  =new Intent(mActivity, StationCodeActivity.class);
                                        // The "from" extra of 1 is the same one the refuel tile
                                        // sends to StationCodeActivity.
                                        intent1.putExtra("from",1);
                                        mActivity.startActivity(intent1);
                                    }else{//受理加油
                                        Intent intent2 = new Intent(mActivity, SqjyActivity.class);
                                        mActivity.startActivity(intent2);
                                    }
                                    break;
                                case 2:
                                    Intent intent2;
                                    intent2=new Intent(mActivity, ChooseGasStationActivity.class);
                                    mActivity.startActivity(intent2);
                                    break;


                            }
                        } else {//跳转到账户绑定
                            Intent intent = new Intent(mActivity, ZhbdActivity.class);
                            mActivity.startActivity(intent);
                        }

                   }
                }
        });

        /**
         * 注册广播接收者
         */
        CityBroadCast broadCast = new CityBroadCast();
        // The receiver reacts only to this action string; the city name arrives in the "city"
        // extra.
        IntentFilter filter = new IntentFilter("com.example.goldenshield.CityBroadCast");
        mActivity.registerReceiver(broadCast, filter);
        ivScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without camera permission the tap only asks for it, with request code 0, and
                // does not open the scanner; the user has to tap again after granting it.
                if(ContextCompat.checkSelfPermission(mActivity,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(mActivity,new String[]{
                            Manifest.permission.CAMERA},0);
                }else{
                    Intent intent = new Intent(mActivity, CaptureActivity.class);
                    // Request code 111 lets the hosting activity tell the scan result apart from
                    // its other results.
                    mActivity.startActivityForResult(intent, 111);
                }
            }
        });
    }
    /**
     * 显示道路通知
     */
    private void setRoad() {
        // The Timer runs its task on its own thread, so each tick is posted to the handler rather
        // than touching the views directly.
        final Timer timer = new Timer();
        // A Handler built without a Looper argument binds to the calling thread's looper, so
        // setRoad must run on a thread that has one, and handleMessage runs on that same thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The hosting activity is gone: its ticker ends with it.
                if (mActivity.isDestroyed()) {
                    timer.cancel();
                    return;
                }
                if (roadDatas.size()!=0) {
                    // With 3 entries and msg.what = 5, cur = 5 % 3 = 2 and next = 6 % 3 = 0, so
                    // the second line wraps round to the first entry; with a single entry both
                    // lines show that entry.
                    int next = (msg.what + 1) % roadDatas.size();//后一条信息下标
                    int cur = msg.what % roadDatas.size();//当前信息下标
                    tvRoadArea.setText(roadDatas.get(cur).read);
                    tvRoadArea2.setText(roadDatas.get(next).read);
                    String state = roadDatas.get(cur).extra;
                    String nextState = roadDatas.get(next).extra;
                    // Only the codes "1" to "4" set a label; any other code leaves the text from
                    // the previous tick in place.
                    if (state.equals("1")) {
                        tvRoadState.setText("拥堵");
                    } else if (state.equals("2")) {
                        tvRoadState.setText("拥挤");
                    } else if (state.equals("3")) {
                        tvRoadState.setText("缓行");
                    } else if (state.equals("4")) {
                        tvRoadState.setText("畅通");
                    }
                    if (nextState.equals("1")) {
                        tvRoadState2.setText("拥堵");
                    } else if (nextState.equals("2")) {
                        tvRoadState2.setText("拥挤");
                    } else if (nextState.equals("3")) {
                        tvRoadState2.setText("缓行");
                    } else if (nextState.equals("4")) {
                        tvRoadState2.setText("畅通");
                    }
                    tvRoadTime.setText(roadDatas.get(cur).extraTwo);
                    tvRoadTime2.setText(roadDatas.get(next).extraTwo);
                }else{
                    tvRoadArea.setText("暂无数据");
                    tvRoadArea2.setText("暂无数据");
                    tvRoadState.setText("暂无数据");
                    tvRoadState2.setText("暂无数据");
                }
                super.handleMessage(msg);
            }
        };
        TimerTask task = new TimerTask() {
            // The counter lives in the task, so ticks from this timer count 0, 1, 2 … no matter
            // what other timers from later setRoad calls are doing.
            int i = 0;
            @Override
            public void run() {
                Message message = new Message();
                message.what = i;
                handler.sendMessage(message);
                i++;
            }
        };
        // The first tick comes after 1 second, then one every 5 seconds. Each call to setRoad
        // starts another Timer; the first tick after the hosting activity is destroyed cancels it.
        timer.schedule(task, 1000, 5000);
    }

    /**
     * Updates the position label when a city broadcast arrives.
     */
    public class CityBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String city = intent.getStringExtra("city");
            // tvPosition shows the city name exactly as it arrived in the extra.
            tvPosition.setText(city);
            // PinyinUtil.getPinYinSet gives the pinyin readings of the city name, and the loop
            // joins them in the set's iteration order.
            Set<String> set = PinyinUtil.getPinYinSet(city);
            StringBuilder sb = new StringBuilder();
            for (String string : set) {
                sb.append(string);
            }

        }
    }

    @Override
    public void initData() {
        jyzx.setOnClickListener(this);
        charge.setOnClickListener(this);
        rlCard.setOnClickListener(this);
        rlBreakRules.setOnClickListener(this);
        rlInsurance.setOnClickListener(this);
        rlAppointment.setOnClickListener(this);
        rlRefuel.setOnClickListener(this);
        rlPager.setOnClickListener(this);
    }


    /**
     * 获取道路信息
     */
    private void getRoadMessage() {
        // GetUrl.getUrl turns these query parameters, together with mActivity, into the request
        // URL.
        HashMap<String, String> params = new HashMap<>();
        params.put("db", "jdwl");
        params.put("uid", uid);
        params.put("method", "app_get_road_msg");
        params.put("method_type", "get");
        String url = GetUrl.getUrl(params, mActivity);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On failure roadDatas stays as it was, so on a first load it stays null, no
                // ticker starts, and the road views keep the text from their layout.
                Toast.makeText(mActivity, "获取道路信息失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // The raw body goes straight to progressRoad, which handles both the parsing and
                // the start of the ticker.
                progressRoad(result);

            }

        });
    }

    /**
     * 解析道路信息 roadDatas
     */
    protected void progressRoad(String result) {
        // The list is replaced before parsing, so a reply with another code, or one that fails to
        // parse, leaves an empty list that a ticker from an earlier reply will show as placeholder
        // text.
        roadDatas = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getInt throws JSONException when "code" is missing or is not a number, and that
            // lands in the catch below.
            int code = jsonObject.getInt("code");
            if (code == 200) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element must be an object holding all four keys, or getString throws
                    // and the loop stops; the entries read so far stay in the list, but no ticker
                    // starts.
                    JSONObject road = (JSONObject) jsonArray.opt(i);
                    String road_area = road.getString("road_area");//区域
                    String road_msg = road.getString("road_msg");//描述
                    String road_state = road.getString("road_state");//状态,1:拥堵,2:拥挤,3缓行,4畅通
                    String road_time = road.getString("road_time");//提交时间
                    roadDatas.add(new AdapterBean(road_area, road_msg, road_state, road_time));
                }
                // The ticker starts only after the whole array has parsed, and only for a 200
                // reply.
                setRoad();
            } else if (code == 400) {
                String data = jsonObject.getString("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on view id for every tile registered in initData and for apply_flow, which is
        // registered in the constructor.
        switch (v.getId()) {
                    case R.id.charge:
                        // Same login gate as the banner: a missing flag counts as logged out, and
                        // an unexpected value does nothing.
                        if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("true")) {
                            Not.NotLogin(mActivity);
                        } else if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("false")) {
                        // An empty "manageAccount" means no management account is bound, so a
                        // dialog offers to open BindingAccountActivity or to put it off.
                        if (!PrefUtils.getString(mActivity, "manageAccount","").equals("")) {
                            // When the isCompany flag is true, PersonRechargeActivity opens;
                            // otherwise a dialog says recharging goes through the management
                            // centre in a browser and shows Constants.managerUrl.
                            if(PrefUtils.getBoolean(mActivity,"isCompany",false)) {
                                intent = new Intent(mActivity, PersonRechargeActivity.class);
                                mActivity.startActivity(intent);
                            }else {
                                new UniversalDialog.Builder(mActivity).setRightButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                }).setContent("企业账户请通过电脑浏览器登陆加油管理中心进行充值。加油管理中心：\n" + Constants.managerUrl).setTitle("温馨提示").create().show();
                            }
                        } else {
                            new UniversalDialog.Builder(mActivity).setRightButton("立即绑定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent;
                                    intent = new Intent(mActivity, BindingAccountActivity.class);
                                    mActivity.startActivity(intent);
                                }
                            }).setLeftButton("稍后再说", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setContent("您还未绑定管理中心账户,是否现在去绑定？").setTitle("温馨提示").create().show();
                        }
                        }
                        break;
                    case R.id.jyzx:
                        if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("true")) {
                            Not.NotLogin(mActivity);
                        } else if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("false")) {
                        // A bound station account leads to ChooseGasStationActivity; without one
                        // the user is sent to ZhbdActivity to bind it.
                        if (!PrefUtils.getString(mActivity, "stationAccount", "").equals("")) {
                            intent = new Intent(mActivity, ChooseGasStationActivity.class);
                        } else {
                            intent = new Intent(mActivity, ZhbdActivity.class);
                        }
                        mActivity.startActivity(intent);
                        }
                        break;
                    case R.id.refuel:
                        if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("true")) {
                            Not.NotLogin(mActivity);
                        } else if (UserInfoPrefUtils.getString(mActivity, "not_login", "true").equals("false")) {
                        if (!PrefUtils.getString(mActivity, "stationAccount", "").equals("")) {
                            // The stored appointment id decides first: with one the user goes to
                            // the station code page, without one to SqjyActivity; both need a
                            // bound station account.
                            if (!PrefUtils.getString(mActivity, "appoint_id", "").equals("")){//如果有预约
                               intent =new Intent(mActivity, StationCodeActivity.class);
                                intent.putExtra("from",1);
                            }else{//受理加油
                                intent = new Intent(mActivity, SqjyActivity.class);
                            }

                        } else {
                            intent = new Intent(mActivity, ZhbdActivity.class);
                        }
                        mActivity.startActivity(intent);
                        }
                        break;
                    // The card, rules, insurance and appointment tiles open their pages directly,
                    // with no login or account check.
                    case R.id.index_home_card:
                        intent=new Intent(mActivity, LuTongCardActivity.class);
                        mActivity.startActivity(intent);
                        break;
                    case R.id.search_break_rules:
                        intent = new Intent(mActivity, SearchRuleActivity.class);
                        mActivity.startActivity(intent);
                        break;
                    case R.id.auto_insurance://车险购买
                        intent=new Intent(mActivity, AutoInsuranceActivity.class);
                        mActivity.startActivity(intent);
                        break;
                    case R.id.car_appointment:
                        intent=new Intent(mActivity, CarAppointmentActivity.class);
                        mActivity.startActivity(intent);
                        break;
                    case R.id.apply_flow:
                        // apply_flow opens ApplyFlowActivity with the "flag" extra set to 2.
                        mActivity.startActivity(new Intent(mActivity, ApplyFlowActivity.class).putExtra("flag", 2));
                        break;
                    case R.id.rl_pager:
                        // The rl_pager area opens ActivityNews without any login check.
                        intent=new Intent(mActivity,ActivityNews.class);
                        mActivity.startActivity(intent);
                        break;
                  default:
                      // Any view id not listed above stops mLocationClient.
                      mLocationClient.stop();

        }

    }

    /**
     * Both banner and iv are assigned in the constructor; iv is the fallback image shown whenever
     * the carousel has nothing to show.
     */
    private XBanner banner;
    private ImageView iv;
    /**
     * Carousel image addresses in server order; loadBanner looks them up by banner position.
     */
    private ArrayList<String> images;
    private void getImages(){
        HashMap<String,String> params=new HashMap<>();
        params.put("db", "jdwl");
        params.put("uid", uid);
        params.put("method", "app_carousel_figure");
        params.put("method_type", "get");
        String url= GetUrl.getUrl(params,mActivity);
        // A separate client with default cache settings; the request goes out as POST even though
        // method_type says get.
        HttpUtils http=new HttpUtils();
        Log.e("URL",url);
        http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
               // On a network failure the fallback image is shown and the banner gets no data.
               iv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result=responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Replaced before the code check, so any reply that is not 200 leaves an empty
                    // list behind.
                    images=new ArrayList<>();
                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject image = (JSONObject) jsonArray.opt(i);
                            String path = image.getString("image");//图片地址
                            int id = image.getInt("id");//图片id
                            images.add(path);
                        }
                        // Only a non-empty list hides the fallback and feeds the banner; setData
                        // comes before setmAdapter so that loadBanner finds images already filled.
                        if(images.size()!=0)
                        {
                            iv.setVisibility(View.GONE);
                            // Passing null for the second argument gives the banner no tip texts.
                            banner.setData(images, null);//第二个参数为提示文字资源集合
                            banner.setmAdapter(HomePager.this);
                        }else {
                            iv.setVisibility(View.VISIBLE);
                        }

                    } else {
                        iv.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void loadBanner(XBanner banner, Object model, View view, int position) {
        // The cast assumes the banner hands over an ImageView; any other view type would throw
        // ClassCastException here.
        ImageView iv= (ImageView) view;
       iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide loads the address at this position into the view asynchronously, and the request
        // is tied to mActivity's lifecycle.
        Glide.with(mActivity).load(images.get(position)).into(iv);

    }
}
