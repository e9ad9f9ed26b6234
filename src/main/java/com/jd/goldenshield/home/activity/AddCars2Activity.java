/*
 * Lists the manager's registered vehicles and lets the user add, edit or delete them. initData
 * fetches app_get_manage_car into mData, which an AddCarAdapter displays. The adapter's delete
 * callback calls delete, and its edit callback reopens AddCarActivity with that row's bean. Adding
 * and editing both use request code 0, and onActivityResult reloads the whole list when
 * AddCarActivity returns result code 1. mData is shared by the adapter, the edit extras and
 * delete, so its indices must match the displayed rows.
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

public class AddCars2Activity extends BaseActivity {
    private ListView lv;
    private TextView tv_create_new;
    private ImageView iv_create_new;
    private Button next;
    private AddCarAdapter addCarAdapter;
    private List<AddCarBean> mData;
    private RelativeLayout rl_add;

    private HttpUtils httpUtils;
    private String account;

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
        mData = new ArrayList<>();
        account = PrefUtils.getString(this, "manageAccount", "");
        httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_new_car2;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_add:
                Intent intent = new Intent(AddCars2Activity.this, AddCarActivity.class);
                // No extras are passed, so AddCarActivity starts in add mode.
                startActivityForResult(intent, 0);
                break;
            case R.id.next:
                finish();
                break;
        }
    }

    /**
     * Each call rebuilds mData from the server, creates a new adapter and attaches its listeners
     * again.
     */
    private void initData() {
        GlobalApplication.getInstance().getUserBean();
        DialogUtil.showProgressDialog(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_get_manage_car");
        map.put("account", account);
        map.put("method_type", "get");
        String url = GetUrl.getUrl(map,this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200) {
                        JSONArray array = object.getJSONArray("data");
                        // mData is cleared only after a 200 reply, so a failed reload keeps the
                        // old rows.
                        mData.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            // Bean fields in order: plate, oil model name, category name, limit,
                            // and the numeric id turned into a string.
                            AddCarBean addCarBean = new AddCarBean(jo.getString("vehcile"), jo.getString("oid_model_name"),
                                    jo.getString("oid_category_name"), jo.getString("limit"),jo.getInt("id")+"");
                            mData.add(addCarBean);
                        }
                        addCarAdapter = new AddCarAdapter(mData, AddCars2Activity.this);
                        lv.setAdapter(addCarAdapter);
                        // Row height is recomputed each time the set of rows changes, here and
                        // after a delete.
                        SystemUtils.setListViewHeightBasedOnChildren(lv);
                        addCarAdapter.setDelWriteClickListener(new AddCarAdapter.DelWriteClickListener() {
                            @Override
                            public void delClick(int position) {
                                delete(position);
                            }

                            @Override
                            public void writeClick(int position) {
                                Intent intent = new Intent(AddCars2Activity.this, AddCarActivity.class);
                                Bundle bundle = new Bundle();
                                // Passing the row's bean under "data" puts AddCarActivity in edit
                                // mode with its fields prefilled.
                                bundle.putSerializable("data", mData.get(position));
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 0);
                            }
                        });
                    } else if (object.getString("data").equals("Token 失效")){
                        DialogUtil.noTokenDialog(AddCars2Activity.this);
                    }else
                        DialogUtil.showShortToast(AddCars2Activity.this, object.getString("data"));
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.closeDialog();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogUtil.closeDialog();
                DialogUtil.showShortToast(AddCars2Activity.this, "连接服务器失败");
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add and edit both use request code 0. Only result code 1 with a non-null intent triggers
        // a reload, and AddCarActivity passes a new Intent on each success.
        if (requestCode == 0 && resultCode == 1) {
            if (data!=null){
                initData();
            }
        }
    }

    /**
     * Cancels the vehicle at position on the server and, on success, removes the same index from
     * mData. position is captured when the request is sent, so mData must not change before the
     * reply arrives.
     */
    private void delete(final int position) {
        DialogUtil.showProgressDialog(this);
        GlobalApplication.getInstance().getUserBean();
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_cancel_car");
        map.put("manager_account", account);
        map.put("method_type", "get");
        // The id is the string built from the JSON id in initData.
        map.put("vehicle_id", mData.get(position).getId());
        String url = GetUrl.getUrl(map,this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200) {
                        mData.remove(position);
                        addCarAdapter.notifyDataSetChanged();
                        SystemUtils.setListViewHeightBasedOnChildren(lv);
                        DialogUtil.showShortToast(AddCars2Activity.this, "删除成功");
                    } else if (object.getString("data").equals("Token 失效")){
                        DialogUtil.noTokenDialog(AddCars2Activity.this);
                    }else
                        DialogUtil.showShortToast(AddCars2Activity.this, object.getString("data"));
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.closeDialog();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogUtil.closeDialog();
                DialogUtil.showShortToast(AddCars2Activity.this, "连接服务器失败");
            }
        });


    }
}
