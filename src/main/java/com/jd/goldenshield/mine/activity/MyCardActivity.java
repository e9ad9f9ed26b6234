/*
 * Shows the cards bound to the user and opens the page to bind a new card or a card's history.
 * onResume calls getDataFromNet every time the page becomes visible, so a card bound on
 * AddCardActivity appears on return. Each successful response builds a new list and a new
 * MyAdapter, which replaces the old adapter. Each row's two links call openHistory with a flag and
 * that row's bean, and openHistory passes them to HistoryCheckActivity.
 */
package com.jd.goldenshield.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.QueryCustomBean;
import com.jd.goldenshield.home.activity.HistoryCheckActivity;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.DialogUtil;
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
 * 我的鲁通卡：已绑定的鲁通卡列表，可进入历史账单、通行记录和绑定鲁通卡
 */
public class MyCardActivity extends BaseActivity {

    /**
     * The empty view is set once, so a response with no cards shows the empty layout.
     */
    private ListView mListView;
    private Button btnAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText("我的鲁通卡");
        mListView = (ListView) findViewById(R.id.lv_my_card);
        mListView.setEmptyView(findViewById(R.id.ll_empty));
        btnAdd = (Button) findViewById(R.id.btn_add_card);
        // The activity is the shared click listener; onClick below tells views apart by id.
        btnAdd.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_card;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 绑定新卡回来后重新加载
        getDataFromNet();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the add button is handled here.
        super.onClick(v);
        if (v.getId() == R.id.btn_add_card) {
            startActivity(new Intent(this, AddCardActivity.class));
        }
    }

    private void getDataFromNet() {
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        // uid is inherited from BaseActivity.
        map.put("uid", uid);
        map.put("method", "app_user_lutong_list");
        map.put("method_type", "get");
        String url = GetUrl.getUrl(map, this);
        HttpUtils http = new HttpUtils();
        // A zero cache expiry makes a reload after binding fetch the new list rather than a cached
        // reply.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {
                DialogUtil.showShortToast(MyCardActivity.this, "网络连接失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    if (obj.getInt("code") == 200) {
                        // Each response gets a fresh list, so a parse error part way through never
                        // reaches the adapter on screen.
                        ArrayList<QueryCustomBean> datas = new ArrayList<>();
                        JSONArray jsonArray = obj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);
                            // Every card needs all four keys; a missing key throws, and the whole
                            // response is dropped with only a printed stack trace.
                            datas.add(new QueryCustomBean(data.getString("card_number"),
                                    data.getString("vehicle_information"), data.getString("pass_times"),
                                    data.getString("spending_amount")));
                        }
                        // Every successful load sets a new adapter, and the previous one is
                        // discarded.
                        mListView.setAdapter(new MyAdapter(MyCardActivity.this, datas, R.layout.item_query_custom));
                    } else if (obj.getString("data").equals("Token 失效")) {
                        DialogUtil.noTokenDialog(MyCardActivity.this);
                    } else {
                        DialogUtil.showShortToast(MyCardActivity.this, obj.getString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 与 QueryCustomActivity 相同：历史账单 "0x001"，通行记录 "0x002"
     */
    private void openHistory(String flag, QueryCustomBean bean) {
        // The history page gets the flag under "FLAG", along with the row's card number and
        // vehicle text.
        Intent intent = new Intent(this, HistoryCheckActivity.class);
        intent.putExtra("FLAG", flag);
        intent.putExtra("autoInfo", bean.autoMessage);
        intent.putExtra("cardNum", bean.card);
        startActivity(intent);
    }

    class MyAdapter extends CommonAdapter<QueryCustomBean> {

        public MyAdapter(Context context, List<QueryCustomBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final QueryCustomBean t) {
            // Counts and amounts are shown with a unit appended: a pass count of "3" becomes "3次"
            // and an amount of "120.5" becomes "120.5元".
            holder.setText(R.id.query_card, t.card).setText(R.id.auto_message, t.autoMessage)
                    .setText(R.id.no_pass_count, t.noPassCount + "次").setText(R.id.no_account, t.noAccount + "元");
            // Rows are recycled, so both listeners are set on every bind; capturing t makes each
            // click use the bean the row currently shows.
            holder.getView(R.id.ll_history_check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHistory("0x001", t);
                }
            });
            holder.getView(R.id.ll_history_pass_record).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHistory("0x002", t);
                }
            });
        }
    }
}
