/*
 * Lists the user's online appointments under a fixed header and opens AppointDetailActivity for a
 * tapped row. onCreate only builds the views; each onResume calls initData, which refetches the
 * list over HTTP GET and rewires the row and thumbnail listeners, so returning to the screen shows
 * fresh data. progressData rebuilds datas and a new adapter on every response, and onItemClick
 * maps list positions back to datas through the header offset. A thumbnail tap shows the full
 * PhotoView and a photo tap hides it.
 */
package com.jd.goldenshield.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.GenericBean;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.ViewHolder;
import com.jd.goldenshield.view.PhotoView;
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

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 在线预约页面
 */
public class CarAppointmentActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * Replaced by a new list on every response; onItemClick reads whichever list was set last.
     */
    private ArrayList<GenericBean> datas;
    private ImageView btn_menu;
    private PhotoView photo;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_query_custom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    private void initData() {
        getDataFromNet();
        mListView.setOnItemClickListener(this);
        ImageView mimageView = (ImageView) findViewById(R.id.iv_image_view);
        mimageView.setOnClickListener(new View.OnClickListener() {//点击出现大图,再次点点击,小图出现
            @Override
            public void onClick(View v) {
                photo.setVisibility(View.VISIBLE);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show too, since onResume follows onCreate, so loading and listener setup
        // happen here rather than in onCreate.
        initData();
    }
    private void getDataFromNet() {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_appointment_list");
        map.put("method_type", "get");
        // GetUrl.getUrl builds the GET URL from the map, asking for the appointment list of this
        // uid.
        String url = GetUrl.getUrl(map, this);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {


            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(CarAppointmentActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                progressData(json);
            }
        });
    }

    /**
     * Parses the response into a fresh datas and always installs a new adapter, even when the code
     * is not 200 or parsing throws; then the list shows only the rows parsed before that point,
     * possibly none.
     */
    protected void progressData(String json) {
        datas = new ArrayList<GenericBean>();
        try {
            JSONObject obj = new JSONObject(json);
            int code = obj.getInt("code");
            if (code == 200) {
                JSONArray jsonArray = obj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = (JSONObject) jsonArray.opt(i);
                    String phone = data.getString("phone");
                    String title = data.getString("title");
                    String address = data.getString("address");
                    String cid = data.getString("cid");
                    // The four values are read back through GenericBean's fields: convert shows
                    // tvContent as the title, mImageUrl as the address and tvTitle as the phone,
                    // and onItemClick takes the cid from sencondContent.
                    datas.add(new GenericBean(phone, title, address,cid));

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyAdapter mAdapter = new MyAdapter(this, datas, R.layout.item_appointment);
        mListView.setAdapter(mAdapter);
    }


    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_pager_index_activity2);
        // The header occupies list position 0, which onItemClick accounts for.
        mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.appointment_top,null));
        mListView.setEmptyView(findViewById(R.id.ll_empty));
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("在线预约");
        btn_menu = (ImageView) findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(this);
        photo = (PhotoView) findViewById(R.id.custom_photo_view);
        photo.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                 photo.setVisibility(View.GONE);

            }
        });

    }

    class MyAdapter extends CommonAdapter<GenericBean> {
        public MyAdapter(Context context, List<GenericBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, GenericBean t) {
            holder.setText(R.id.tv_appointment_title, t.tvContent)
                    .setText(R.id.tv_appointment_content, t.mImageUrl)
                    .setText(R.id.tv_appointment_phone, t.tvTitle);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so it is ignored and row n maps to datas index n-1; e.g.
        // position 1 reads datas.get(0).
        if (position > 0) {
            String cid = datas.get(position-1).sencondContent;
            Intent intent = new Intent(this, AppointDetailActivity.class);
            // AppointDetailActivity reads this extra as "cid" in its onCreate.
            intent.putExtra("cid", cid);
            startActivity(intent);
        }
    }


}
