/*
 * Lists the user's no-effect appointment codes in a swipeable list. A tap on a row opens its
 * detail screen, and a swipe action deletes the code on the server. initData fetches the list when
 * the view is created and again each time the hidden fragment is shown, then refills the shared
 * mData list. On each successful load it also builds a new adapter and rebinds the list listeners.
 * deleteNoEffectCode removes a row from mData only after the server confirms, then broadcasts a
 * code-change action so other screens can refresh.
 */
package com.jd.goldenshield.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jd.goldenshield.R;
import com.jd.goldenshield.adapter.YsxAdapter;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.bean.UserBean;
import com.jd.goldenshield.bean.YsxBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.home.activity.QRCodeDetailActivity;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.view.SwipeMenu;
import com.jd.goldenshield.view.SwipeMenuCreator;
import com.jd.goldenshield.view.SwipeMenuItem;
import com.jd.goldenshield.view.SwipeMenuListView;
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

public class YsxFragment extends Fragment {
    /**
     * The rows behind the adapter. The fragment clears and refills this list on each load, and the
     * click handlers read it at the moment of the click.
     */
    private List<YsxBean> mData;
    private SwipeMenuListView lv;
    private YsxAdapter adapter;
    private String account;
    /**
     * Read once in onCreateView and reused by every request; a null bean makes the uid an empty
     * string.
     */
    UserBean userBean;
    private HttpUtils httpUtils;
    private LinearLayout emptyView;

    /**
     * fragment隐藏显示切换是生命周期变化
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloading whenever the fragment becomes visible again keeps the list current after codes
        // change on other screens.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_code, container, false);
        lv = (SwipeMenuListView) v.findViewById(R.id.lv);
        emptyView = (LinearLayout) v.findViewById(R.id.ll_empty);
        // The list shows emptyView whenever it has no adapter or the adapter has no rows, which
        // covers the time before the first load and an empty server result.
        lv.setEmptyView(emptyView);


        mData = new ArrayList<>();


        httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0L);
        account = PrefUtils.getString(getActivity(), "stationAccount", "");
        userBean = GlobalApplication.getInstance().getUserBean();
        initData();

        return v;
    }

    /**
     * Gives each row one swipe item: a red delete button 80dp wide with an icon, so the menu index
     * passed to the click listener is always 0.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getActivity());
            deleteItem.setBackground(new ColorDrawable(Color.argb(0xFF,
                    0xFC, 0x5D, 0x51)));
            deleteItem.setWidth(dp2px(80));
            deleteItem.setIcon(R.drawable.delete);// 设置图片
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Scales by screen density and adds 0.5 so the int cast rounds to the nearest pixel: 80dp at
     * density 3.0 gives 240.5, which becomes 240, and at density 1.5 gives 120.5, which becomes
     * 120.
     */
    public int dp2px(float dipValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    private void deleteNoEffectCode(String id, final int position) {
        // A progress dialog stays up during the request; the success path closes it after handling
        // the reply, and onFailure closes it too.
        DialogUtil.showProgressDialog(getActivity());
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method_type", "get");
        map.put("uid", userBean == null ? "" : userBean.getUid());
        map.put("method", "app_delete_code");
        map.put("appoint_id", id);
        map.put("account", account);
        String url = GetUrl.getUrl(map, getActivity());
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200) {
                        // The row is removed from the list only after the server confirms the
                        // delete. position is the row index captured when the swipe happened; a
                        // reload or another delete since may have moved the row, which then stays.
                        if (position < mData.size() && mData.get(position).getId().equals(id)) {
                            mData.remove(position);
                        }
                        // The adapter is refreshed even when the position check above keeps the
                        // row, so the list redraws in both cases.
                        adapter.notifyDataSetChanged();
                        DialogUtil.showShortToast(getActivity(), "删除成功");
                        // Notifies other screens that listen for the code-change action that a
                        // code was deleted.
                        getActivity().sendBroadcast(new Intent().setAction(Constants.CODE_CHANGE_ACTION));
                    } else {
                        if (object.getString("data").equals("Token 失效")) {
                            DialogUtil.noTokenDialog(getActivity());
                        } else {
                            DialogUtil.showShortToast(getActivity(), object.getString("data"));
                        }
                    }
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.closeDialog();
                DialogUtil.showShortToast(getActivity(), "连接服务器失败");
            }
        });
    }

    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method_type", "get");
        map.put("uid", userBean == null ? "" : userBean.getUid());
        map.put("method", "app_get_no_effect_appoint_list");
        map.put("account", account);
        String url = GetUrl.getUrl(map, getActivity());
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Closes any open progress dialog before the reply is parsed; initData shows
                    // none of its own.
                    DialogUtil.closeDialog();
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200) {
                        // The list is emptied before refilling so repeated loads do not add
                        // duplicate rows.
                        mData.clear();
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            String appoint = jo.getString("appoint_id");
                            // The numeric id becomes a string, for example 42 becomes "42", and
                            // that string is what the delete request and its position check use.
                            String id = jo.getInt("id") + "";
                            String vehcile = jo.getString("vehcile");
                            String oid = jo.getString("oid_model_name");
                            String amount = jo.getString("amount");
                            String date = jo.getString("create_date");
                            YsxBean ysxBean = new YsxBean(appoint, vehcile, oid, amount, date, id);
                            mData.add(ysxBean);
                        }

                        // Each successful load creates a new adapter and new listeners over the
                        // same mData list, so earlier bindings are replaced instead of stacked.
                        adapter = new YsxAdapter(getActivity(), mData);
                        lv.setAdapter(adapter);
                        lv.setMenuCreator(creator);
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(getActivity(), QRCodeDetailActivity.class);
                                // The detail screen receives status "2" together with the tapped
                                // row's bean as a serializable extra.
                                intent.putExtra("status", "2");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", mData.get(position));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                                // position indexes mData as it is at swipe time; the row itself is
                                // removed only in the delete callback once the server confirms.
                                YsxBean ysxBean = mData.get(position);
                                deleteNoEffectCode(ysxBean.getId(), position);
                                return false;
                            }
                        });
                    } else {
                        // The token-expiry text opens the token dialog; any other failure text is
                        // shown as a toast and the current list stays as it was.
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
                // Network failure only shows a toast and leaves the current list as it was.
                DialogUtil.showShortToast(getActivity(), "连接服务器失败");
            }
        });
    }
}
