/*
 * Fetches the user's card list from the server, optionally narrows it to the card number passed in
 * the launching intent, and shows each card with its vehicle info, pass count and spending amount.
 * onCreate reads the "cardNum" extra before initView binds the views and initData starts the GET
 * request. The request callback hands the response to progressData, which rebuilds the datas list
 * and installs the adapter. Tapping a row then wires its two inner sections to open
 * HistoryCheckActivity, reading the card from datas at that position.
 */
package com.jd.goldenshield.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.QueryCustomBean;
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

public class QueryCustomActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView tvTitle;
    private ListView mListView;
    private ArrayList<QueryCustomBean> datas;
    /**
     * Filter taken from the launching intent: when null every returned card is listed, otherwise
     * only the card whose number equals it.
     */
    private String cardNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initData so the filter is already set when progressData runs on the
        // response.
        cardNum = getIntent().getStringExtra("cardNum");
        initView();
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_query_custom;
    }

    private void initData() {
        tvTitle.setText("选择鲁通卡");
        // The request is asynchronous, so the list shows its empty view until onSuccess passes the
        // response to progressData.
        getDataFromNet();
        mListView.setOnItemClickListener(this);
    }

    private void getDataFromNet() {
        HashMap<String,String> map = new HashMap<>();
        map.put("db","jdwl");
        map.put("uid",uid);
        map.put("method","app_user_lutong_list");
        map.put("method_type","get");
        String url = GetUrl.getUrl(map,this);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {
                Toast.makeText(QueryCustomActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                progressData(json);
            }
        });
    }

    protected void progressData(String json) {
        // datas is replaced on each parse, so the positions used in onItemClick always index the
        // list the current adapter was built from.
        datas = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            // A missing "code" throws JSONException, which is caught below; codes other than 200
            // and 400 leave the list untouched without any message.
            int code = obj.getInt("code");
            if(code==200){
                JSONArray jsonArray = obj.getJSONArray("data");
                for(int i = 0;i < jsonArray.length();i++){
                    JSONObject data = (JSONObject) jsonArray.opt(i);
                    String autoInfo = data.getString("vehicle_information");
                    String passTimes = data.getString("pass_times");
                    String spendAmount = data.getString("spending_amount");
                    String cardNumber = data.getString("card_number");
                    // Example: with cardNum "123" and cards "123" and "456" in the response, one
                    // row is added; with no extra, both are added.
                    if(cardNum!=null){
                   if(cardNum.equals(cardNumber)){
                    datas.add(new QueryCustomBean(cardNumber, autoInfo, passTimes, spendAmount));
                   }
                    }else {
                       datas.add(new QueryCustomBean(cardNumber, autoInfo, passTimes, spendAmount));
                    }

                }
                // A fresh adapter is built over the new datas list rather than updating the old
                // one.
                MyAdapter mAdapter = new MyAdapter(this,datas,R.layout.item_query_custom);
                mListView.setAdapter(mAdapter);
            }else if(code==400){
                // On 400 the "data" field holds an error message string instead of an array.
                String error = obj.getString("data");
                Toast.makeText(QueryCustomActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Parse errors are only printed, so no adapter is set and the empty view stays
            // visible.
            e.printStackTrace();
    }
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        mListView = (ListView) findViewById(R.id.lv_pager_index_activity2);
        // The empty view is shown while there is no adapter or datas is empty.
        mListView.setEmptyView(findViewById(R.id.ll_empty));
        // Returning false leaves scrolling and item clicks to the ListView's own handling.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //返回false，不拦截触摸事件
                return false;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // These listeners are attached only when the row receives an item click, so a section
        // opens HistoryCheckActivity on a later tap after its row has been clicked once.
        LinearLayout llCheck = (LinearLayout) view.findViewById(R.id.ll_history_check);
        LinearLayout llPassRecord = (LinearLayout) view.findViewById(R.id.ll_history_pass_record);
        llCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QueryCustomActivity.this,HistoryCheckActivity.class);
                // Both sections open the same activity with the same extras; only the FLAG value
                // differs ("0x001" here, "0x002" below).
                intent.putExtra("FLAG", "0x001");
                // position is final so the listener can read datas at the moment of the click.
                intent.putExtra("autoInfo", datas.get(position).autoMessage);
                intent.putExtra("cardNum", datas.get(position).card);
                startActivity(intent);
            }
        });
        llPassRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QueryCustomActivity.this,HistoryCheckActivity.class);
                intent.putExtra("FLAG", "0x002");
                intent.putExtra("autoInfo", datas.get(position).autoMessage);
                intent.putExtra("cardNum", datas.get(position).card);
                startActivity(intent);
            }

        });
    }

    /**
     * Binds each QueryCustomBean onto the text views of item_query_custom through CommonAdapter's
     * convert hook.
     */
    class MyAdapter extends CommonAdapter<QueryCustomBean> {

        public MyAdapter(Context context, List<QueryCustomBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, QueryCustomBean t) {
            // Pass count and amount get fixed suffixes appended, e.g. pass_times "3" shows as
            // "3次".
            holder.setText(R.id.query_card,t.card).setText(R.id.auto_message,t.autoMessage).
                    setText(R.id.no_pass_count,t.noPassCount+"次").setText(R.id.no_account,t.noAccount+"元");
        }

    }
}
