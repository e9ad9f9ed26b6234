/*
 * Lists the user's used fuel codes fetched from the server and opens the detail page for the
 * tapped entry. onCreateView sets up the list, the HTTP client, the station account and the user,
 * then calls initData. onHiddenChanged calls initData again each time the fragment is shown.
 * initData clears and refills mData, the same list the adapter was built on, and then notifies the
 * adapter, so the rows on screen match the click positions. Server error messages appear as
 * toasts, and the token-expiry message gets its own dialog.
 */
package com.jd.goldenshield.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.adapter.YsxAdapter;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.bean.UserBean;
import com.jd.goldenshield.bean.YsxBean;
import com.jd.goldenshield.home.activity.QRCodeDetailActivity;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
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
 * 已使用加油码列表（app_get_used_appoint_list），点击条目查看详情
 */
public class YsyFragment extends Fragment {
    /**
     * Shared with the adapter: after onCreateView the list is only cleared and refilled, never
     * reassigned, so notifyDataSetChanged shows the new entries.
     */
    private List<YsxBean> mData;
    private ListView lv;
    private YsxAdapter adapter;
    private String account;
    /**
     * Read once in onCreateView; when it is null, requests carry an empty uid.
     */
    UserBean userBean;
    private HttpUtils httpUtils;
    /**
     * The ListView shows this layout instead of the list while mData is empty.
     */
    private LinearLayout emptyView;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a reload; hiding the fragment does nothing.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ysy, container, false);
        lv = (ListView) v.findViewById(R.id.lv);
        emptyView = (LinearLayout) v.findViewById(R.id.ll_empty);
        lv.setEmptyView(emptyView);

        mData = new ArrayList<>();
        adapter = new YsxAdapter(getActivity(), mData);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions index mData directly, because this list has no header rows.
                YsxBean bean = mData.get(position);
                Intent intent = new Intent(getActivity(), QRCodeDetailActivity.class);
                intent.putExtra("status", "1");
                intent.putExtra("appoint", bean.getQrcode());
                intent.putExtra("appoint_id", bean.getId());
                startActivity(intent);
            }
        });

        httpUtils = new HttpUtils();
        // A zero cache expiry makes every reload reach the server instead of reusing an earlier
        // GET reply for the same URL.
        httpUtils.configCurrentHttpCacheExpiry(0L);
        // Empty when no station account was saved; the request is still sent with an empty value.
        account = PrefUtils.getString(getActivity(), "stationAccount", "");
        userBean = GlobalApplication.getInstance().getUserBean();
        initData();

        return v;
    }

    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method_type", "get");
        map.put("uid", userBean == null ? "" : userBean.getUid());
        map.put("method", "app_get_used_appoint_list");
        map.put("account", account);
        String url = GetUrl.getUrl(map, getActivity());
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // Only code 200 touches the list; any other code leaves the old entries on
                    // screen.
                    if (object.getInt("code") == 200) {
                        mData.clear();
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            // JSON keys map to the bean as appoint to qrcode, vehcile to car,
                            // oid_model_name to number, amount to price, create_date to time and
                            // id to id; a missing key throws and is caught below.
                            mData.add(new YsxBean(jo.getString("appoint"), jo.getString("vehcile"),
                                    jo.getString("oid_model_name"), jo.getString("amount"),
                                    jo.getString("create_date"), jo.getString("id")));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // On failure "data" holds a message: the exact text "Token 失效" opens the
                        // token dialog, and any other text is shown as a toast.
                        if (object.getString("data").equals("Token 失效")) {
                            DialogUtil.noTokenDialog(getActivity());
                        } else {
                            DialogUtil.showShortToast(getActivity(), object.getString("data"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure keeps the current list and only shows a toast.
                DialogUtil.showShortToast(getActivity(), "连接服务器失败");
            }
        });
    }
}
