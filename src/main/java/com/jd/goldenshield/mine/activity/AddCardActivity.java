/*
 * Binds a card number to a vehicle plate. On open, vehicles saved in the local database are
 * loaded; if there is at least one, a picker appears that splits the chosen plate into its first
 * character and the rest. The bind button joins the province text and the number, checks the plate
 * with Validator, and POSTs the card and plate. The button stays disabled while the request runs
 * and is re-enabled on every non-success path. Success opens BindCodeActivity with the card and
 * the stored phone.
 */
package com.jd.goldenshield.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.jd.goldenshield.R;
import com.jd.goldenshield.adapter.AutoInfoAdapter;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.AutoInfoBean;
import com.jd.goldenshield.db.DatabaseHelper;
import com.jd.goldenshield.utils.UserInfoPrefUtils;
import com.jd.goldenshield.utils.Validator;
import com.jd.goldenshield.view.LoadingView;
import com.jd.goldenshield.wheel.view.ProvinceDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCardActivity extends BaseActivity {
    private ImageView btn_menu;
    private EditText etCard;
    private Button btnNext;
    private TextView tvProvince;
    /**
     * Copies of the stored vehicles, in query order, so a picker position indexes the same entry
     * here.
     */
    private ArrayList<AutoInfoBean> autoInfo;
    private EditText etAutoNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setAutoInfo();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_card;
    }

    private void initView() {
        etCard = (EditText) findViewById(R.id.et_add_card);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("绑定鲁通卡");
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setText("绑定");
        btnNext.setOnClickListener(this);
        tvProvince = (TextView) findViewById(R.id.tv_auto_province);
        tvProvince.setOnClickListener(this);
        etAutoNumber = (EditText) findViewById(R.id.et_auto_number);
    }

    public void setAutoInfo() {
        DatabaseHelper helper = DatabaseHelper.getHelper(this);
        autoInfo = new ArrayList<>();
        try {
            // A SQLException leaves the list empty, so no picker is shown and the form is filled
            // by hand.
            List<AutoInfoBean> autoInfoList = helper.getAutoInfoBeanDao().queryForAll();
            for (int i = 0; i < autoInfoList.size(); i++) {

                // Only the plate number and the autoIndent value are copied into new beans.
                autoInfo.add(new AutoInfoBean(autoInfoList.get(i).autoNumber, autoInfoList.get(i).autoIndent));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The picker opens automatically only when at least one vehicle is saved.
        if (autoInfo.size() != 0) {
            AutoInfoAdapter mAdapter = new AutoInfoAdapter(this, autoInfo, R.layout.item_auto_info);
            final NormalListDialog dialog = new NormalListDialog(this, mAdapter);
            dialog.title("选择车辆");
            dialog.show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // For a stored plate "A12345", the province view gets "A" and the number field
                    // gets "12345".
                    tvProvince.setText(autoInfo.get(position).autoNumber.substring(0, 1));
                    etAutoNumber.setText(autoInfo.get(position).autoNumber.substring(1));
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_auto_province:
                // The province picker writes its choice into tvProvince, which checkInfo later
                // uses as the plate prefix.
                ProvinceDialog dialog = new ProvinceDialog();
                dialog.showPopwindow(this, tvProvince);
                break;
            case R.id.btn_next:
                checkInfo();
                break;
        }
    }

    private void checkInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(tvProvince.getText().toString());
        String number = etAutoNumber.getText().toString();
        // Only the card and number fields are checked for emptiness; the province text is taken as
        // it stands and left to Validator.
        if (!TextUtils.isEmpty(etCard.getText().toString())
                && !TextUtils.isEmpty(etAutoNumber.getText().toString())) {
            sb.append(number);
            String autoNumber = sb.toString();
            // Province "A" plus number "12345" gives "A12345", and only a plate accepted by
            // Validator.validateCarNum is sent.
            if (Validator.validateCarNum(autoNumber)) {
                sendInfoToNet(etCard.getText().toString(), autoNumber);
            } else {
                Toast.makeText(this, "车牌号格式错误", Toast.LENGTH_SHORT).show();
            }


        } else {
            Toast.makeText(this, "必填内容不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendInfoToNet(String card, String auto) {
        LoadingView.showLoading(this);
        // Disabling the button blocks repeated submits until a callback runs.
        btnNext.setClickable(false);

        RequestParams params = new RequestParams();
        params.addBodyParameter("db", "jdwl");
        params.addBodyParameter("card_number", card);
        params.addBodyParameter("plate_number", auto);
        params.addBodyParameter("method", "app_chek_binding_card");
        params.addBodyParameter("method_type", "get");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://platform.example:8369/jdwl/api", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception,
                                          String msg) {
                        Toast.makeText(AddCardActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                        // On failure the loading view is dismissed and the button re-enabled so
                        // the user can retry.
                        LoadingView.dismisDialog();
                        btnNext.setClickable(true);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            if (code == 200) {
                                Toast.makeText(AddCardActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                LoadingView.dismisDialog();
                                // The card parameter is captured by this callback, which works
                                // because it is never reassigned. The phone falls back to an empty
                                // string when none is saved.
                                startActivity(new Intent(AddCardActivity.this, BindCodeActivity.class).putExtra("card", card)
                                        .putExtra("phone", UserInfoPrefUtils.getString(AddCardActivity.this, "phone", "")));
                                finish();
                            } else if (code == 400) {
                                // Code 400 means the card and plate do not match or the card does
                                // not exist, so a longer toast is shown.
                                Toast.makeText(AddCardActivity.this, "鲁通卡与车牌不匹配或路通卡不存在", Toast.LENGTH_LONG).show();
                                LoadingView.dismisDialog();
                                btnNext.setClickable(true);
                            } else {
                                LoadingView.dismisDialog();
                                btnNext.setClickable(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoadingView.dismisDialog();
                            btnNext.setClickable(true);
                        }

                    }
                });
    }
}
