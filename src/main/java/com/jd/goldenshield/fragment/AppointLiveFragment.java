/*
 * Shows the current and total appointment counts for the item whose cid came in the arguments, and
 * lets a logged-in user go on to ToAppointActivity. initView reads cid before initData puts it in
 * the count request. initData runs again in every onResume, so the counts are fetched again each
 * time the fragment comes back into view. The login flag comes from the Constants.SHILED
 * preferences. The uid comes from a separate "shield_user" file.
 */
package com.jd.goldenshield.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.global.Not;
import com.jd.goldenshield.home.activity.ToAppointActivity;
import com.jd.goldenshield.utils.GetUrl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointLiveFragment extends Fragment{

    private View view;

    //下一步
    private Button btnNext;
    private String cid;
    private TextView tvAll;
    private TextView tvNow;
    /**
     * Holds "true" or "false" as a string. It defaults to "true", meaning not logged in, when
     * nothing is stored.
     */
    private String ifLogin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_appoint_live,container,false);
        initView();
        initEvent();
        // onResume always follows onCreateView, so the first display sends this same request
        // twice.
        initData();
        SharedPreferences preferences = getActivity().getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE);
        // This value is not what the button acts on, because the click handler reads the
        // preference again.
        ifLogin = preferences.getString("not_login", "true");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        cid = getArguments().getString("cid");
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnNext.setText("立即预约");
        tvAll = (TextView) view.findViewById(R.id.tv_all_appoint);
        tvNow = (TextView) view.findViewById(R.id.tv_now_appoint);

    }

    private void initEvent() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the flag again at click time picks up a login that happened while this
                // fragment was on screen.
                ifLogin = getActivity().getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE)
                        .getString("not_login", "true");
                // Any stored value other than "true" or "false" makes the click do nothing.
                if (ifLogin.equals("true")){
                    Not.NotLogin(getActivity());
                }else if (ifLogin.equals("false")){
                    Intent intent = new Intent(getActivity(), ToAppointActivity.class);
                    // The booking screen gets the same cid that the count request used.
                    intent.putExtra("cid",cid);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        SharedPreferences preferences = getActivity().getSharedPreferences("shield_user", Context.MODE_PRIVATE);
        // A missing uid is sent as "0".
        String uid = preferences.getString("uid", "0");

        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_appointment_situation");
        map.put("cid", cid);
        map.put("method_type", "get");

        String url = GetUrl.getUrl(map, getActivity());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // The reply can arrive after the fragment is detached. In that case getActivity is
                // null and the result is dropped instead of being shown.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "网络连接失败2", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (getActivity() == null) {
                    return;
                }
                String result = responseInfo.result;

                // Parsing and view updates run here in the request callback.
                progressData(result);
            }
        });
    }

    protected void progressData(String result) {
        JSONObject object;
        try {
            object = new JSONObject(result);
            int code = object.getInt("code");
            // Only codes 200 and 400 are handled. Any other code leaves the views unchanged and
            // shows nothing.
            if (code == 200){
                JSONObject data = object.getJSONObject("data");
                // Both counts are read as strings and shown exactly as sent. If either key is
                // missing, getString throws before either view is updated.
                String nowpersonnum = data.getString("nowpersonnum");
                String allpersonnum = data.getString("allpersonnum");
                tvAll.setText(allpersonnum);
                tvNow.setText(nowpersonnum);
            }else if (code == 400){
                // For code 400, data is a message string rather than an object, and it is toasted
                // as is.
                String data = object.getString("data");
                Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, and the counts keep their previous text.
            e.printStackTrace();
        }
    }
}
