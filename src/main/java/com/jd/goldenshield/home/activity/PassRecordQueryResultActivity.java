/*
 * Shows the billing records returned for one pass. The intent supplies a pass id, a card number
 * and vehicle text. initView adds a list header with the card and vehicle strings, and initData
 * then sends an asynchronous GET built by GetUrl and sets the title. When the reply arrives,
 * progressData parses it. A code of 200 turns each entry of the data array into a QueryResultBean
 * and installs a new MyAdapter, and a code of 400 toasts the server's message. MyAdapter writes
 * each bean into an item row and colours its state label by the state value.
 */
package com.jd.goldenshield.home.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.QueryResultBean;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.ViewHolder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassRecordQueryResultActivity extends BaseActivity {
    private ListView mListView;
    private TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run first because initData writes to tvTitle, and the request's callback
        // writes to mListView; both are assigned only in initView.
        initView();
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pass_record_query_result;
    }

    private void initData() {
        getIntent().getStringExtra("pass_id");
        getDataFromNet();
        tvTitle.setText("查询结果");
    }

    //获取数据
    private void getDataFromNet() {
        // The "pass_id" extra must be present, because URLEncoder.encode throws
        // NullPointerException on a null value. Encoding keeps reserved characters in the id from
        // breaking the query string that GetUrl builds.
        String passId=getIntent().getStringExtra("pass_id");
        HashMap<String,String> map=new HashMap<String,String>();
        map.put("db","jdwl");
        map.put("uid",uid);
        map.put("method","app_historical_bill_msg");
        map.put("pass_ids", URLEncoder.encode(passId));
        map.put("method_type","get");
        String url= GetUrl.getUrl(map,this);
        HttpUtils http=new HttpUtils();
        // The request is asynchronous. On failure only a toast appears, and the list keeps just
        // its header row.
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(PassRecordQueryResultActivity.this,"网络连接失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json=responseInfo.result;
                progressData(json);
            }
        });



    }
    /**
     * Any code other than 200 or 400 is ignored without feedback. If a data entry lacks any of the
     * five keys, getString throws JSONException, which is caught below, so no adapter is set and
     * only the header shows.
     */
    protected void progressData(String json) {
        ArrayList<QueryResultBean> datas=new ArrayList<QueryResultBean>();
        try {
            JSONObject obj=new JSONObject(json);
            int code = obj.getInt("code");
            if(code== 200){
                JSONArray jsonArray = obj.getJSONArray("data");
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject data = (JSONObject) jsonArray.opt(i);
                    String debitmoney = data.getString("debitmoney");

                    String debittype = data.getString("debittype");
                    String settlementdate = data.getString("settlementdate");
                    String detail = data.getString("detail");
                    String consumptiondate=data.getString("consumptiondate");
                    // The arguments go in the order consumption date, settlement date, debit type,
                    // amount, detail, so the QueryResultBean constructor's parameter order must
                    // match.
                    datas.add(new QueryResultBean(consumptiondate, settlementdate, debittype, debitmoney,detail));
                }
                // A new adapter is built for each successful reply and replaces any earlier one on
                // the list.
                MyAdapter mAdapter=new MyAdapter(this,datas,R.layout.item_query_result);
                mListView.setAdapter(mAdapter);
            }else if(code==400){
                String error=obj.getString("data");
                Toast.makeText(this,error,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        String cardNum = getIntent().getStringExtra("cardNum");
        String autoInfo = getIntent().getStringExtra("autoInfo");
        mListView = (ListView) findViewById(R.id.lv_query_result);
        //添加header,显示卡号和车辆信息
        View headerView = LayoutInflater.from(this).inflate(R.layout.card_auto_message, null);
        TextView tvCardNum = (TextView) headerView.findViewById(R.id.tv_card_num);
        TextView tvAutoInfo = (TextView) headerView.findViewById(R.id.tv_auto_info);
        tvCardNum.setText(cardNum);
        tvAutoInfo.setText(autoInfo);
        mListView.addHeaderView(headerView);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }
    /**
     * 通用adapter
     */
    class MyAdapter extends CommonAdapter<QueryResultBean> {
        public MyAdapter(Context context, List<QueryResultBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, QueryResultBean t) {
            holder.setText(R.id.custom_time, t.customTime)
                  .setText(R.id.account_time, t.accountTime)
                  .setText(R.id.result_money, t.money)
                  .setText(R.id.result_remark, t.remark);
            // Only states "1" and "2" set the label and its colour; other values leave the label
            // as the row layout or a reused row left it. A null state throws NullPointerException
            // here.
            if (t.state.equals("1")) {
                //未扣款
                holder.setText(R.id.result_state, "未扣款");
                holder.setTextColor(R.id.result_state, getResources().getColor(R.color.orange_background));
            } else if (t.state.equals("2")) {
                //已扣款
                holder.setText(R.id.result_state, "已扣款");
                holder.setTextColor(R.id.result_state,getResources().getColor(R.color.blue_bg));
            }
        }
    }
}
