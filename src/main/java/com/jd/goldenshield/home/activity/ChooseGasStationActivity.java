/*
 * Shows gas stations on a map around the device's location or a searched address, lists them in a
 * bottom popup with sorting and filters, and lets the user open a station or book it. onCreate
 * builds the views and the map and starts location; the first fix fills the start box, sets the
 * query centre and calls initData. initData builds its request from the query fields through
 * getStationListUrl, adds one marker per returned station and refills the popup list. The search
 * button geocodes the start box, the end box or both. With both filled, the geocode listener
 * chains start then end and asks for a driving route, whose success switches the query to route
 * mode with the screen-corner bounds before reloading. All query parameters live in fields shared
 * by these callbacks, and each request reads their values at the moment it is built.
 */
package com.jd.goldenshield.home.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.jd.goldenshield.R;
import com.jd.goldenshield.adapter.MaplistAdapter;
import com.jd.goldenshield.adapter.RecycleViewAdapter;
import com.jd.goldenshield.adapter.SearchResultAdapter;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.bean.DbQRCodeBean;
import com.jd.goldenshield.bean.DbSearchBean;
import com.jd.goldenshield.bean.MaplistBean;
import com.jd.goldenshield.bean.ModelAndTypeBean;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.DrivingRouteOverlay;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.utils.SystemUtils;
import com.jd.goldenshield.view.MyWheelDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance handles clicks for every view it registers, both on the main layout and
 * inside popView. It also handles row clicks in the station list and the go-button callback from
 * MaplistAdapter.
 */
public class ChooseGasStationActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MaplistAdapter.GoClickLisener {
    //地图相关工具
    private LocationClient mLocationClient;      //百度地图定位工具
    /**
     * Its lifecycle is forwarded in onResume, onPause and onDestroy, and the field is set to null
     * after destruction.
     */
    private MapView mapView;
    /**
     * Taken from mapView in initView. initData adds markers without clearing, so the flows that
     * move the query centre call clear() before reloading.
     */
    private BaiduMap baiduMap;           //地图工具
    private RoutePlanSearch mSearch;              //检索工具
    private GeoCoder geoCoder;                //输入文字转化为地点
    /**
     * Filled by steps 1 and 2 of the geocode chain and used as the start and end nodes of the
     * driving search.
     */
    private LatLng starLat, endLat;
    /**
     * Created in initView before mapSetting registers onGetSuggestionResultListener, so the
     * listener is attached before the first text change can request suggestions.
     */
    private SuggestionSearch mSuggestionSearch;       //搜索关键字帮助

    //界面相关
    private TextView search;
    private TextView tvStationNumber;
    /**
     * The location fix writes its address into et_begin. Text changes in either box request
     * suggestions while needSearch is true.
     */
    private EditText et_begin, et_end;
    private ImageView map_back;
    private ImageView change;
    /**
     * Tapping it toggles the live traffic layer, tracked by isShowTraffic.
     */
    private RelativeLayout rl_traffic;
    /**
     * The top search bar. Map taps slide it up by its own height and slide it back on the next
     * tap.
     */
    private RelativeLayout rl_search;
    private LinearLayout sheet;
    private ListView searchResultLv;

    //筛选弹出框相关控件
    PopupWindow mPopupWindow;
    /**
     * Null until loadOil succeeds for the first time, which is why revert and resumePopFilter
     * check it before notifying.
     */
    private RecycleViewAdapter oilAdapter;
    private RecycleViewAdapter companyAdapter;
    private TextView tv_city;
    private EditText et_name;
    private Button ok, cancel;
    private RecyclerView oilRecycle;
    private RecyclerView companyRecycle;
    private RelativeLayout rl_choose_city;
    /**
     * The filter panel inside popView. rl_shaixuan toggles it, and it is hidden again after a sort
     * choice or ok.
     */
    LinearLayout ll_shaixuan;
    private RelativeLayout rl_shaixuan;
    /**
     * Shown when the station query returns zero rows, hidden otherwise. It is also set as lv's
     * empty view.
     */
    private LinearLayout ll_empty;
    private RadioButton rb_all;
    private RadioButton rb_price;
    private RadioButton rb_distance;
    /**
     * Inflated once in initView and reused by every popStationList call.
     */
    private View popView;
    /**
     * The station list inside popView. initData gives it a new MaplistAdapter whenever a query
     * returns stations.
     */
    ListView lv;


    /**
     * Holds the address suggestion list. The back button hides it first and finishes the activity
     * only when it is already hidden.
     */
    private LinearLayout ll_lv;
    private LinearLayout no_choose;//未选油站布局

    private HttpUtils httpUtils;
    /**
     * 0 means no chain is running, 1 means the start address is awaited, and 2 means the end
     * address is awaited. See the geocode listener.
     */
    private int geocodeStep;
    /**
     * Starts false, matching a map with the traffic layer off.
     */
    private boolean isShowTraffic;

    private boolean mapStateChange;//地图位置状态是否改变
    /**
     * True while the top bar is on screen. Each map tap flips it and animates the bar.
     */
    private boolean showTopAndSheet;//是否显示顶部搜索框和底部筛选按钮
    /**
     * Stays false until the first location fix or onNewIntent. Until then, focus or typing in the
     * start box does not open the suggestion list.
     */
    private boolean firstIn;


    //查询条件参数
    private BDLocation locations;
    /**
     * Read from the "shield_user" preferences in onCreate, defaulting to "0", and sent with every
     * request.
     */
    private String uid;
    private String account;
    /**
     * laParams and loParams hold the query centre as decimal strings. They are set by the location
     * fix, by each geocode success, or from the last known location. zoomMap parses both, so both
     * must be numeric before it runs.
     */
    private String laParams;
    private String loParams;
    /**
     * The selected oil model id as a string, or null when none is selected. Oil list clicks set
     * it, and revert clears it.
     */
    private String modelParams;
    private String stateParams;
    private String cityParams;
    private String companyParams;
    private String areaParams;
    private String nameParams;
    /**
     * The search button sets "0", and a successful driving route sets "1". It stays null, and is
     * sent as "0", until one of these happens.
     */
    private String is_Line;
    /**
     * The first fix and rb_all set "2", rb_price sets "0", and rb_distance sets "1". It is null
     * before the first fix.
     */
    private String orderParams;

    /**
     * Filled only by getLatlng after a route is drawn. Until then they are null and are sent as
     * empty strings.
     */
    private String leftTopLat; //地图四个角的经纬度
    private String leftTopLon;
    private String rightBottomLat;
    private String rightBottomLong;

    /**
     * The stations from the last successful query, cleared and refilled on each 200 response. List
     * positions from lv and from the go-button index directly into it.
     */
    private List<MaplistBean> mData;
    /**
     * Built by loadOil. resumePopFilter moves the selected entry to index 0, so positions change
     * between openings.
     */
    private List<ModelAndTypeBean> oilList;   //油品型号列表  用戶筛選
    //加油站公司列表
    private List<ModelAndTypeBean> companyList;
    /**
     * Holds only suggestions that carry a point. A row position in searchResultLv indexes this
     * list.
     */
    private List<DbSearchBean> dbSearchBeanList;      //搜索结果
    private List<DbQRCodeBean> dbQRCodeBeanList;
    MaplistAdapter adapter;
    private SearchResultAdapter searchResultAdapter;
    private DbQRCodeBean dbQRCodeBean;
    /**
     * 0 sends a picked suggestion to et_begin, and any other value sends it to et_end.
     */
    private int whoSetContent;           //用于确定搜索结果的地址设置到哪个EditText中


    @Override
    protected void onStart() {
        super.onStart();
    }

    /** The city that address searches look in: the fix's, or 烟台 before the first fix. */
    private String searchCity() {
        return locations == null ? "烟台" : locations.getCity();
    }

    /**
     * Builds the station-query URL from the shared fields. A null field becomes a default: "0" for
     * coordinates, model, order, company and is_line, and "" for the text, region and corner
     * fields. For example, before any fix or geocode both coordinates are sent as "0". GetUrl
     * turns the map into the request URL.
     */
    private String getStationListUrl() {

        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("method_type", "get");
        map.put("method", "app_get_station_list");
        map.put("db", "jdwl");
        //当前经纬度
        String lat = laParams == null ? "0" : laParams;
        map.put("latitude", lat);
        String lon = loParams == null ? "0" : loParams;
        map.put("longitude", lon);
        //油品型号(编号)
        map.put("oid_model", modelParams == null ? "0" : modelParams);
        //排序值（0：价格优先，1：距离优先，2：综合排序）
        map.put("order", orderParams == null ? "0" : orderParams);
        //查询名称
        map.put("name", nameParams == null ? "" : nameParams);
        //公司
        map.put("company", companyParams == null ? "0" : companyParams);
        //省份
        map.put("state_id", stateParams == null ? "" : stateParams);
        //城市
        map.put("city_id", cityParams == null ? "" : cityParams);
        //县区
        map.put("area_id", areaParams == null ? "" : areaParams);
        //是否是路径查询(1:路径方式，0：搜索方式,默认为0)
        map.put("is_line", is_Line == null ? "0" : is_Line);
        //左上角经纬度
        map.put("lt_latitude", leftTopLat == null ? "" : leftTopLat);
        map.put("lt_longitude", leftTopLon == null ? "" : leftTopLon);
        //右下角经纬度
        map.put("rb_latitude", rightBottomLat == null ? "" : rightBottomLat);
        map.put("rb_longitude", rightBottomLong == null ? "" : rightBottomLong);
        return GetUrl.getUrl(map, this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the layout, creates the HTTP client and reads the user id before initView. initView
        // issues requests through callbacks that need httpUtils and uid.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_gas_station);

        httpUtils = new HttpUtils();
        // A cache expiry of 0 keeps xUtils from answering a repeated GET from its cache, so every
        // reload reaches the server.
        httpUtils.configCurrentHttpCacheExpiry(0);

        SharedPreferences sp = getSharedPreferences("shield_user", MODE_PRIVATE);
        uid = sp.getString("uid", "0");
        // account is read here but none of the requests in this class send this field. loadOil and
        // sendAppointMsg read "stationAccount" from preferences again themselves.
        account = PrefUtils.getString(ChooseGasStationActivity.this, "stationAccount", "");

        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        firstIn = true;

    }

    /**
     * Binds the main views and registers this activity as their click listener. It then creates
     * the data lists and the suggestion search, inflates popView, sets up the map and starts
     * location, in that order.
     */
    private void initView() {
        search = (TextView) findViewById(R.id.search);
        et_begin = (EditText) findViewById(R.id.et_begin);   //起点编辑框
        et_end = (EditText) findViewById(R.id.et_end);       //终点编辑框
        tvStationNumber = (TextView) findViewById(R.id.num);   //油站数量
        map_back = (ImageView) findViewById(R.id.map_back);    //返回按钮
        change = (ImageView) findViewById(R.id.change);        //交换位置按钮
        rl_traffic = (RelativeLayout) findViewById(R.id.rl_traffic);  //实时路况
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        sheet = (LinearLayout) findViewById(R.id.sheet);
        no_choose = (LinearLayout) findViewById(R.id.no_choose);
        ll_lv = (LinearLayout) findViewById(R.id.ll_lv);
        mapView = (MapView) findViewById(R.id.mapView);
        searchResultLv = (ListView) findViewById(R.id.lv);

        mapView.setOnClickListener(this);
        rl_traffic.setOnClickListener(this);
        search.setOnClickListener(this);
        sheet.setOnClickListener(this);
        no_choose.setOnClickListener(this);
        rl_search.setOnClickListener(this);
        map_back.setOnClickListener(this);
        change.setOnClickListener(this);
        ll_lv.setOnClickListener(this);

        baiduMap = mapView.getMap();
        showTopAndSheet = true;

        mData = new ArrayList<>();
        oilList = new ArrayList<>();
        companyList = new ArrayList<>();
        dbSearchBeanList = new ArrayList<>();
        // Must exist before mapSetting, which registers the suggestion listener on it.
        mSuggestionSearch = SuggestionSearch.newInstance();

        // The filter and list popup view is inflated once and reused by every popStationList call,
        // so filter inputs and the list keep their state between openings. initPopViewView must run
        // before any initData because lv and ll_empty live in this view.
        popView = LayoutInflater.from(this).inflate(R.layout.activity_map_list, null);
        initPopViewView();        //初始化popwindow控件
        // mapSetting creates mLocationClient, which startGps then starts, so swapping these two
        // calls would fail on a null client.
        mapSetting();             //初始化地图
        startGps();               //开始定位并设置地图点击事件
        //设置两个编辑框的点击事件
        et_begin.setOnClickListener(this);
        et_end.setOnClickListener(this);


        // Focusing a box dismisses any popup, marks that box as the target for picked suggestions
        // and re-requests suggestions for text it already holds. An empty box requests nothing.
        et_begin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                if (b) {
                    if (firstIn) {
                        ll_lv.setVisibility(View.VISIBLE);
                    }
                    whoSetContent = 0;
                    if (!et_begin.getText().toString().equals("")) {
                        needFooter = false;
                        mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(et_begin.getText().toString()).city(searchCity()));
                    }
                }
            }
        });

        et_end.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                if (b) {
                    ll_lv.setVisibility(View.VISIBLE);
                    whoSetContent = 1;

                    if (!et_end.getText().toString().equals("")) {
                        needFooter = false;
                        mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(et_end.getText().toString()).city(searchCity()));
                    }
                }
            }
        });

        // Each edit to the end box requests suggestions while needSearch is true. A suggestion
        // pick clears needSearch around its setText, so picking does not start a new search.
        et_end.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (needSearch) {
                    ll_lv.setVisibility(View.VISIBLE);
                    mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(et_end.getText().toString()).city(searchCity()));
                    whoSetContent = 1;
                }

            }
        });
        // The location fix's setText on et_begin runs this watcher. firstIn is still false at that
        // moment, so suggestions are requested but ll_lv stays hidden. The change button calls
        // setText on both boxes, et_begin first, so whoSetContent ends at 1 after a swap.
        et_begin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (needSearch) {
                    if (firstIn) {
                        ll_lv.setVisibility(View.VISIBLE);
                    }
                    mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(et_begin.getText().toString()).city(searchCity()));
                    whoSetContent = 0;
                }
            }
        });
    }

    /**
     * Sends the station query and, on a 200 reply, rebuilds mData, adds a marker per station,
     * updates the count and list, and closes any progress dialog. showDialog only controls whether
     * a dialog is opened first. Callers that already opened one, such as ok and geocode step 2,
     * pass false.
     */
    private void initData(boolean showDialog) {
        if (showDialog) {
            DialogUtil.showProgressDialog(this);

        }
        String url = getStationListUrl();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    int code = object.getInt("code");
                    if (code == 200) {
                        // mData is cleared only on a 200 reply, so a failed or rejected request
                        // leaves the previous stations in the list.
                        mData.clear();
                        JSONArray array = object.getJSONArray("data");
                        if (array.length() == 0) {
                            ll_empty.setVisibility(View.VISIBLE);
                        } else {
                            ll_empty.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            // Coordinates arrive as strings and are parsed here. The distance
                            // shown later is the server's "distance" string.
                            LatLng point = new LatLng(Double.valueOf(jo.getString("latitude")), Double
                                    .valueOf(jo.getString("longitude")));
                            if (locations != null)
                                SystemUtils.getDistance(new LatLng(locations.getLatitude(), locations.getLongitude()), point);
                            MaplistBean maplistBean = new MaplistBean(jo.getString("name"), jo.getString("head_img"), jo.getString("address"), jo
                                    .getString("prefer"), jo
                                    .getString("distance"), jo.getDouble("price_unit"), point);
                            // The model label joins the category name and the model name with no
                            // separator.
                            maplistBean.setModelType(jo.getString("oil_categ_name") + jo.getString("oil_model_name"));
                            maplistBean.setStationID("" + jo.getInt("station_id"));
                            mData.add(maplistBean);
                            //地图上添加标记
                            BitmapDescriptor bitmap = BitmapDescriptorFactory
                                    .fromResource(R.drawable.map_logo);
                            //构建MarkerOption，用于在地图上添加Marker
                            OverlayOptions option = new MarkerOptions()
                                    .position(point)
                                    .icon(bitmap);


                            //在地图上添加Marker，并显示
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("info", maplistBean);
                            baiduMap.addOverlay(option).setExtraInfo(bundle);
                        }
                        //油站数量
                        tvStationNumber.setText(mData.size() + "");

                        // The list adapter is rebuilt only when the result is non-empty; an empty
                        // result is told to the old one, so the empty view ll_empty replaces its rows.
                        if (mData.size() != 0) {
                            adapter = new MaplistAdapter(mData, ChooseGasStationActivity.this);
                            lv.setAdapter(adapter);
                            lv.setEmptyView(ll_empty);
                            lv.setOnItemClickListener(ChooseGasStationActivity.this);//列表点击事件
                            adapter.setGoClickLisener(ChooseGasStationActivity.this);//去预约点击事件
                        } else if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    } else if (object.getString("data").equals("Token 失效")) {
                        DialogUtil.noTokenDialog(ChooseGasStationActivity.this);
                    } else {
                        DialogUtil.showShortToast(ChooseGasStationActivity.this, object.getString("data"));
                    }
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.showShortToast(ChooseGasStationActivity.this, "连接服务器失败");
                DialogUtil.closeDialog();
            }
        });
    }

    /**
     * Starts periodic location updates, then registers the map tap handler that slides the top bar
     * and the marker tap handler that shows a station's bubble and popup.
     */
    private void startGps() {
        mLocationClient.start();
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The height is read at tap time. For a bar 150 px tall, translationY animates to
                // -150 over 300 ms, and the next tap animates it back to 0.
                int pixHeight = rl_search.getHeight();

                if (showTopAndSheet) {
                    ObjectAnimator.ofFloat(rl_search, "translationY", -pixHeight).setDuration(300).start();
                    SystemUtils.closeKeybord(et_end, ChooseGasStationActivity.this);
                    SystemUtils.closeKeybord(et_begin, ChooseGasStationActivity.this);

                    showTopAndSheet = false;//隐藏顶部搜索栏
                } else {
                    showTopAndSheet = true;

                    ObjectAnimator.ofFloat(rl_search, "translationY", 0).setDuration(300).start();
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {

                return false;
            }
        });
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                View view = LayoutInflater.from(ChooseGasStationActivity.this).inflate(R.layout.mappop_item, null, false);
                TextView info = (TextView) view.findViewById(R.id.info);
                Bundle bundle = marker.getExtraInfo();
                // Only markers carrying an "info" bundle, which are the station markers from
                // initData, react. Route overlay markers without one are consumed and do nothing.
                if (bundle != null) {
                    MaplistBean station = (MaplistBean) bundle.getSerializable("info");
                    LatLng latLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                    if (station != null) {
                        // For a station with price 7.5 and isYouhui "0.3", the bubble reads
                        // "<name>，<model>每升7.5元,今日每升优惠0.3元". A value of "0" leaves off the
                        // discount part.
                        String name = station.getName() + "，" + station.getModelType() + "每升" + station
                                .getPrice() + "元";
                        if (!station.isYouhui().equals("0")) {
                            name += ",今日每升优惠" + station.isYouhui() + "元";
                        }
                        info.setText(name);
                        TextView textView = new TextView(getApplicationContext());
                        textView.setBackgroundResource(R.drawable.map_pop);
                        textView.setPadding(60, 40, 60, 100);
                        textView.setWidth(150);
                        textView.setText(name);
                        textView.setTextSize(15);
                        textView.setTextColor(getResources().getColor(R.color.white));

                        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                            public void onInfoWindowClick() {
                                baiduMap.hideInfoWindow();
                            }
                        };
                        // The bubble is anchored at the marker's position with a y offset of -70
                        // and replaces any bubble already shown.
                        InfoWindow infoWindow = new InfoWindow(textView, latLng, -70);
                        // Tapping the bubble hides it and dismisses the station popup opened by
                        // pop.
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                baiduMap.hideInfoWindow();
                                if (mPopupWindow != null)
                                    mPopupWindow.dismiss();
                            }
                        });

                        baiduMap.showInfoWindow(infoWindow);
                        pop(station);

                    }
                }

                // Returning true marks the marker tap as handled.
                return true;
            }
        });

    }

    /**
     * 对地图进行设定
     */
    private void mapSetting() {
        UiSettings settings = baiduMap.getUiSettings();
        settings.setCompassEnabled(true);
        mapView.removeViewAt(1);        //隐藏地图logo

        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder()
                        .zoom(14.0f)
                        .build());

        baiduMap.setMapStatus(statusUpdate);        //改变地图状态
        baiduMap.setMyLocationEnabled(true);
        mLocationClient = new LocationClient(this);
        //设置定位数据
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");//设置定位结果类型
        // Fixes repeat every 1000 ms, but bdLocationListener unregisters itself on its first call,
        // so only the first fix is handled.
        option.setScanSpan(1000);//设置定位的时间间隔
        mLocationClient.setLocOption(option);
        //创建路线查询对象
        mSearch = RoutePlanSearch.newInstance();
        geoCoder = GeoCoder.newInstance();
        //注册定位监听
        mLocationClient.registerLocationListener(bdLocationListener);
        //注册路线、地理编码和搜索建议监听
        mSearch.setOnGetRoutePlanResultListener(getRoutePlanListener);
        geoCoder.setOnGetGeoCodeResultListener(onGetGeoCoderResultListener);
        mSuggestionSearch.setOnGetSuggestionResultListener(onGetSuggestionResultListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_back:      //返回按钮
                if (ll_lv.getVisibility() == View.VISIBLE) {
                    ll_lv.setVisibility(View.GONE);
                    SystemUtils.closeKeybord(et_begin, ChooseGasStationActivity.this);
                    SystemUtils.closeKeybord(et_end, ChooseGasStationActivity.this);
                } else {
                    finish();
                }
                break;
            case R.id.change:        //交换起始位置
                // Swapping uses setText, so both text watchers run and request suggestions.
                String temp = et_begin.getText().toString();
                et_begin.setText(et_end.getText().toString());
                et_end.setText(temp);
                break;

            case R.id.search:
                // The popup is dismissed and nulled so that focus and popup handlers do not act on
                // a stale window during the search.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                is_Line = "0";
                String beginstr = et_begin.getText().toString();
                String endstr = et_end.getText().toString();
                if (!beginstr.equals("") && !endstr.equals("")) {
                    // Both boxes filled starts the geocode chain at the start address, and the
                    // callback then geocodes the end address. This branch and the next two look
                    // in searchCity(), as the suggestions do.
                    synchronized (geoCoder) {
                        geoCoder.geocode(new GeoCodeOption().city(searchCity()).address(beginstr));
                        // The geocode result arrives later through onGetGeoCoderResultListener.
                        // There, step 1 makes the start point the route start and geocodes the end
                        // box.
                        geocodeStep = 1;
                    }
                } else if (!beginstr.equals("") && endstr.equals("")) {
                    // zoomMap here pans to the previous laParams, if any. The geocode callback pans
                    // again once the new point arrives.
                    geoCoder.geocode(new GeoCodeOption().city(searchCity()).address(beginstr));
                    if (laParams != null)
                        zoomMap();
                } else if (!endstr.equals("") && beginstr.equals("")) {
                    // An end-only search geocodes just that address and leaves geocodeStep as it was.
                    geoCoder.geocode(new GeoCodeOption().city(searchCity()).address(endstr));
                } else if (locations != null) {
                    // With both boxes empty, stations are reloaded around the client's last known
                    // location; before the first fix there is none, and the fix loads them.
                    laParams = "" + mLocationClient.getLastKnownLocation().getLatitude();
                    loParams = "" + mLocationClient.getLastKnownLocation().getLongitude();
                    baiduMap.clear();
                    zoomMap();
                    initData(false);
                }
                // Whatever branch ran, the suggestion list is hidden and both keyboards are
                // closed.
                ll_lv.setVisibility(View.GONE);
                SystemUtils.closeKeybord(et_end, ChooseGasStationActivity.this);
                SystemUtils.closeKeybord(et_begin, ChooseGasStationActivity.this);

                break;
            case R.id.et_begin:
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                break;
            case R.id.et_end:
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                break;

            case R.id.rl_traffic:   //实时路况
                if (isShowTraffic) {
                    Toast.makeText(this, "已关闭实时路况", Toast.LENGTH_SHORT).show();
                    baiduMap.setTrafficEnabled(false);
                    isShowTraffic = false;
                } else {
                    Toast.makeText(this, "已开启实时路况", Toast.LENGTH_SHORT).show();
                    baiduMap.setTrafficEnabled(true);
                    isShowTraffic = true;
                }
                break;
            case R.id.ll_lv:
                ll_lv.setVisibility(View.GONE);
                break;
            case R.id.sheet:
                popStationList();
                break;
            case R.id.no_choose:    //点击了未选油站
                Intent intent;
                // An empty stored appoint_id opens SqjyActivity, and any other value opens
                // StationCodeActivity. pop and click apply the same rule.
                String appointid = PrefUtils.getString(this, "appoint_id", "");
                if (appointid.equals("")) {
                    intent = new Intent(ChooseGasStationActivity.this, SqjyActivity.class);
                } else {
                    intent = new Intent(ChooseGasStationActivity.this, StationCodeActivity.class);
                }
                startActivity(intent);


                break;
            case R.id.back:
                finish();
                break;
            /*筛选菜单 */
            case R.id.rb_all:   //综合排序
                // Each sort choice hides the filter panel, sets orderParams and reloads without a
                // dialog, keeping the other filters and the current query centre.
                ll_shaixuan.setVisibility(View.GONE);
                orderParams = "2";
                initData(false);
                break;
            case R.id.rb_price://价格优先
                ll_shaixuan.setVisibility(View.GONE);

                orderParams = "0";
                initData(false);
                break;
            case R.id.rb_distance://距离优先
                ll_shaixuan.setVisibility(View.GONE);

                orderParams = "1";
                initData(false);
                break;
            case R.id.rl_shaixuan://筛选按钮
                if (ll_shaixuan.getVisibility() == View.VISIBLE) {
                    ll_shaixuan.setVisibility(View.GONE);
                } else {
                    ll_shaixuan.setVisibility(View.VISIBLE);
                    // Opening the panel restores the name box, the region label and the oil
                    // selection from the current fields.
                    resumePopFilter(2);//筛选页面恢复数据
                }
                break;
            case R.id.rl_choose_city://选择城市
                showCityPicker(tv_city);
                break;
            case R.id.cancel://取消
                // revert only resets fields and widgets. The cleared filters take effect on the
                // next ok or sort choice.
                revert();
                break;
            case R.id.ok://确定
                // Oil, company and region are already stored by their own clicks and the picker.
                // Only the name is read here. The dialog opened here is closed by initData's
                // response.
                nameParams = et_name.getText().toString();
                DialogUtil.showProgressDialog(ChooseGasStationActivity.this);
                initData(false);
                SystemUtils.closeKeybord(et_name, this);
                ll_shaixuan.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * 改变地图状态， 即当地图的中心位置经纬度改变后，视角跟着变化
     */
    private void zoomMap() {

        LatLng latLng = new LatLng(Double.valueOf(laParams), Double.valueOf(loParams));
        //改变地图状态
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(u);
    }

    /**
     * 初始化PopWindow控件
     */
    private void initPopViewView() {
        lv = (ListView) popView.findViewById(R.id.lv);
        oilRecycle = (RecyclerView) popView.findViewById(R.id.oil_recycle);
        companyRecycle = (RecyclerView) popView.findViewById(R.id.company_recycle);
        ll_shaixuan = (LinearLayout) popView.findViewById(R.id.ll_shaixuan);
        rl_shaixuan = (RelativeLayout) popView.findViewById(R.id.rl_shaixuan);
        rl_choose_city = (RelativeLayout) popView.findViewById(R.id.rl_choose_city);
        cancel = (Button) popView.findViewById(R.id.cancel);
        ll_empty = (LinearLayout) popView.findViewById(R.id.ll_empty);
        rb_all = (RadioButton) popView.findViewById(R.id.rb_all);
        rb_price = (RadioButton) popView.findViewById(R.id.rb_price);
        rb_distance = (RadioButton) popView.findViewById(R.id.rb_distance);
        et_name = (EditText) popView.findViewById(R.id.et_name);
        ok = (Button) popView.findViewById(R.id.ok);

        rb_all.setOnClickListener(this);
        cancel.setOnClickListener(this);
        rl_shaixuan.setOnClickListener(this);
        rl_choose_city.setOnClickListener(this);

        ll_shaixuan.setOnClickListener(this);
        rb_price.setOnClickListener(this);
        rb_distance.setOnClickListener(this);
        ok.setOnClickListener(this);
        rb_all.setChecked(true);//默认综合排序
        tv_city = (TextView) popView.findViewById(R.id.tv_city);
    }

    /**
     * 用户点击筛选按钮进行筛选
     */
    private void popStationList() {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();


        loadOil();
        loadCompany();
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, getWindowManager().getDefaultDisplay().getHeight() - getWindowManager().getDefaultDisplay().getHeight() / 2 + 130);
        mPopupWindow.setFocusable(true); // 使其聚集
        mPopupWindow.setOutsideTouchable(true); // 设置允许在外点击消失
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());//设置回退显示
        // 刷新状态

        mPopupWindow.update();
        // 设置弹出动画
        mPopupWindow.setAnimationStyle(R.style.SheetPopStyle);
        // 从屏幕底部弹出
        mPopupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Opens a bottom popup for one station. rl_go opens StationDetailsActivity with the station's
     * id, distance, image and coordinates. gogo books the station, using SqjyActivity when no
     * appoint_id is stored and sendAppointMsg otherwise.
     */
    private void pop(final MaplistBean data) {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
        SystemUtils.closeKeybord(et_end, this);
        SystemUtils.closeKeybord(et_begin, this);
        final View view = LayoutInflater.from(this).inflate(R.layout.map_pop_item, null);
        LinearLayout gogo = (LinearLayout) view.findViewById(R.id.gogo);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_go);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ChooseGasStationActivity.this, StationDetailsActivity.class);
                intent.putExtra("stationID", data.getStationID());
                intent.putExtra("distance", data.getDistance());
                intent.putExtra("img", data.getImg());
                intent.putExtra("la", data.getLatLng().latitude);
                intent.putExtra("lo", data.getLatLng().longitude);
                startActivity(intent);
            }
        });
        gogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefUtils.getString(ChooseGasStationActivity.this, "appoint_id", "").equals("")) {
                    Intent intent = new Intent(ChooseGasStationActivity.this, SqjyActivity.class);
                    intent.putExtra("name", data.getName());
                    intent.putExtra("id", data.getStationID());
                    startActivity(intent);
                } else {
                    sendAppointMsg(data);
                }
            }
        });


        TextView name = (TextView) view.findViewById(R.id.name);
        TextView address = (TextView) view.findViewById(R.id.address);
        TextView distance = (TextView) view.findViewById(R.id.distance);
        // Distances under 1000 show in metres and the rest in kilometres, both with two decimals.
        // For example, 850 becomes "850.00m" and 1234.5 becomes "1.23km".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        double dis = Double.parseDouble(data.getDistance());
        if (dis < 1000) {
            distance.setText(decimalFormat.format(dis) + "m");
        } else {
            distance.setText(decimalFormat.format(dis / 1000) + "km");
        }
        name.setText(data.getName());
        address.setText(data.getAddress());

        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Because it is neither focusable nor dismissed by outside touches, it stays up while the
        // user keeps using the map and search boxes. The bubble tap, the back button and the next
        // popup dismiss it.
        mPopupWindow.setFocusable(false); // 不获取焦点
        mPopupWindow.setOutsideTouchable(false); // 点击外部不消失
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());//设置回退显示
        // 刷新状态

        mPopupWindow.update();
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationClient.stop();
        baiduMap.setMyLocationEnabled(false);

        mSearch.destroy();
        mapView.onDestroy();
        mapView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 定位监听事件
     */
    private BDLocationListener bdLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            mLocationClient.unRegisterLocationListener(bdLocationListener);
            laParams = "" + location.getLatitude();
            loParams = "" + location.getLongitude();
            // This setText runs the start-box watcher, which requests suggestions while firstIn is
            // still false, so the list stays hidden.
            et_begin.setText(location.getAddrStr());
            firstIn = true;
            orderParams = "2";//综合排序
            GlobalApplication.getInstance().setLocationBean(location);
            baiduMap.setMyLocationEnabled(true);
            locations = location;
            initData(true);//请求数据
            //经纬度数据封装
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())     //定位精度圈的大小
                    .direction(0)                       //方向
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();


            //显示当前位置
            baiduMap.setMyLocationData(locData);
            //地图图标的设置
            BitmapDescriptor discriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher);
            // FOLLOWING mode keeps the map on the location dot, and the null icon leaves the map's
            // default marker.
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
            baiduMap.setMyLocationConfiguration(config);

        }
    };
    /**
     * Checked by both text watchers. It is cleared only for the duration of a programmatic setText
     * from a picked suggestion.
     */
    private boolean needSearch = true;
    /**
     * Ignores null or empty results, which leaves the previous list in place. Otherwise it keeps
     * only suggestions with a point, builds a new adapter and installs a click handler that copies
     * the picked key into the box chosen by whoSetContent.
     */
    OnGetSuggestionResultListener onGetSuggestionResultListener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            if (res == null || res.getAllSuggestions() == null || res.getAllSuggestions().size() == 0) {
                return;
            }
            dbSearchBeanList.clear();
            for (SuggestionResult.SuggestionInfo s : res.getAllSuggestions()) {
                DbSearchBean dbSearchBean = new DbSearchBean();
                if (s.pt != null) {
                    dbSearchBean.setLat(s.pt.latitude);
                    dbSearchBean.setLon(s.pt.longitude);
                    dbSearchBean.setName("" + s.key);
                    dbSearchBeanList.add(dbSearchBean);
                }
            }
            searchResultAdapter = new SearchResultAdapter(ChooseGasStationActivity.this, dbSearchBeanList);
            searchResultLv.setAdapter(searchResultAdapter);
            searchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    DbSearchBean dbSearchBean = dbSearchBeanList.get(i);
                    // setText calls the watchers synchronously, so clearing needSearch here and
                    // restoring it after keeps the pick from requesting suggestions for its own
                    // text.
                    needSearch = false;
                    if (whoSetContent == 0) {
                        et_begin.setText(dbSearchBean.getName());
                    } else {
                        et_end.setText(dbSearchBean.getName());
                    }
                    ll_lv.setVisibility(View.GONE);

                    needSearch = true;
                }
            });

        }
    };

    /**
     * Geocode results drive a small state machine through geocodeStep. Each success clears the
     * map, re-centres on the point and reloads stations around it. When geocodeStep is 1, the point
     * becomes the route start and the end box is geocoded next, moving geocodeStep to 2. When
     * geocodeStep is 2, the point becomes the route end, a driving search starts and geocodeStep
     * returns to 0. A failed geocode leaves geocodeStep unchanged, so a later single-box search can
     * resume the chain.
     */
    OnGetGeoCoderResultListener onGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                DialogUtil.showShortToast(ChooseGasStationActivity.this, "地址无效");
            } else {
                laParams = "" + geoCodeResult.getLocation().latitude;
                loParams = "" + geoCodeResult.getLocation().longitude;
                baiduMap.clear();
                zoomMap();
                initData(false);
                if (geocodeStep == 1) {
                    starLat = new LatLng(geoCodeResult.getLocation().latitude, geoCodeResult.getLocation().longitude);
                    // The end box is read when the start result arrives, so an edit made in
                    // between is what gets geocoded.
                    geoCoder.geocode(new GeoCodeOption().city(searchCity()).address(et_end.getText().toString()));
                    geocodeStep = 2;
                } else if (geocodeStep == 2) {
                    endLat = new LatLng(geoCodeResult.getLocation().latitude, geoCodeResult.getLocation().longitude);
                    DialogUtil.showProgressDialog(ChooseGasStationActivity.this);
                    PlanNode stNode = PlanNode.withLocation(starLat);
                    PlanNode enNode = PlanNode.withLocation(endLat);
                    // The progress dialog opened above is closed by onGetDrivingRouteResult.
                    mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
                    geocodeStep = 0;
                }

            }

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult geoCodeResult) {
            if (geoCodeResult != null && geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            }
            DialogUtil.showShortToast(ChooseGasStationActivity.this, geoCodeResult.toString());
        }
    };
    /**
     * 设置路线查询结果监听器
     */

    private OnGetRoutePlanResultListener getRoutePlanListener = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult result) {
        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            DialogUtil.closeDialog();
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                is_Line = "1";
                // clear removes the station markers too, and the delayed initData adds new ones on
                // top of the route.
                baiduMap.clear();
                DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(baiduMap);
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getLatlng reads whatever view the map shows after the 300 ms delay, and
                        // those corners go out with is_line "1".
                        getLatlng();
                        initData(false);
                    }
                }, 300);

            } else {
                DialogUtil.showShortToast(ChooseGasStationActivity.this, "请输入正确的地址！");
            }

        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult result) {
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult result) {
        }
    };

    /**
     * Adds nothing to DrivingRouteOverlay, so the route is drawn with that class's defaults.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }}


    /**
     * The region filter stores the picked names, not ids. Cancel resets them to empty strings,
     * which getStationListUrl sends the same way as null.
     */
    private void showCityPicker(final TextView textView) {
        /***
         * 弹出城市选择器
         */
        final MyWheelDialog dialog = new MyWheelDialog(this);
        dialog.show();
        dialog.setOkClickClitenear(new MyWheelDialog.OkClickClitenear() {
            @Override
            public void okClick() {
                dialog.dismiss();
                // The label joins the three names without spaces, while resumePopFilter later
                // shows them separated by spaces.
                textView.setText(dialog.mCurrentProviceName + dialog.mCurrentCityName + dialog.mCurrentDistrictName);
                stateParams = dialog.mCurrentProviceName;
                cityParams = dialog.mCurrentCityName;
                areaParams = dialog.mCurrentDistrictName;
            }
        });
        dialog.setCancelClickListenear(new MyWheelDialog.CancelClickListenear() {
            @Override
            public void cancelClick() {
                dialog.dismiss();
                textView.setText("省份 城市 县区");
                stateParams = "";
                cityParams = "";
                areaParams = "";
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
        finish();
    }

    /**
     * Fetches oil categories and models and builds one entry per model, joined to its category by
     * the first id in category_id and named category plus model. It then installs a new horizontal
     * adapter, restores the selection and attaches a single-select click handler that drives
     * modelParams.
     */
    private void loadOil() {

        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method", "app_oil_model");
        map.put("method_type", "get");
        map.put("uid", uid);
        map.put("account", PrefUtils.getString(this, "stationAccount", ""));

        String url = GetUrl.getUrl(map, this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    int code = object.getInt("code");
                    if (code == 200) {
                        oilList.clear();
                        JSONObject dataObject = object.getJSONObject("data");
                        JSONArray categArray = dataObject.getJSONArray("oil_categ");
                        JSONArray modelArray = dataObject.getJSONArray("model_data");

                        for (int j = 0; j < modelArray.length(); j++) {
                            ModelAndTypeBean modelAndTypeBean = new ModelAndTypeBean();
                            JSONObject jo = modelArray.getJSONObject(j);
                            JSONArray categoryArray = jo.getJSONArray("category_id");
                            String modelName = jo.getString("name");
                            // Only the first id in category_id is used to find the category.
                            int categoryId = categoryArray.getInt(0);
                            int modelId = jo.getInt("id");
                            for (int i = 0; i < categArray.length(); i++) {
                                JSONObject jsonObject = categArray.getJSONObject(i);
                                int id = jsonObject.getInt("id");
                                String name = jsonObject.getString("name");
                                // A model whose category is not found is still added, with no ids
                                // or name set.
                                if (categoryId == id) {
                                    modelAndTypeBean.setModelID(modelId);
                                    modelAndTypeBean.setTypeID(id);
                                    modelAndTypeBean.setName(name + modelName);
                                }
                            }
                            oilList.add(modelAndTypeBean);
                        }
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ChooseGasStationActivity.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        oilRecycle.setLayoutManager(linearLayoutManager);
                        oilAdapter = new RecycleViewAdapter(ChooseGasStationActivity.this, oilList);

                        oilRecycle.setAdapter(oilAdapter);
                        // Restoring before the click handler is attached moves the selected model
                        // to index 0, so click positions refer to the reordered list.
                        resumePopFilter(2);//筛选页面恢复数据
                        oilAdapter.setItemClicklisener(new RecycleViewAdapter.ItemClicklisener() {
                            @Override
                            public void click(int position) {
                                // Single-select toggle. Tapping an unselected item stores its
                                // model id and clears all others, and tapping the selected one
                                // clears modelParams. For example, tapping an item with id 15 sets
                                // modelParams to "15".
                                for (int i = 0; i < oilList.size(); i++) {

                                    ModelAndTypeBean m = oilList.get(i);
                                    if (i == position) {
                                        if (m.isSelect()) {
                                            modelParams = null;

                                        } else {
                                            modelParams = m.getModelID() + "";
                                        }
                                        m.setSelect(!m.isSelect());

                                    } else {
                                        m.setSelect(false);
                                    }
                                }
                                oilAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                    // The dialog is closed even when code is not 200. Those replies show no
                    // message here.
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.showShortToast(ChooseGasStationActivity.this, s);
                DialogUtil.closeDialog();
            }
        });
    }

    /**
     * Fetches the gas companies, storing each company id in the bean's model id field. It installs
     * a horizontal adapter, restores the selection and adds a single-select handler that sets
     * companyParams the same way the oil list sets modelParams.
     */
    private void loadCompany() {
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method", "app_gas_type");
        map.put("method_type", "get");
        map.put("uid", uid);


        String url = GetUrl.getUrl(map, this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    int code = object.getInt("code");
                    if (code == 200) {
                        companyList.clear();
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            ModelAndTypeBean model = new ModelAndTypeBean();
                            JSONObject jo = array.getJSONObject(i);
                            model.setName(jo.getString("name"));
                            model.setModelID(jo.getInt("id"));
                            companyList.add(model);
                        }
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ChooseGasStationActivity.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        companyRecycle.setLayoutManager(linearLayoutManager);
                        companyAdapter = new RecycleViewAdapter(ChooseGasStationActivity.this, companyList);
                        companyRecycle.setAdapter(companyAdapter);

                        // Type 1 restores the company selection. The name box and region label are
                        // restored again as part of every call.
                        resumePopFilter(1);//筛选popwindow的数据回显

                        companyAdapter.setItemClicklisener(new RecycleViewAdapter.ItemClicklisener() {
                            @Override
                            public void click(int position) {
                                for (int i = 0; i < companyList.size(); i++) {

                                    ModelAndTypeBean m = companyList.get(i);
                                    if (i == position) {
                                        if (m.isSelect()) {
                                            companyParams = null;
                                        } else {
                                            companyParams = m.getModelID() + "";
                                        }
                                        m.setSelect(!m.isSelect());

                                    } else {
                                        m.setSelect(false);
                                    }
                                }
                                companyAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        DialogUtil.showShortToast(ChooseGasStationActivity.this, object.getString("data"));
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

    /**
     * 重设参数
     */
    private void revert() {
        nameParams = "";
        stateParams = null;
        cityParams = null;
        areaParams = null;
        companyParams = null;
        modelParams = null;
        et_name.setText(nameParams);
        tv_city.setText("省份 城市 县区");
        for (ModelAndTypeBean m : companyList) {
            m.setSelect(false);
        }
        for (ModelAndTypeBean m : oilList) {
            m.setSelect(false);
        }
        if (oilAdapter != null)
            oilAdapter.notifyDataSetChanged();
        if (companyAdapter != null)
            companyAdapter.notifyDataSetChanged();
    }


    /**
     * 筛选中还原上次的数据 （油品种类，公司种类，城市选择）
     *
     * @param type 1：公司，其他：油品
     */
    private void resumePopFilter(int type) {
        et_name.setText(nameParams);

        //省市区选择
        if (stateParams == null) {
            tv_city.setText("省份 城市 县区");
        } else {
            tv_city.setText(stateParams + " " + cityParams + " " + areaParams);
        }


        if (type == 1) {
            ModelAndTypeBean modelAndTypeBean = null;
            for (ModelAndTypeBean m : companyList) {
                if (("" + m.getModelID()).equals(companyParams)) {
                    m.setSelect(true);
                    modelAndTypeBean = m;

                } else {
                    m.setSelect(false);
                }

            }
            if (modelAndTypeBean != null) {
                companyList.remove(modelAndTypeBean);
                companyList.add(0, modelAndTypeBean);
            }

            companyAdapter.notifyDataSetChanged();
        } else {
            ModelAndTypeBean modelAndTypeBean = null;
            for (ModelAndTypeBean m : oilList) {
                if (("" + m.getModelID()).equals(modelParams)) {
                    m.setSelect(true);
                    modelAndTypeBean = m;
                } else {
                    m.setSelect(false);
                }
            }
            if (modelAndTypeBean != null) {
                oilList.remove(modelAndTypeBean);
                oilList.add(0, modelAndTypeBean);
            }
            if (oilAdapter != null)
                oilAdapter.notifyDataSetChanged();

        }
    }


    boolean needFooter = true;


    /**
     * 发送预约信息
     */
    private void sendAppointMsg(MaplistBean maplistBean) {
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method_type", "get");
        map.put("method", "app_appoint_msg");
        map.put("station_id", maplistBean.getStationID());
        map.put("appoint_id", PrefUtils.getString(ChooseGasStationActivity.this, "appoint_id", ""));
        map.put("uid", uid);
        map.put("account", PrefUtils.getString(ChooseGasStationActivity.this, "stationAccount", ""));
        String url = GetUrl.getUrl(map, this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200) {
                        Log.e("预约消息", "预约成功~");
                        //预约成功后跳转
                        if (mPopupWindow != null)
                            mPopupWindow.dismiss();
                        Intent intent = new Intent(ChooseGasStationActivity.this, StationCodeActivity.class);
                        startActivity(intent);

                    } else {

                        Log.e("预约消息", object.getString("data"));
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(ChooseGasStationActivity.this, StationDetailsActivity.class);
        intent.putExtra("stationID", mData.get(i).getStationID());
        intent.putExtra("distance", mData.get(i).getDistance());
        intent.putExtra("img", mData.get(i).getImg());
        intent.putExtra("la", mData.get(i).getLatLng().latitude);
        intent.putExtra("lo", mData.get(i).getLatLng().longitude);
        startActivity(intent);
    }

    @Override
    public void click(int position) {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
        MaplistBean maplistBean = mData.get(position);
        if (PrefUtils.getString(this, "appoint_id", "").equals("")) {
            Intent intent = new Intent(ChooseGasStationActivity.this, SqjyActivity.class);
            intent.putExtra("name", mData.get(position).getName());
            intent.putExtra("id", mData.get(position).getStationID());
            startActivity(intent);
        } else {
            sendAppointMsg(maplistBean);
        }
    }

    /**
     * Converts screen pixel (0,0) and (width,height) of the whole display to map coordinates,
     * giving the top-left and bottom-right bounds for the route-mode query. On a 1080×1920
     * display, the second point is pixel (1080,1920).
     */
    private void getLatlng() {
        Point pt = new Point();
        pt.x = 0;
        pt.y = 0;
        LatLng ll = baiduMap.getProjection().fromScreenLocation(pt);
        leftTopLat = "" + ll.latitude;
        leftTopLon = "" + ll.longitude;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Point pty = new Point();
        pty.x = dm.widthPixels;
        pty.y = dm.heightPixels;
        LatLng lly = baiduMap.getProjection().fromScreenLocation(pty);
        rightBottomLat = "" + lly.latitude;
        rightBottomLong = "" + lly.longitude;
    }


}
