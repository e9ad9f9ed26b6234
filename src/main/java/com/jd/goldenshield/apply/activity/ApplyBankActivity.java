/*
 * Collects the card details for the payment step: the bank, the card type and the card number. On
 * creation it sends two GET requests, one for the bank list and one for the card-type list, and
 * puts each result into its BetterSpinner. The spinner click listeners turn the user's choices
 * into bankTypeId and cardTypeId. onClick then checks the card number and uses cardTypeId to pick
 * CreditCardActivity or DebitCardActivity, passing the choices along with the stored card id.
 */
package com.jd.goldenshield.apply.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.view.BetterSpinner;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 代发信息录入页面
 */
public class ApplyBankActivity extends BaseActivity {

    /**
     * Bound to the R.id.btn_menu view. onClick has no case of its own for this view, so only
     * super.onClick reacts to it.
     */
    private ImageView ivBack;
    private Button btnNext;
    private EditText cardNum;
    private BetterSpinner cardType, bankType;
    /**
     * Both stay 0 until the user picks an item. cardTypeId is the picked position plus one, so 0
     * means no card type was chosen. bankTypeId holds the server's bank_id, not a position.
     */
    private int bankTypeId, cardTypeId;
    /**
     * Kept index-aligned with the bank spinner's entries, so a spinner position can be used
     * directly as an index here.
     */
    private ArrayList<String> bankIdArray;
    /**
     * Read from SharedPreferences and forwarded unchanged as the "card_id" extra. It is null if no
     * id was saved.
     */
    private String cardID;
    private ImageView btn_menu;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initEvent and the two requests, because the listeners and the
        // response handlers use the view fields it assigns.
        super.onCreate(savedInstanceState);
        initView();
        initEvent();
        initData();
        getBank();
        getCardType();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pager_apply_bank;
    }

    /**
     *  获取卡类型
     */
    private void getCardType() {

        // The db, uid, method and method_type parameters are turned into the request URL by
        // GetUrl.getUrl. uid comes from BaseActivity.
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_get_bank_card_type");
        map.put("method_type", "get");

        String url = GetUrl.getUrl(map, this);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ApplyBankActivity.this, "获取卡类型失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                String json = arg0.result;

                progressCardType(json);

            }
        });


    }

    /**
     * Parses {"code":…, "data":…}. On 200 it takes bank_card_name from each element of data. On
     * 400 it shows data as a toast message. A JSONException stops the loop, so any names already
     * read are kept.
     */
    protected void progressCardType(String json) {

        ArrayList<String> bankCardArray = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            int code = obj.getInt("code");
            if (code == 200) {
                JSONArray jsonArray = obj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = (JSONObject) jsonArray.opt(i);
                    String bankCardName = data.getString("bank_card_name");
                    bankCardArray.add(bankCardName);
                }
            } else if (code == 400) {
                String error = obj.getString("data");
                Toast.makeText(ApplyBankActivity.this, error, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is set on every path. After a 400 or any other code the spinner is empty,
        // and after a parse error it holds only the entries read before the error.
        String[] BankCardarray = bankCardArray.toArray(new String[bankCardArray.size()]);

        ArrayAdapter<String> cardAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, BankCardarray);
        cardType.setAdapter(cardAdapter);


    }

    /**
     *  获取银行类型
     */
    private void getBank() {

        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_get_bank");
        map.put("method_type", "get");

        String url = GetUrl.getUrl(map, this);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ApplyBankActivity.this, "获取银行类型失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                String json = arg0.result;

                progressBankType(json);


            }
        });


    }

    /**
     * Works like progressCardType, but reads bank_name and bank_id from each element. Names go to
     * the spinner and ids go to bankIdArray.
     */
    protected void progressBankType(String json) {

        ArrayList<String> bankTypeArray = new ArrayList<>();
        // The id list is replaced on every response, so stale ids from an earlier reply cannot be
        // matched to new names.
        bankIdArray = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            int code = obj.getInt("code");
            if (code == 200) {
                JSONArray jsonArray = obj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = (JSONObject) jsonArray.opt(i);
                    String bankName = data.getString("bank_name");
                    String bankId = data.getString("bank_id");
                    bankTypeArray.add(bankName);
                    // Both lists are appended in the same iteration, which keeps index i of the
                    // names equal to index i of the ids.
                    bankIdArray.add(bankId);
                }
            } else if (code == 400) {
                String data = obj.getString("data");
                Toast.makeText(ApplyBankActivity.this, data, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] bankArrays = bankTypeArray.toArray(new String[bankTypeArray.size()]);

        ArrayAdapter<String> bankAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, bankArrays);
        bankType.setAdapter(bankAdapter);

    }

    private void initData() {
        // The SharedPreferences file is named "card_id" and the key is "id". The same store is
        // read in ApplyCodeActivity.
        cardID = getSharedPreferences("card_id", Context.MODE_PRIVATE).getString("id", null);

    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        cardType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the first listed type to 1 and the second to 2. onClick sends 1 to
                // CreditCardActivity and 2 to DebitCardActivity; any other value navigates
                // nowhere.
                cardTypeId = position + 1;
            }
        });

        bankType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the id at the same position as the tapped name. The bank_id must be a
                // decimal integer string, or parseInt throws NumberFormatException.
                bankTypeId = Integer.parseInt(bankIdArray.get(position));
            }
        });


    }


    private void initView() {
        ivBack = (ImageView) findViewById(R.id.btn_menu);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("选择银行类型");

        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setText("下一步");

        cardNum = (EditText) findViewById(R.id.et_card_num);

        bankType = (BetterSpinner) findViewById(R.id.spinner_bank_type);
        cardType = (BetterSpinner) findViewById(R.id.spinner_card_type);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_next:
                // Only emptiness is checked. The number is passed on as typed, with no length or
                // digit check.
                if (TextUtils.isEmpty(cardNum.getText().toString())) {
                    Toast.makeText(this, "卡号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The button is disabled for the short stretch of building and starting the
                    // Intent, then re-enabled on every branch of the switch below.
                    btnNext.setClickable(false);
                    switch (cardTypeId) {
                        case 1:
                            Intent intent = new Intent(ApplyBankActivity.this, CreditCardActivity.class);
                            intent.putExtra("card_id", cardID);
                            intent.putExtra("bank_id", bankTypeId);
                            intent.putExtra("card_type", cardTypeId);
                            intent.putExtra("card_num", cardNum.getText().toString());
                            startActivity(intent);
                            btnNext.setClickable(true);
                            break;
                        case 2:
                            Intent intent2 = new Intent(ApplyBankActivity.this, DebitCardActivity.class);
                            intent2.putExtra("card_id", cardID);
                            intent2.putExtra("bank_id", bankTypeId);
                            intent2.putExtra("card_type", cardTypeId);
                            intent2.putExtra("card_num", cardNum.getText().toString());
                            startActivity(intent2);
                            btnNext.setClickable(true);
                            break;
                        default:
                            // no card type chosen yet, keep the button usable
                            btnNext.setClickable(true);
                            break;
                    }
                }
                break;
            default:
        }
    }


}
