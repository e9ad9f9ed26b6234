/*
 * Second step of password recovery. It reads the phone number passed in the arguments and at once
 * asks the check endpoint for a check value. It then sends that value back to ask the server to
 * text a verification code, and it stores the code the server returns. When Next is tapped, the
 * typed code is compared with the stored one. On a match, the new-password fragment replaces this
 * one and receives the phone. Both requests finish asynchronously, so the stored code stays null
 * until the second response succeeds.
 */
package com.jd.goldenshield.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.utils.DialogUtil;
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

public class ForgetCodeFragment extends Fragment {
    private View view;
    private Button btnNext;
    private EditText etCode;
    /**
     * Stays null until progressCode gets a 200 response. Until then no typed code can match,
     * because equals with a null argument returns false.
     */
    private String verificationCode;
    /**
     * Comes from the "key" argument that ForgetPhoneFragment puts into the bundle.
     */
    private String phone;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment must be created with arguments that contain "key". If getArguments()
        // returned null, this line would throw.
        phone = getArguments().getString("key");
        // The request starts before the view is inflated. Its callbacks run later, after initView
        // has assigned the view fields.
        getCheckCode();
        view = inflater.inflate(R.layout.fragment_forget_code,container,false);
        initView();
        initEvent();
        return view;
    }

    private void initEvent() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only input is rejected before any comparison.
                if (etCode.getEditableText().toString().trim().equals("")){
                    DialogUtil.showShortToast(getActivity(),"验证码不能为空");
                }else {
                    // The trimmed input must equal the server's code exactly, including case.
                    if (etCode.getEditableText().toString().trim().equals(verificationCode)) {
                        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("phone",phone);
                        fragment.setArguments(bundle);
                        // The phone is handed on under "phone", which ForgetPasswordFragment reads
                        // as the login. No back-stack entry is added here either.
                        getFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
                    }else {
                        DialogUtil.showShortToast(getActivity(),"验证码错误");
                    }
                }
            }
        });
    }

    private void getCheckCode() {
        // The phone goes into the query string. The response's "data" object is expected to hold a
        // value whose key is that same phone string.
        String url = "http://platform.example:8369/jdwl/api/check?phone="+phone;
            final HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    DialogUtil.showShortToast(getActivity(),s);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The fragment may have been detached by the time the response arrives.
                    // Returning here avoids calling DialogUtil and the JSON handling with a null
                    // context.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        int code = json.getInt("code");
                        if(code==200){
                            JSONObject jo = json.getJSONObject("data");
                            // The check value is looked up under the phone number itself. If there
                            // is no such key, getString throws and the catch below only logs it.
                            String check = jo.getString(phone);
                            getDataFromNet(check);
                        }else {
                            // For any non-200 code, "data" is read as a plain message string.
                            DialogUtil.showShortToast(getActivity(),json.getString("data"));
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged: the user sees nothing, and no code is
                        // requested.
                        e.printStackTrace();
                    }
                }
            });
    }
    /**
     * The map becomes a request URL through GetUrl.getUrl. The type "changePwd" marks this as the
     * recovery flow; the registration screen sends "register" with the same method.
     */
    protected void getDataFromNet(String check) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("db","jdwl");
        map.put("phone",phone);
        map.put("type","changePwd");
        map.put("method","app_send_verificationCode");
        map.put("method_type","get");
        // "check" carries the phone again, and "check_code" carries the value from the check
        // endpoint.
        map.put("check",phone);
        map.put("check_code",check);
        String url = GetUrl.getUrl(map, getActivity());
        final HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // Detachment is checked inside progressCode, not here.
                progressCode(result);
            }
        });
    }

    protected void progressCode(String result) {
        if (getActivity() == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            int code = obj.getInt("code");
            // On 200, the code sits inside "data" under "verificationCode".
            if(code==200){
                DialogUtil.showShortToast(getActivity(),"验证码已发送");
                JSONObject data = obj.getJSONObject("data");
                verificationCode = data.getString("verificationCode");
            }else if(code==400){
                String error = obj.getJSONObject("data").getString("error");
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void initView() {
        btnNext = (Button) view.findViewById(R.id.btn_next);
        // The code input uses the et_phone id inside fragment_forget_code.
        etCode = (EditText) view.findViewById(R.id.et_phone);
        // The title view lives in the host activity's layout, not in this fragment's, so the host
        // must provide tv_title.
        TextView tvTitle = (TextView) getActivity().findViewById(R.id.tv_title);
        tvTitle.setText("输入验证码");
    }
}
