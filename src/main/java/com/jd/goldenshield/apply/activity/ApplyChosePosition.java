/*
 * Fetches the list of collection places from the server and shows each one as a row with its name,
 * address and phone. Tapping a row sends a broadcast with the action
 * "com.example.goldenshield.position", carrying the place's title and place_id, and then closes
 * the activity. The datas list is filled by progressData and read both by the adapter and by
 * onItemClick, so a row position indexes the same entry in both.
 */
package com.jd.goldenshield.apply.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.GenericBean;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.ViewHolder;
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
 * Description:选择金盾网点
 * <p/>
 * 收款地点列表页面
 * 选择收款地点后，广播其名称和id
 */

public class ApplyChosePosition extends BaseActivity implements AdapterView.OnItemClickListener {

    private ImageView btn_menu;
    private ListView lv;
    /**
     * Replaced on every server response. It stays null until the first response arrives, and rows
     * only exist after that, so clicks cannot come earlier.
     */
    private ArrayList<GenericBean> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initEvent();
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_apply_position;
    }


    private void initEvent() {

        lv.setOnItemClickListener(this);
    }

    private void initData() {

        // The list has no local source; every visit to this screen shows what this single request
        // returns.
        getDataFromNet();
    }


    private void getDataFromNet() {


        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_get_collection_place");
        map.put("method_type", "get");

        String url = GetUrl.getUrl(map, this);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ApplyChosePosition.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                String json = arg0.result;


                progressData(json);
            }
        });

    }

    /**
     * On code 200, each element of data must carry phone, place_id, name and address. A missing
     * key raises JSONException and ends parsing, keeping the rows read so far. On 400 the data
     * string is shown as a toast and the list stays empty.
     */
    protected void progressData(String json) {

        datas = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            int code = obj.getInt("code");
            if (code == 200) {
                JSONArray jsonArray = obj.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = (JSONObject) jsonArray.opt(i);
                    String phone = data.getString("phone");
                    String placeId = data.getString("place_id");
                    String name = data.getString("name");
                    String address = data.getString("address");
                    // The constructor arguments are passed in the order name, address, phone,
                    // placeId. The adapter and onItemClick read the results back through the
                    // bean's fields.
                    datas.add(new GenericBean(name, address, phone, placeId));
                }

            } else if (code == 400) {
                String error = obj.getString("data");
                Toast.makeText(ApplyChosePosition.this, error, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is built even when nothing was parsed, so a failed load shows an empty list
        // instead of no adapter.
        MyAdapter adapter = new MyAdapter(ApplyChosePosition.this, datas, R.layout.item_appointment);


        lv.setAdapter(adapter);

    }

    private void initView() {

        lv = (ListView) findViewById(R.id.lv_apply_position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setAction("com.example.goldenshield.position");
        // The receiver gets tvTitle under "position" and sencondContent under "place_id". Calling
        // finish right after sending returns the user to the screen that started this one.
        intent.putExtra("position", datas.get(position).tvTitle);
        intent.putExtra("place_id",  datas.get(position).sencondContent);
        sendBroadcast(intent);
        finish();
    }


    class MyAdapter extends CommonAdapter<GenericBean> {

        public MyAdapter(Context context, List<GenericBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, GenericBean s) {

            // mImageUrl is placed into the phone TextView of item_appointment.
            holder.setText(R.id.tv_appointment_title, s.tvTitle)
                    .setText(R.id.tv_appointment_content, s.tvContent)
                    .setText(R.id.tv_appointment_phone, s.mImageUrl);

        }
    }
}
