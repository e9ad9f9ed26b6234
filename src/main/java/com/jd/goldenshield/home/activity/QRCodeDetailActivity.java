/*
 * Shows the details of one QR-code appointment, whose state comes from the intent's "status"
 * extra. Views are bound and initData runs in onStart, so the screen is rebuilt and reloaded each
 * time it becomes visible again. Status "1" encodes the "appoint" extra as a QR code and fetches
 * order details through loadData. Status "2" hides the used-content block and fills the fields
 * from a YsxBean in the extras, with no network call. Tapping the code image opens an enlarged
 * dialog of the same bitmap.
 */
package com.jd.goldenshield.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.jd.goldenshield.R;
import com.jd.goldenshield.application.GlobalApplication;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.YsxBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.lib_zxing.encoding.EncodingHandler;
import com.jd.goldenshield.service.MyService;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.view.CustomEnlargeDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeDetailActivity extends BaseActivity {
    private ImageView back;
    private TextView status;
    private ImageView ivCode;
    private TextView tvCode;
    private Button quxiao;
    private TextView amount;
    private TextView date;
    private TextView oid;
    private TextView vehicle;
    private TextView station;
    private MyService myService;
    private String sta;
    /**
     * Stays null until a QR code has been encoded; the image click checks it, so the enlarge
     * dialog opens only once a code exists.
     */
    private Bitmap bitmap;
    private TextView order;
    private TextView account;
    private TextView applyVehicle;
    private TextView applyOid;
    private TextView applyDate;
    private TextView applyAmount;

    /**
     * appoint_id is sent to the server in loadData, while appoint is the text that is encoded and
     * shown as the QR code.
     */
    private String appoint_id;
    private String appoint;
    private HttpUtils httpUtils;
    private LinearLayout ysy_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new HttpUtils with zero cache expiry is made on each start, so reloads are not
        // answered from the cache.
        httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        // initView must come first because initData reads sta and writes to the views found there.
        initView();
        initData();

    }

    private void initView() {
        status = (TextView) findViewById(R.id.status);
        tvCode = (TextView) findViewById(R.id.tv_code);
        amount = (TextView) findViewById(R.id.amount);
        date = (TextView) findViewById(R.id.date);
        oid = (TextView) findViewById(R.id.oid);
        vehicle = (TextView) findViewById(R.id.vehicle);
        station = (TextView) findViewById(R.id.station);
        order = (TextView) findViewById(R.id.order);
        account = (TextView) findViewById(R.id.account);

        applyVehicle = (TextView) findViewById(R.id.apply_vehcile);
        applyOid = (TextView) findViewById(R.id.apply_oid);
        applyDate = (TextView) findViewById(R.id.apply_date);
        applyAmount = (TextView) findViewById(R.id.apply_amount);
        back = (ImageView) findViewById(R.id.btn_menu);
        ivCode = (ImageView) findViewById(R.id.iv_code);
        quxiao = (Button) findViewById(R.id.quxiao);
        ysy_content = (LinearLayout) findViewById(R.id.ysy_content);

        back.setOnClickListener(this);
        quxiao.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        amount.setOnClickListener(this);
        date.setOnClickListener(this);
        oid.setOnClickListener(this);
        ivCode.setOnClickListener(this);
        vehicle.setOnClickListener(this);

        // initData dereferences sta, so an intent that has extras but no "status" extra throws
        // NullPointerException there.
        sta = getIntent().getStringExtra("status");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_qrcode_detail;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cancel:
                // ACTION_DIAL opens the dialer with Constants.mobile filled in rather than placing
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Constants.mobile));
                startActivity(intent);
                break;
            case R.id.quxiao:
                // Clears the "apply" preference flag before closing the screen.
                PrefUtils.putBoolean(this, "apply", false);
                finish();
                break;
            case R.id.iv_code:
                // bitmap stays null when encoding failed or when the status was neither "1" nor
                // "2", and then the tap does nothing.
                if (bitmap != null) {
                    dialogEnlargeShow();
                }
                break;
        }
    }

    /**
     * 放大二维码
     */
    private void dialogEnlargeShow() {
        CustomEnlargeDialog.Builder builder = new CustomEnlargeDialog.Builder(this);
        // The dialog's button listener does nothing.
        builder.setEnlarge(bitmap, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // An intent without extras leaves every field empty, and then sta is never compared.
        if (bundle != null) {
            if (sta.equals("1")) {
                status.setText("已使用");
                quxiao.setVisibility(View.GONE);
                appoint_id = intent.getStringExtra("appoint_id");
                appoint = intent.getStringExtra("appoint");
                //生成二维码等
                try {
                    // 600 is the size argument passed to createQRCode. If encoding throws, the
                    // image and the code text both stay empty, but loadData still runs.
                    bitmap = EncodingHandler.createQRCode(appoint, 600);
                    ivCode.setImageBitmap(bitmap);
                    tvCode.setText(appoint);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                loadData();
            } else if (sta.equals("2")) {
                status.setText("已失效");
                quxiao.setVisibility(View.GONE);
                ysy_content.setVisibility(View.GONE);
                status.setTextColor(getResources().getColor(R.color.tv_black2));

                // The extras must hold a Serializable YsxBean under "data"; a missing one throws
                // NullPointerException at the next getter call.
                YsxBean ysxBean = (YsxBean) bundle.getSerializable("data");
                //生成二维码等
                try {
                    bitmap = EncodingHandler.createQRCode(ysxBean.getQrcode(),600);
                    ivCode.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                // Set outside the try block, so for status "2" the code text appears even if
                // encoding fails.
                tvCode.setText(ysxBean.getQrcode());
                applyVehicle.setText(ysxBean.getCar());
                applyDate.setText(ysxBean.getTime());
                // The "00" pattern drops the decimals and pads to at least two digits, rounding
                // half-even. For example "5" becomes "05", "12.5" becomes "12" and "123.7" becomes
                // "124".
                applyAmount.setText(new DecimalFormat("00").format(Double.parseDouble(ysxBean.getPrice())));
                applyOid.setText(ysxBean.getNumber());
            }


        }


    }

    private void loadData() {
        // The progress dialog is closed on failure, after either reply branch and in the JSON
        // catch, so no path leaves it open.
        DialogUtil.showProgressDialog(this);
        GlobalApplication.getInstance().getUserBean();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("db", "jdwl");
        map.put("method_type", "get");
        map.put("uid", uid);
        map.put("method", "app_get_used_appoint_details");
        map.put("appoint", appoint_id);
        // The station account comes from the "stationAccount" preference and is also shown in the
        // account field once the reply arrives.
        map.put("account", PrefUtils.getString(this, "stationAccount", ""));
        String url = GetUrl.getUrl(map, this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.showShortToast(QRCodeDetailActivity.this, "连接服务器失败");
                DialogUtil.closeDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    int code = object.getInt("code");
                    if (code == 200) {
                        // Keys are read exactly as spelled here. Any missing key throws
                        // JSONException before the first setText, so none of the fields are
                        // filled.
                        JSONObject jo = object.getJSONObject("data");
                        String vehicleStr = jo.getString("vehcile");
                        String oidStr = jo.getString("oid_model_name");
                        String applyOidStr = jo.getString("appoint_oid_model");
                        String createDate = jo.getString("create_date");
                        String expectAmount = jo.getString("expect_amount");
                        String orderStr = jo.getString("order");
                        String accountStr = PrefUtils.getString(QRCodeDetailActivity.this, "stationAccount", "");
                        String stationName = jo.getString("station_name");
                        String orderDate = jo.getString("order_date");
                        String amountStr = jo.getString("amount");

                        applyVehicle.setText(vehicleStr);
                        applyOid.setText(applyOidStr);
                        applyDate.setText(createDate);
                        // The expected amount goes through the same "00" pattern as in the status
                        // "2" branch, while the order amount below is shown as received.
                        applyAmount.setText(new DecimalFormat("00").format(Double.parseDouble(expectAmount)));
                        order.setText(orderStr);
                        account.setText(accountStr);
                        // The vehicle value fills both the appointment's vehicle field and the
                        // order's vehicle field.
                        vehicle.setText(vehicleStr);
                        oid.setText(oidStr);
                        station.setText(stationName);
                        date.setText(orderDate);
                        amount.setText(amountStr);

                    } else {
                        if (object.getString("data").equals("Token 失效")) {
                            DialogUtil.noTokenDialog(QRCodeDetailActivity.this);
                        } else {
                            DialogUtil.showShortToast(QRCodeDetailActivity.this, object.getString("data"));
                        }
                    }
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.closeDialog();
                }
            }
        });
    }
}
