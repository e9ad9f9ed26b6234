/*
 * Shows the vehicles tied to the stored manage account as a list, and lets the user add, edit or
 * delete them. onCreate wires the views, reads the account from preferences and calls initData.
 * initData fetches the list over GET and rebuilds the adapter. The adapter's delete and edit
 * callbacks lead to delete and to AddCarActivity. AddCarActivity is started with request code 0
 * for both add and edit, and a result code of 1 on return triggers a full reload. mData is shared
 * by the adapter and delete, so the position the adapter passes back must match mData's order.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.adapter.AddCarAdapter;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.AddCarBean;
import com.jd.goldenshield.bean.UserBean;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.MyActivityManager;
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

/**
 * @describe 车辆管理
 */
public class AddCarsActivity extends BaseActivity {


    private RelativeLayout rl_add;
    private ListView lv;
    private TextView tv_create_new;
    private AddCarAdapter addCarAdapter;
    /**
     * Backing list for the adapter. It is cleared and refilled on each successful load and shrunk
     * in place by delete, so it mirrors what the list view shows.
     */
    private List<AddCarBean> mData;
    private ImageView iv_create_new;
    UserBean userBean;
    private Button next;
    private HttpUtils httpUtils;
    /**
     * Read once in onCreate from the "manageAccount" preference, and empty if that preference was
     * never written. It is sent as "account" when loading and as "manager_account" when deleting.
     */
    private String account;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_new_car;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tintManager.setStatusBarTintResource(R.color.white);
        lv = (ListView) findViewById(R.id.lv);
        tv_create_new = (TextView) findViewById(R.id.tv_create_new);
        iv_create_new = (ImageView) findViewById(R.id.iv_create_new);
        next = (Button) findViewById(R.id.next);
        rl_add = (RelativeLayout) findViewById(R.id.rl_add);
        rl_add.setOnClickListener(this);
        next.setOnClickListener(this);
        mData = new ArrayList<AddCarBean>();
        userBean = GlobalApplication.getInstance().getUserBean();
        account = PrefUtils.getString(this, "manageAccount", "");
        httpUtils = new HttpUtils();
        // A zero cache expiry makes every GET reach the server, so the reload after an add or edit
        // is not served from a cached response for the same URL.
        httpUtils.configCurrentHttpCacheExpiry(0);
        initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_add:
                Intent intent = new Intent(AddCarsActivity.this, AddCarActivity.class);
                // Request code 0 is shared with the edit path, so onActivityResult treats an add
                // and an edit the same way.
                startActivityForResult(intent, 0);
                break;
            case R.id.next:
                Intent i = new Intent(AddCarsActivity.this, ManagerCenterActivity.class);
                startActivity(i);
                // This activity is pushed first so that popAllActivitys, which runs after
                // ManagerCenterActivity has been started, covers this screen as well.
                MyActivityManager.getInstance().pushActivity(this);
                MyActivityManager.getInstance().popAllActivitys();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 from AddCarActivity reloads; a back press or any other result
        // leaves the list as it was.
        if (requestCode == 0 && resultCode == 1)
            initData();
    }

    private void initData() {
        DialogUtil.showProgressDialog(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("db", "jdwl");
        // uid is not declared here; it is inherited from BaseActivity.
        map.put("uid", uid);
        map.put("method", "app_get_manage_car");
        map.put("account", account);
        map.put("method_type", "get");
        String url = GetUrl.getUrl(map, this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        // Cleared only once a 200 reply has parsed, so a failed or error reply
                        // leaves the previous rows in place.
                        mData.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each row needs all five keys, and a missing key throws JSONException
                            // partway through the loop. The numeric id becomes a string by
                            // concatenation, so 42 becomes "42", which delete later sends as
                            // vehicle_id.
                            AddCarBean addCarBean = new AddCarBean(jsonObject.getString("vehcile"), jsonObject.getString("oid_model_name"),
                                    jsonObject.getString("oid_category_name"), jsonObject.getString("limit"), jsonObject.getInt("id") + "");
                            mData.add(addCarBean);
                        }
                        // A new adapter is built on every load, so the delete and edit listener
                        // below has to be attached again each time.
                        addCarAdapter = new AddCarAdapter(mData, AddCarsActivity.this);
                        lv.setAdapter(addCarAdapter);
                        // The same height call runs again in delete after a row is removed.
                        SystemUtils.setListViewHeightBasedOnChildren(lv);
                        addCarAdapter.setDelWriteClickListener(new AddCarAdapter.DelWriteClickListener() {
                            @Override
                            public void delClick(int position) {
                                delete(position);
                            }

                            @Override
                            public void writeClick(int position) {
                                Intent intent = new Intent(AddCarsActivity.this, AddCarActivity.class);
                                Bundle bundle = new Bundle();
                                // Passes the selected AddCarBean as a Serializable extra under
                                // "data" so AddCarActivity opens that vehicle. position indexes
                                // mData directly.
                                bundle.putSerializable("data", mData.get(position));
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 0);
                            }
                        });
                    } else if (object.getString("data").equals("Token 失效")) {
                        DialogUtil.noTokenDialog(AddCarsActivity.this);
                    } else {
                        DialogUtil.showShortToast(AddCarsActivity.this, object.getString("data"));
                    }
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.closeDialog();
            }
        });
    }

    /**
     * Asks the server to cancel the vehicle at position. position is final so the callback can use
     * the same index: first to read the vehicle id, then to remove the row when a 200 reply
     * arrives.
     */
    private void delete(final int position) {
        DialogUtil.showProgressDialog(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_cancel_car");
        map.put("manager_account", account);
        map.put("method_type", "get");
        map.put("vehicle_id", mData.get(position).getId());
        String url = GetUrl.getUrl(map, this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200) {
                        // The row is removed locally instead of reloading the list, so no second
                        // request is made.
                        mData.remove(position);
                        addCarAdapter.notifyDataSetChanged();
                        SystemUtils.setListViewHeightBasedOnChildren(lv);
                        DialogUtil.showShortToast(AddCarsActivity.this, "删除成功");
                    } else {
                        DialogUtil.showShortToast(AddCarsActivity.this, object.getString("data"));
                    }
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.closeDialog();
            }
        });
    }


}
