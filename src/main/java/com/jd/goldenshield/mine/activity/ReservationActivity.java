/*
 * Lists the user's reservations. On creation it requests app_my_appointment for the inherited uid
 * and parses the reply into MyReservationBean items for a ListView. The request callback hands the
 * JSON to progressData, which fills datas and only then creates and sets the adapter. Until that
 * happens, or when the list is empty, the ll_empty view is shown. A 400 reply shows the server's
 * message, and a JSON error leaves the list unset.
 */
package com.jd.goldenshield.mine.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.MyReservationBean;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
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

/**
 * 我的预约
 */
public class ReservationActivity extends BaseActivity {


    private ListView mListView;
    private TextView tvTitle;
    private ArrayList<MyReservationBean> datas;
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bitmapUtils = new BitmapUtils(this);

        initView();

        initData();

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_query_custom;
    }

    private MyAdapter mAdapter;

    private void initData() {
        // The list is created before the request so that progressData can append to it. Each call
        // to initData starts from an empty list.
        datas = new ArrayList<>();

        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_my_appointment");
        map.put("method_type", "get");

        String url = GetUrl.getUrl(map, this);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(ReservationActivity.this, "连接网络失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                String json = info.result;
                progressData(json);
            }
        });
        // Runs right after the asynchronous send is queued, before the reply arrives. initView
        // must run first so that tvTitle is set.
        tvTitle.setText("我的预约单");
    }

    protected void progressData(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int code = obj.getInt("code");
            if (code == 200) {
                // getJSONArray throws if data is missing or is not an array. The catch below
                // handles that and leaves the list unset.
                JSONArray jsonArray = obj.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = (JSONObject) jsonArray.opt(i);
                    // Every field is read with getString, so one missing key aborts the whole loop
                    // and no adapter is set, even for entries already added.
                    String date = data.getString("date");
                    String appointment = data.getString("appointment_name");
                    String estimatedTime = data.getString("estimated_time");
                    String orderNumber = data.getString("order_number");
                    String reservationNumber = data.getString("reservation_number");
                    String front_number = data.getString("front_number");
                    String state = data.getString("state");
                    // Constructor argument order: estimated time, appointment name, order number,
                    // reservation number, people ahead, state, date.
                    datas.add(new MyReservationBean(estimatedTime, appointment, orderNumber, reservationNumber, front_number, state, date));
                }
                // The adapter is built once over the full list after the loop. With an empty array
                // the list stays empty and the empty view shows.
                mAdapter = new MyAdapter(this, datas, R.layout.item_reservation);
                mListView.setAdapter(mAdapter);

            } else if (code == 400) {
                Toast.makeText(this, obj.getString("data"), Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_pager_index_activity2);
        // Shows ll_empty whenever the list has no adapter or the adapter has no items.
        mListView.setEmptyView(findViewById(R.id.ll_empty));
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }


    /**
     * Maps each reservation onto item_reservation text views with Chinese label prefixes. The 预计
     * row is filled from the bean's date field.
     */
    class MyAdapter extends CommonAdapter<MyReservationBean> {
        public MyAdapter(Context context, List<MyReservationBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, MyReservationBean t) {
            holder.setText(R.id.tv_order_num, "系统单号：" + t.order_number)
                    .setText(R.id.appointment_name, "预约车检中心：" + t.appointment_name)
                    .setText(R.id.reservation_number, "预约号：" + t.reservation_numbe)
                    .setText(R.id.front_number, "前面人数：" + t.front_number)
                    .setText(R.id.date, "预计：" + t.date)
                    .setText(R.id.state, "状态：" + t.state);
        }
    }

}
