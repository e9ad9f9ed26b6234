/*
 * Shows the user's one unused appointment code as a QR image with its details and lets the user
 * cancel it. onCreateView binds the views, reads the station account from preferences and builds
 * the HTTP client, then initData asks the server for the unused appointment. A successful load
 * fills the data layout and stores the code bitmap and appointment id in fields. The enlarge
 * dialog reads that bitmap, and cancelCode sends that id, so both depend on an earlier successful
 * load. A confirmed cancel clears the stored appointment preference, broadcasts a code-change
 * action and switches back to the empty layout.
 */
package com.jd.goldenshield.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.jd.goldenshield.R;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.bean.UserBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.lib_zxing.encoding.EncodingHandler;
import com.jd.goldenshield.service.MyService;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.view.CustomEnlargeDialog;
import com.jd.goldenshield.view.UniversalDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WsyFragment extends Fragment implements View.OnClickListener {
    /**
     * QR image of the current code, kept so the enlarge dialog can show the same bitmap; null
     * until a load with an appointment succeeds.
     */
    private Bitmap bitmap;
    private ImageView ivCode;
    private HttpUtils httpUtils;
    private TextView tvCode, amount, date, oid, vehicle;
    /**
     * account is the station account from preferences; appointId is the server id of the loaded
     * appointment, which cancelCode sends.
     */
    private String account, appointId;
    /**
     * Two layouts that initData and cancelCode toggle: ll_empty when there is no usable code,
     * ll_data when one is shown.
     */
    private LinearLayout ll_empty, ll_data;
    private Button cancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wsy, container, false);
        ll_empty = (LinearLayout) v.findViewById(R.id.ll_empty);
        ll_data = (LinearLayout) v.findViewById(R.id.ll_data);
        tvCode = (TextView) v.findViewById(R.id.tv_code);

        amount = (TextView) v.findViewById(R.id.amount);
        date = (TextView) v.findViewById(R.id.date);
        oid = (TextView) v.findViewById(R.id.oid);
        vehicle = (TextView) v.findViewById(R.id.vehicle);

        ivCode = (ImageView) v.findViewById(R.id.iv_code);
        cancel = (Button) v.findViewById(R.id.cancel);

        // Falls back to an empty string when no station account is stored, and that value is still
        // sent with every request.
        account = PrefUtils.getString(getActivity(), "stationAccount", "");

        httpUtils = new HttpUtils();
        // A zero cache expiry keeps the client from reusing an earlier cached GET response, so
        // each load and cancel reaches the server.
        httpUtils.configCurrentHttpCacheExpiry(0L);
        // The request runs asynchronously, so the view is returned before any data arrives and
        // both layouts keep their inflated visibility until the callback sets one.
        initData();
        ivCode.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return v;
    }

    private void initData() {
        UserBean userBean = GlobalApplication.getInstance().getUserBean();
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method_type", "get");
        // With no logged-in user bean the uid is sent as an empty string instead of failing here.
        map.put("uid", userBean == null ? "" : userBean.getUid());
        map.put("method", "app_get_not_used_appoint");
        map.put("account", account);
        String url = GetUrl.getUrl(map, getActivity());
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The response can arrive after the fragment has left its activity; returning here
                // avoids using a null context for toasts, dialogs and the service start.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200) {
                        // The order polling service is started on every 200 response, whether or
                        // not an appointment comes back.
                        MyService.startOrderPolling(getActivity());
                        JSONObject jo = object.getJSONObject("data");
                        // A 200 reply whose data object has no "appoint" key means there is no
                        // unused code, so only the empty layout is made visible.
                        if (!jo.has("appoint")) {
                            ll_empty.setVisibility(View.VISIBLE);
                        } else {
                            ll_data.setVisibility(View.VISIBLE);
                            String appoint = jo.getString("appoint");
                            String vehcile = jo.getString("vehcile");
                            String oidModelName = jo.getString("oid_model_name");
                            String amountStr = jo.getString("amount");
                            String dateStr = jo.getString("create_date");
                            appointId = jo.getString("id");
                            // The appointment string is encoded with size argument 600, and the
                            // bitmap is kept in the field for the enlarge dialog.
                            bitmap = EncodingHandler.createQRCode(appoint, 600);
                            ivCode.setImageBitmap(bitmap);
                            tvCode.setText(appoint);
                            oid.setText(oidModelName);
                            vehicle.setText(vehcile);
                            date.setText(dateStr);
                            // The "00" pattern gives at least two integer digits and no fraction,
                            // rounding half-even: "5" shows as "05", "123.6" as "124" and "12.5"
                            // as "12".
                            amount.setText(new DecimalFormat("00").format(Double.parseDouble(amountStr)));
                        }

                    } else {
                        // Any non-200 code shows the empty layout. A data text equal to the
                        // token-expiry message opens the token dialog; any other text is shown as
                        // a toast.
                        ll_empty.setVisibility(View.VISIBLE);
                        if (object.getString("data").equals("Token 失效")) {
                            DialogUtil.noTokenDialog(getActivity());
                        } else {
                            DialogUtil.showShortToast(getActivity(), object.getString("data"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (WriterException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network failure only shows a toast and leaves both layouts as they were.
                DialogUtil.showShortToast(getActivity(), "连接服务器失败");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Tapping the QR image opens it enlarged. The cancel button first asks for confirmation,
        // and only the left button calls cancelCode.
        switch (view.getId()) {
            case R.id.iv_code:
                dialogEnlargeShow();
                break;
            case R.id.cancel:
                new UniversalDialog.Builder(getActivity())
                        .setRightButton("不要", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setLeftButton("要", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelCode();
                                dialog.dismiss();
                            }
                        })
                        .setContent("要取消当前加油码？")
                        .setTitle("温馨提示")
                        .create().show();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the stored bitmap in a larger dialog. The button listener is empty, so the dialog
     * gives no extra action.
     */
    private void dialogEnlargeShow() {
        final CustomEnlargeDialog.Builder builder = new CustomEnlargeDialog.Builder(
                getActivity());
        builder.setEnlarge(bitmap, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Sends the appointId captured by the last successful initData, together with the same uid and
     * account rules used by the load.
     */
    private void cancelCode() {
        UserBean userBean = GlobalApplication.getInstance().getUserBean();
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method", "app_cancel_code");
        map.put("method_type", "get");
        map.put("uid", userBean == null ? "" : userBean.getUid());
        map.put("appoint_id", appointId);
        map.put("account", account);
        String url = GetUrl.getUrl(map, getActivity());
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    if (jo.getInt("code") == 200) {
                        DialogUtil.showShortToast(getActivity(), "取消成功");
                        // After the server confirms, the stored appointment preference is cleared
                        // and a code-change broadcast tells listening components to refresh. Then
                        // the view switches to the empty layout.
                        PrefUtils.putString(getActivity(), "appoint_id", "");
                        getActivity().sendBroadcast(new Intent().setAction(Constants.CODE_CHANGE_ACTION));
                        ll_empty.setVisibility(View.VISIBLE);
                        ll_data.setVisibility(View.GONE);
                    } else {
                        // The failure reply is handled like the load: the token-expiry text opens
                        // the token dialog, and any other text becomes a toast.
                        if (jo.getString("data").equals("Token 失效")) {
                            DialogUtil.noTokenDialog(getActivity());
                        } else {
                            DialogUtil.showShortToast(getActivity(), jo.getString("data"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.showShortToast(getActivity(), "连接服务器失败");
            }
        });
    }
}
