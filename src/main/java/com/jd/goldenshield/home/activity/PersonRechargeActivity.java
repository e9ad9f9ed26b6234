/*
 * Tops up a managed account through online banking. onCreate binds the views, reads the managed
 * account from preferences, fetches its current balance through initData and watches the amount
 * field. Choosing a bank starts BankListActivity for a result. The returned BankBean fills the
 * bank label and sets backFlag, and backFlag together with a non-empty amount turns the charge
 * button yellow. Pressing charge checks both inputs, asks the server to create an order, then
 * builds a bank-specific parameter string and opens WebViewChargeActivity with it. The menu button
 * and the back key both return result code 1 to the caller.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.BankBean;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.MyActivityManager;
import com.jd.goldenshield.utils.PrefUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonRechargeActivity extends BaseActivity {

    private TextView bank;
    private Button charge;
    private RelativeLayout chooseBank;
    /**
     * Managed account id read from the "manageAccount" preference; it is sent in both the balance
     * request and the recharge request.
     */
    private String account;
    private TextView amount;
    private EditText etAmount;
    private BankBean bankBean;
    private ImageView iv_bank;
    /**
     * False until a bank comes back in onActivityResult, then true for the rest of this activity's
     * life; nothing resets it.
     */
    private boolean backFlag;
    /**
     * One HttpUtils instance is shared by the balance request and the order request.
     */
    HttpUtils http;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        charge = (Button) findViewById(R.id.charge);
        amount = (TextView) findViewById(R.id.amount);
        bank = (TextView) findViewById(R.id.bank);
        iv_bank = (ImageView) findViewById(R.id.iv_bank);
        etAmount = (EditText) findViewById(R.id.et_amount);
        chooseBank = (RelativeLayout) findViewById(R.id.choose_bank);

        charge.setOnClickListener(this);
        chooseBank.setOnClickListener(this);

        // A missing preference yields an empty string, which is sent to the server as it is.
        account = PrefUtils.getString(this, "manageAccount", "");

        http = new HttpUtils();
        // A cache expiry of zero keeps xUtils from answering a repeated GET to the same URL from
        // its cache, so the balance is fetched fresh.
        http.configCurrentHttpCacheExpiry(0);

        backFlag = false;

        // initData reads both http and account, so it must run after they are set above.
        initData();

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field greys the button. A non-empty field turns it yellow only once a
                // bank has been picked. With text but no bank, neither branch runs, and the button
                // keeps its earlier look.
                if (TextUtils.isEmpty(etAmount.getText().toString())) {
                    charge.setBackgroundResource(R.drawable.btn_grey);
                    charge.setTextColor(getResources().getColor(R.color.charge));
                }
                if(backFlag && !etAmount.getText().toString().equals("")){
                    charge.setBackgroundResource(R.drawable.btn_yellow);
                    charge.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_person_recharge;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_bank:
                Intent intent = new Intent(this, BankListActivity.class);
                // Request code 0 is the value onActivityResult checks before it reads the chosen
                // bank.
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_menu:
                // Result code 1 with an empty intent, the same result onBackPressed sets.
                setResult(1, new Intent());
                finish();
                break;
            case R.id.charge:
                // The bank label holds the literal 请选择银行 until a bank is returned, so this
                // comparison detects that no bank has been chosen. The amount is checked only for
                // emptiness; it is parsed as a number later, in charge's success callback.
                if(bank.getText().toString().equals("请选择银行")){
                    DialogUtil.showShortToast(this,"请选择充值银行");
                }else if(etAmount.getText().toString().equals("")){
                    DialogUtil.showShortToast(this,"请输入充值金额");
                }else{
                    charge();
                }

                break;
        }
        // The base class's handler runs after the local cases, for every clicked view.
        super.onClick(v);
    }

    /**
     * Fetches the account details and shows the balance with two decimals; for example a money
     * value of "12.5" is shown as "12.50". A data text of "Token 失效" opens the token dialog, and
     * any other error text is toasted.
     */
    private void initData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_get_manage_detail");
        map.put("account", account);
        map.put("method_type", "get");
        String url = GetUrl.getUrl(map, this);

        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200) {
                        JSONObject obj = object.getJSONObject("data");
                        String moneyStr = obj.getString("money");
                        amount.setText(new DecimalFormat("0.00").format(Double.parseDouble(moneyStr)));
                    } else {
                        if(object.getString("data").equals("Token 失效")){
                            DialogUtil.noTokenDialog(PersonRechargeActivity.this);
                        }else{
                            DialogUtil.showShortToast(PersonRechargeActivity.this,object.getString("data"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.showShortToast(PersonRechargeActivity.this,"连接服务器失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with result code 1 is handled. The intent must then carry a
        // Serializable BankBean under "data".
        if (requestCode == 0 && resultCode == 1) {
            bankBean = (BankBean) data.getExtras().getSerializable("data");
            bank.setText(bankBean.getBankName());
            backFlag=true;
            iv_bank.setImageResource(bankBean.getBankLogo());
            iv_bank.setVisibility(View.VISIBLE);
            // The button is coloured here because picking a bank does not change the text, so the
            // watcher would not refresh it when an amount was typed first.
            if (!TextUtils.isEmpty(etAmount.getText().toString())) {
                charge.setBackgroundResource(R.drawable.btn_yellow);
                charge.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then requests an order for the chosen bank
     * and amount. The note reads "android-网银-" followed by the bank label, a dash and the uid. The
     * dialog is closed on both the success path and the failure path.
     */
    private void charge() {
        DialogUtil.showNotCancelProgressDialog(this,"正在生成订单...");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_personal_recharge");
        map.put("manager_account", account);
        map.put("method_type", "get");
        map.put("token", "no_token");
        map.put("categ", "b2c");
        map.put("bank", bank.getText().toString());
        map.put("amount", etAmount.getText().toString());
        map.put("note", "android-网银-" + bank.getText().toString() + "-" + uid);
        String url = GetUrl.getUrl(map, this);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200) {
                        JSONObject jo = object.getJSONObject("data");
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        // The typed amount is reformatted to two decimals, so "100" becomes
                        // "100.00". The timestamp has fourteen digits, running from the year down
                        // to the seconds.
                        String amount = decimalFormat.format(Double.parseDouble(etAmount.getText().toString()));
                        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                        String date = dateformat.format(System.currentTimeMillis());
                        //拼接网银充值平台接口参数
                        String orderUrl;
                        // Only a bank label exactly equal to 中国银行 gets the first key set (orderNo,
                        // orderAmount, orderTime). Every other label gets the second set (OrderNo,
                        // PaymentRequestAmount and the rest), whose comment names the Agricultural
                        // Bank of China. Both sets use the server's bank_order_no.
                        if (bank.getText().toString().equals("中国银行")) {
                            //中国银行参数
                            orderUrl = "orderNo=" + jo.getString("bank_order_no") + "&orderAmount=" + amount +
                                    "&orderTime=" + date + "&orderNote=android-网银-中国银行-" + uid +
                                    "&orderUrl=http://bankapi.example:8088/BankAPI/boc/ReceiveB2CNoticePage";
                        } else {
                            //农业银行参数
                            orderUrl = "OrderNo=" + jo.getString("bank_order_no") + "&PaymentRequestAmount=" + amount +
                                    "&OrderDesc=android-网银-中国农业银行-" + uid + "&OrderURL=&PaymentLinkType=2&PaymentType=A" +
                                    "&MerchantRemarks=&ResultNotifyURL=http://bankapi.example:8088/AbcPay/jsp/MerchantResult.jsp";
                        }

                        // The web screen receives the parameter string, the order number and the
                        // bank name.
                        Intent intent = new Intent(PersonRechargeActivity.this, WebViewChargeActivity.class);
                        intent.putExtra("url", orderUrl);
                        intent.putExtra("orderNo", jo.getString("bank_order_no"));
                        intent.putExtra("bank", bank.getText().toString());
                        startActivity(intent);
                        // The activity registers itself with MyActivityManager after the web page
                        // has been started.
                        MyActivityManager.getInstance().pushActivity(PersonRechargeActivity.this);


                    } else {
                        if(object.getString("data").equals("Token 失效")){
                            DialogUtil.noTokenDialog(PersonRechargeActivity.this);
                        }else{
                            DialogUtil.showShortToast(PersonRechargeActivity.this,object.getString("data"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called after the try/catch, so a reply that fails JSON parsing still dismisses
                // the progress dialog.
                DialogUtil.closeDialog();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only closes the dialog; no message is shown.
                DialogUtil.closeDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives code 1.
        setResult(1, new Intent());
        super.onBackPressed();
        finish();
    }
}
