/*
 * Shows an appointment form for the `cid` from the launching intent, fills the vehicle-type
 * spinner from the static `bundleAuto`, and offers vehicles stored in the local database to
 * prefill the plate and identification fields. Tapping next runs `checkInfo`, which validates the
 * fields and calls `updata` to POST the form with xUtils. `progressData` reads the reply's `code`
 * and, on success, `jumpToPage` swaps this screen for `AppointDetailActivity` after a delay.
 * `MyReceiver` replaces `bundleAuto` whenever its broadcast arrives, and the loading dialog opened
 * in `checkInfo` is closed on every path that ends the attempt.
 */
package com.jd.goldenshield.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.jd.goldenshield.R;
import com.jd.goldenshield.adapter.AutoInfoAdapter;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.AutoInfoBean;
import com.jd.goldenshield.db.DatabaseHelper;
import com.jd.goldenshield.utils.Validator;
import com.jd.goldenshield.view.BetterSpinner;
import com.jd.goldenshield.view.LoadingView;
import com.jd.goldenshield.wheel.view.DatePickerDialog;
import com.jd.goldenshield.wheel.view.ProvinceDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ToAppointActivity extends BaseActivity {

    private MyReceiver receiver;
    private BetterSpinner mAutoSpinner;
    /**
     * Type id parsed from `keyArrays` for the chosen spinner row; it stays 0 if no row is picked
     * and is sent as `cartype`.
     */
    private int autoTypeId;
    /**
     * Bundle keys stored at the same index as their labels in the spinner, so a spinner position
     * maps straight to a type id.
     */
    private String[] keyArrays;
    private TextView tvDate, tvProvice;
    private EditText etAutoNum, etAutoIden, etPhone, etUser;
    private Button btnNext;
    /**
     * Appointment target from the launching intent, sent with the request and passed on to the
     * detail screen.
     */
    private String cid;
    private String autoNumber;
    /**
     * Server date built as year-month-day with a one-based, unpadded month and day: a picked month
     * index of 2 and day 5 end in "-3-5".
     */
    private String finalDate;
    private ArrayList<AutoInfoBean> autoInfo;
    /**
     * Static, so all instances share it; each key is a type id string and its value the display
     * name, and `MyReceiver` swaps in a whole new bundle.
     */
    static Bundle bundleAuto = new Bundle();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `initView` must run first because `initEvent`, `initData` and the dialog in
        // `setAutoInfo` all use the views it looks up.
        initView();
        initEvent();
        initData();
        setAutoInfo();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_to_appoint;
    }

    /**
     * 设置车辆信息
     */
    public void setAutoInfo() {
        // Each stored row is copied into a new bean that keeps only the plate number and
        // identification number.
        DatabaseHelper helper = DatabaseHelper.getHelper(this);
        autoInfo = new ArrayList<AutoInfoBean>();
        try {
            List<AutoInfoBean> list = helper.getAutoInfoBeanDao().queryForAll();
            for (int i = 0; i < list.size(); i++) {
                autoInfo.add(new AutoInfoBean(list.get(i).autoNumber, list.get(i).autoIndent));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The picker dialog opens only when at least one vehicle is stored; otherwise the fields
        // stay empty for typing.
        if (autoInfo.size() != 0) {
            AutoInfoAdapter adapter = new AutoInfoAdapter(this, autoInfo, R.layout.item_auto_info);
            final NormalListDialog dialog = new NormalListDialog(this,adapter);
            dialog.title("请选择车辆");
            dialog.show();

            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                    // Splits the stored plate so the first character goes to the province label
                    // and the rest to the number field; `checkInfo` joins them back, so a
                    // seven-character plate becomes 1 + 6 and then 7 again.
                    tvProvice.setText(autoInfo.get(position).autoNumber.substring(0, 1));
                    etAutoNum.setText(autoInfo.get(position).autoNumber.substring(1));
                    etAutoIden.setText(autoInfo.get(position).autoIndent);
                    dialog.dismiss();

                }
            });
        }
    }

    private void initEvent() {
        tvDate.setOnClickListener(this);
        tvProvice.setOnClickListener(this);
        mAutoSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes `keyArrays`, which `getAutoTypeArray` filled in the same
                // order as the labels.
                autoTypeId = Integer.parseInt(keyArrays[position]);
            }
        });
        btnNext.setOnClickListener(this);
    }

    private void initData() {
        //注册广播接收者
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.goldenshield.auto");
        registerReceiver(receiver, intentFilter);

        // Allocated before `getAutoTypeArray` runs, so that call fills keys alongside labels in
        // the same pass.
        keyArrays = new String[bundleAuto.keySet().size()];
        String[] arrays = getAutoTypeArray();
        ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(this, android.R.layout
                .simple_dropdown_item_1line, arrays);
        mAutoSpinner.setAdapter(autoAdapter);
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("预约");
        cid = getIntent().getStringExtra("cid");
        mAutoSpinner = (BetterSpinner) findViewById(R.id.spinner_auto);
        tvDate = (TextView) findViewById(R.id.tv_select_date);
        tvProvice = (TextView) findViewById(R.id.tv_auto_province);
        etAutoNum = (EditText) findViewById(R.id.et_auto_number);
        etAutoIden = (EditText) findViewById(R.id.et_auto_iden);
        etPhone = (EditText) findViewById(R.id.et_phone_num);
        etUser = (EditText) findViewById(R.id.et_auto_user_name);
        btnNext = (Button) findViewById(R.id.btn_next);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_auto_province:
                // Opens the province popup, passing `tvProvice` as the view it works with.
                new ProvinceDialog().showPopwindow(this, tvProvice);
                break;
            case R.id.btn_next:
                checkInfo();
                break;

            case R.id.tv_select_date:
                // The picker starts at the current date.
                Calendar c = Calendar.getInstance();

                new DatePickerDialog(this,
                        0,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker startDatePicker, int startYear, int
                                    startMonthOfYear, int startDayOfMonth) {
                                StringBuilder sb = new StringBuilder();
                                StringBuilder sbDate = new StringBuilder();
                                // The picker's month is zero-based, hence +1; one builder makes
                                // the server string and the other the label shown to the user.
                                sbDate.append(startYear).append("-").append(startMonthOfYear + 1)
                                        .append("-").append(startDayOfMonth);
                                finalDate = sbDate.toString();
                                sb.append(startYear).append("年").append(startMonthOfYear + 1)
                                        .append("月").append(startDayOfMonth).append("日");
                                tvDate.setText(sb);
                            }

                        }, c.get(Calendar.YEAR), c
                        .get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),

                        true).show();
                break;
            default:
                break;
        }
    }

    private void checkInfo() {
        // The dialog opens before validation, so every branch that stops here dismisses it; on the
        // request path, `onFailure` or `progressData` dismisses it.
        LoadingView.showLoading(this);
        String province = tvProvice.getText().toString();//车头牌照
        String number = etAutoNum.getText().toString();//车牌后几位
        // Stored in a field because `updata` sends it as `plate_number`.
        autoNumber = province + number;

        // Only plate digits, name, phone and identification are required; the date and the vehicle
        // type are not checked.
        if (TextUtils.isEmpty(etAutoNum.getText().toString()) ||
                TextUtils.isEmpty(etUser.getText().toString()) ||
                TextUtils.isEmpty(etPhone.getText().toString()) ||
                TextUtils.isEmpty(etAutoIden.getText().toString())) {
            Toast.makeText(this, "必填内容不能为空", Toast.LENGTH_SHORT).show();
            LoadingView.dismisDialog();
        } else {
            // The plate is checked before the phone, so when both are wrong only the plate message
            // shows.
            if (Validator.validateCarNum(autoNumber) && Validator.isMobile(etPhone.getText()
                    .toString())) {
                updata();
            } else if (!Validator.validateCarNum(autoNumber)) {
                Toast.makeText(this, "车牌号格式错误", Toast.LENGTH_SHORT).show();
                LoadingView.dismisDialog();
            } else if (!Validator.isMobile(etPhone.getText().toString())) {
                Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
                LoadingView.dismisDialog();
            }
        }
    }

    private void updata() {
        RequestParams params = new RequestParams();
        // All values go as form body fields, including a `method_type` of "get" inside this POST.
        params.addBodyParameter("db", "jdwl");
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("plate_number", autoNumber);
        params.addBodyParameter("phone", etPhone.getText().toString());
        params.addBodyParameter("name", etUser.getText().toString());
        params.addBodyParameter("method", "app_add_appointment");
        params.addBodyParameter("identification_number", etAutoIden.getText().toString());
        params.addBodyParameter("date", finalDate);
        params.addBodyParameter("cartype", autoTypeId + "");
        params.addBodyParameter("method_type", "get");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://platform.service.example:8369/jdwl/api", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(ToAppointActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
                                .show();
                        LoadingView.dismisDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        progressData(json);
                    }
                });

    }

    protected void progressData(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // 200 reports success and moves on, 400 shows the `data` text, and any other code
            // shows nothing; in every case, parse failures included, the dialog is dismissed
            // below.
            int code = obj.getInt("code");
            if (code == 200) {
                Toast.makeText(this, "预约成功", Toast.LENGTH_SHORT).show();
                jumpToPage();
            } else if (code == 400) {
                String error = obj.getString("data");
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingView.dismisDialog();
    }

    private void jumpToPage() {
        // The Handler is created on the calling thread; after 2000 ms this screen finishes and the
        // detail screen opens for the same `cid`.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                Intent intent = new Intent(ToAppointActivity.this, AppointDetailActivity.class);
                intent.putExtra("cid", cid);
                startActivity(intent);
            }
        }, 2000);
    }

    /**
     * 从Bundle中获取车辆类型的id和名称
     */
    private String[] getAutoTypeArray() {
        // A single loop fills labels and keys, so index i refers to the same entry in both arrays
        // whatever order the key set gives.
        Set<String> keySet = bundleAuto.keySet();
        String[] arrays = new String[keySet.size()];
        int i = 0;
        for (String key : keySet) {
            arrays[i] = bundleAuto.getString(key);
            // Without a key array, the call still returns the labels alone.
            if (keyArrays != null) {
                keyArrays[i] = key;
            }
            i++;
        }
        return arrays;
    }

    /**
     * Being static, it touches only the static `bundleAuto` and holds no reference to an activity.
     */
    public static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.example.goldenshield.auto")) {
                // Replaces the whole shared bundle with the intent's "auto" extra rather than
                // merging into it.
                bundleAuto = intent.getExtras().getBundle("auto");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁注册的广播接收者
        unregisterReceiver(receiver);
    }

}
