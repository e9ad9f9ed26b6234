/*
 * Lets a user request a fuel order. On creation it loads the account's vehicles and the oil
 * categories with their models, then fills the car, oil and amount fields with defaults that the
 * user can change through two pickers and a row of amount radio buttons. The station comes from
 * the launching intent or from a later new intent. Submitting checks the inputs and sends an apply
 * request; on success it saves the returned appointment id, starts order polling, opens the
 * station code screen and, if a station was chosen, notifies that station. The two loads answer
 * asynchronously but write the same oil fields, and the vehicle's own oil wins whichever answer
 * arrives first.
 */
package com.jd.goldenshield.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.DbQRCodeBean;
import com.jd.goldenshield.bean.NameIdBean;
import com.jd.goldenshield.bean.OilModelBean;
import com.jd.goldenshield.bean.VechileBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.service.MyService;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.view.UniversalDialog;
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
 * 申请加油
 */
public class SqjyActivity extends BaseActivity implements View.OnClickListener {


    private ImageView back;
    private TextView choose;
    private TextView chooseOil;
    private TextView chooseCar;
    private LinearLayout ll_choose_car;
    private LinearLayout ll_choose_oil;
    private EditText money;
    private Button get;
    private HttpUtils httpUtils;

    /**
     * Station account read from preferences in onCreate (empty string if absent); sent as the
     * account parameter of every request here.
     */
    private String account;
    OptionsPickerView pvOptions;
    OptionsPickerView pvOptions2;
    /**
     * Oil category id, sent as "type"; apply refuses to submit while it is null or empty.
     */
    private String modelID;
    /**
     * Oil model id within the category, sent as "oid_model".
     */
    private String oilID;
    private RadioButton yiqian;
    private RadioButton erbai;
    private RadioButton wubai;
    private RadioGroup rp;
    /**
     * Chosen station id; stays null when none was picked, and apply then sends "0" and skips the
     * station message.
     */
    private String stationId;
    /**
     * Vehicles from the server, in the same order as the car picker's options, so a picker index
     * is also an index into this list.
     */
    private List<VechileBean> mData;
    private List<DbQRCodeBean> dbQRCodeBeanList;
    private String stationName;
    private String oilName;
    /**
     * Scratch list rebuilt for each category while loadOil parses; each category keeps the
     * instance made for it.
     */
    private List<NameIdBean> nameIdBeanList;
    /**
     * Second level of the oil picker: entry i holds the models of the category at index i of
     * oilModelBeanList.
     */
    private List<List<NameIdBean>> oilNameIdBeanList;
    private String veID;
    private String veName;
    private String modelName;
    /**
     * First level of the oil picker: one bean per category, each also holding its own model list.
     */
    private List<OilModelBean> oilModelBeanList;
    /**
     * True until onNewIntent runs, so onStart reads the station from the launching intent only
     * before any new intent has replaced it.
     */
    private boolean firstComeIn;
    private RadioButton liangqian;
    private RadioButton sanqian;
    private HashMap<Integer, String> hashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        firstComeIn = true;
        // Read before any request is built, because every request map includes the account.
        account = PrefUtils.getString(this, "stationAccount", "");
        httpUtils = new HttpUtils();
        hashMap=new HashMap<>();

        // Views must be bound and the lists created before the pickers are built and the loads
        // start, since their callbacks write into these views and lists.
        initView();
        //车牌模型选择器---单级
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                // The picker was filled from mData, so options1 indexes it directly; the other two
                // indices are unused for this single-level picker.
                VechileBean vechileBean = mData.get(options1);
                chooseCar.setText(vechileBean.getPlate_number());
                veID = vechileBean.getId() + "";
                veName = vechileBean.getPlate_number();
                oilName= vechileBean.getOil_model_name();
                modelName= vechileBean.getOil_categ_name();
                // The server sends the text "false" for a vehicle with no oil set. The oil label,
                // modelID and oilID change only when both names are real.
                if(!modelName.equals("false")&&!oilName.equals("false")){
                    modelID= vechileBean.getOil_categ()+"";
                    oilID= vechileBean.getOil_model()+"";
                    chooseOil.setText(modelName+"  "+oilName);
                }

                // A limit of 0 leaves the amount alone. For example, a limit of 500 writes "500"
                // and checks the 500 button, while a limit of 800 writes "800" and leaves the
                // current button checked, since setCheckStyle has no case for it.
                if(vechileBean.getLimit()!=0){
                    money.setText(vechileBean.getLimit() + "");
                    setCheckStyle(vechileBean.getLimit());
                }
            }
        }).setContentTextSize(20)
                .setSubmitColor(getResources().getColor(R.color.theme))
                .setCancelColor(getResources().getColor(R.color.tv_black2))
                .build();

        //油种选择器--双级
        pvOptions2 = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                if (oilModelBeanList.size() != 0 && oilModelBeanList.get(options1).getOils().size() != 0) {
                    modelName = oilModelBeanList.get(options1).getName() + "";
                    oilName = oilModelBeanList.get(options1).getOils().get(option2).getName() + "";
                    chooseOil.setText(modelName + "  " + oilName);
                    modelID = oilModelBeanList.get(options1).getId() + "";
                    oilID = oilModelBeanList.get(options1).getOils().get(option2).getId() + "";
                }
            }
        })
                .setContentTextSize(20)
                .setSubmitColor(getResources().getColor(R.color.theme))
                .setCancelColor(getResources().getColor(R.color.tv_black2))
                .build();
        // With a cache expiry of 0, every GET below goes to the server, so a reload after adding a
        // car sees the new data.
        httpUtils.configCurrentHttpCacheExpiry(0);//不缓存
        dbQRCodeBeanList = new ArrayList<>();
        // One progress dialog covers both loads; each load calls closeDialog when its own answer
        // is handled.
        DialogUtil.showProgressDialog(this);
        loadVechile();
        loadOil();
    }

    /**
     * Checks the preset button matching an amount, so the radio row agrees with an amount that
     * came from a vehicle limit. Any amount other than the five presets leaves the current check
     * unchanged. Checking a button fires the group listener, which writes the same amount back
     * into money.
     */
    private void setCheckStyle(int money) {

        switch (money){
            case 200:
                erbai.setChecked(true);
                break;
            case 500:
                wubai.setChecked(true);
                break;
            case 1000:
                yiqian.setChecked(true);
                break;
            case 2000:
                liangqian.setChecked(true);
                break;
            case 3000:
                sanqian.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        firstComeIn = false;
        stationId = intent.getStringExtra("id");
        stationName = intent.getStringExtra("name");
        choose.setText(stationName == null ? "选择加油站" : stationName);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (firstComeIn) {
            stationName = getIntent().getStringExtra("name");
            stationId = getIntent().getStringExtra("id");
            choose.setText(stationName == null ? "选择加油站" : stationName);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sqjy2;
    }

    /**
     * Binds the views and listeners, and creates the empty lists. onClick and the pickers read
     * these lists before any load finishes, so they must never be null.
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.btn_menu);
        choose = (TextView) findViewById(R.id.tv_chooseGasStation);
        chooseOil = (TextView) findViewById(R.id.chooseOil);
        chooseCar = (TextView) findViewById(R.id.chooseCar);
        ll_choose_car = (LinearLayout) findViewById(R.id.ll_choose_car);
        ll_choose_oil = (LinearLayout) findViewById(R.id.ll_choose_oil);
        money = (EditText) findViewById(R.id.money);
        get = (Button) findViewById(R.id.get);
        rp = (RadioGroup) findViewById(R.id.rp);
        yiqian = (RadioButton) findViewById(R.id.yiqian);
        erbai = (RadioButton) findViewById(R.id.erbai);
        wubai = (RadioButton) findViewById(R.id.wubai);
        liangqian = (RadioButton) findViewById(R.id.liangqian);
        sanqian = (RadioButton) findViewById(R.id.sanqian);

        back.setOnClickListener(this);
        ll_choose_car.setOnClickListener(this);
        ll_choose_oil.setOnClickListener(this);
        choose.setOnClickListener(this);
        get.setOnClickListener(this);

        oilNameIdBeanList = new ArrayList<>();
        oilModelBeanList = new ArrayList<>();
        nameIdBeanList = new ArrayList<>();
        mData = new ArrayList<>();

        // Checked before the listener below is attached, so this default does not write into
        // money.
        yiqian.setChecked(true);                                                          //RadioButton选择
        rp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {


                // Each preset writes its amount as text. Typing a different value into money
                // afterwards does not change which button is checked.
                switch (checkedId) {
                    case R.id.erbai:
                        money.setText("200");
                        break;
                    case R.id.wubai:
                        money.setText("500");
                        break;
                    case R.id.yiqian:
                        money.setText("1000");
                        break;
                    case R.id.liangqian:
                        money.setText("2000");
                        break;
                    case R.id.sanqian:
                        money.setText("3000");
                        break;
                    default:
                        break;

                }


            }
        });
    }

    /*
    *加载车辆*/
    private void loadVechile() {

        // Cleared before the request, so it stays null unless the answer contains at least one
        // vehicle.
        veName = null;
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method", "app_get_vehcile_list");
        map.put("method_type", "get");
        map.put("uid", uid);
        map.put("account", account);
        // GetUrl.getUrl turns the parameter map into the request URL, and the request is sent as a
        // plain GET.
        String url = GetUrl.getUrl(map, this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // Code 200 means data is an array of vehicles; any other code means data is a
                    // message string, handled in the else branch.
                    if (object.getInt("code") == 200) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            // Each vehicle keeps its raw JSON values; the two name fields are read
                            // as strings so they can be compared with "false" later.
                            VechileBean vechileBean =
                                    new VechileBean(jo.get("oil_categ"),
                                            jo.get("plate_number"),
                                            jo.get("oil_model_name")==null?"":jo.getString("oil_model_name"),
                                            jo.get("oil_categ_name")==null?"":jo.getString("oil_categ_name"),
                                            jo.get("limit"),
                                            jo.get("id"),
                                            jo.get("oil_model")
                                    );
                            mData.add(vechileBean);
                        }

                        // With no vehicles, the fields keep their prompts, and tapping the car row
                        // offers to add a car instead of opening the picker.
                        if(mData.size()==0){
                            return;
                        }

                        // The first vehicle becomes the default, the same way a picker selection
                        // of index 0 would set it.
                        chooseCar.setText(mData.get(0).getPlate_number());
                        veName = mData.get(0).getPlate_number();
                        veID = mData.get(0).getId() + "";
                        oilName=mData.get(0).getOil_model_name();
                        modelName= mData.get(0).getOil_categ_name();

                        // Because this overwrites modelID whenever the vehicle has an oil, the
                        // vehicle's oil replaces the loadOil default if that answer came first. If
                        // this answer came first, the set modelID stops loadOil from applying its
                        // default.
                        if(!oilName.equals("false")&&!modelName.equals("false")){
                            modelID= mData.get(0).getOil_categ()+"";
                            oilID= mData.get(0).getOil_model()+"";
                            chooseOil.setText(modelName+"  "+oilName);
                        }
                        // Same limit handling as in the car picker's callback.
                        if(mData.get(0).getLimit()!=0){
                            money.setText(mData.get(0).getLimit() + "");
                            setCheckStyle(mData.get(0).getLimit());
                        }

                    } else {
                        // The message "Token 失效" opens the token dialog; any other message is
                        // shown as a toast.
                        if(object.getString("data").equals("Token 失效")){
                            DialogUtil.noTokenDialog(SqjyActivity.this);
                        }else {
                            DialogUtil.showShortToast(SqjyActivity.this, object.getString("data"));
                        }
                    }
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtil.showShortToast(SqjyActivity.this, s);
            }
        });

    }

    /*
    * 加载油品类别--油种*/
    private void loadOil() {
        // Cleared before the request; the answer that arrives last decides the final values of
        // these names.
        oilName = null;
        modelName = null;
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method", "app_oil_model");
        map.put("method_type", "get");
        map.put("uid", uid);
        map.put("account", account);
        String url = GetUrl.getUrl(map, this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    int code = object.getInt("code");
                    if (code == 200) {
                        JSONObject dataObject = object.getJSONObject("data");
                        // data holds two flat arrays: "oil_categ" with the categories, and
                        // "model_data" with the models, each of which names its category in a
                        // "category_id" array.
                        JSONArray categArray = dataObject.getJSONArray("oil_categ");
                        JSONArray modelArray = dataObject.getJSONArray("model_data");
                        //二级列表
                        for (int i = 0; i < categArray.length(); i++) {
                            // A fresh list for each category, so each category owns its own
                            // models. The same list object goes both into oilNameIdBeanList and
                            // into the bean, which keeps the picker's two levels aligned by index.
                            nameIdBeanList = new ArrayList<>();
                            OilModelBean oilModelBean = new OilModelBean();
                            JSONObject jsonObject = categArray.getJSONObject(i);
                            int id = jsonObject.getInt("id");
                            String name = jsonObject.getString("name");
                            oilModelBean.setId(id);
                            oilModelBean.setName(name);
                            for (int j = 0; j < modelArray.length(); j++) {
                                JSONObject jo = modelArray.getJSONObject(j);
                                JSONArray categoryArray = jo.getJSONArray("category_id");
                                // Only the first id in category_id is used, so a model tagged with
                                // several categories appears under the first one only.
                                int categoryId = categoryArray.getInt(0);
                                if (categoryId == id) {
                                    NameIdBean nameIdBean = new NameIdBean(jo.getInt("id"), jo.getString("name"));
                                    nameIdBeanList.add(nameIdBean);
                                }
                            }

                            // Appended in category order, matching the order in which
                            // oilModelBeanList is filled just below.
                            oilNameIdBeanList.add(nameIdBeanList);
                            oilModelBean.setOils(nameIdBeanList);

                            oilModelBeanList.add(oilModelBean);
                        }

                        // The oil choice defaults to the first category and its first model,
                        // unless the vehicle's own oil has already set modelID or that category
                        // has no models.
                        if (oilModelBeanList.size() != 0 && modelID == null && oilModelBeanList.get(0).getOils().size() != 0) {
                            chooseOil.setText(oilModelBeanList.get(0).getName() + "  " + oilModelBeanList.get(0).getOils().get(0).getName());
                            modelID = oilModelBeanList.get(0).getId()+"";
                            oilID = oilModelBeanList.get(0).getOils().get(0).getId()+"";
                        }
                    }

                    // Also reached when the code is not 200; in that case no categories are added
                    // and no error is shown.
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The toast shows the library's failure message, and the progress dialog is
                // closed.
                DialogUtil.showShortToast(SqjyActivity.this, s);
                DialogUtil.closeDialog();
            }
        });
    }

    /*     *   申请加油    */
    private void apply() {
        // Checks run in order (vehicle, oil category, amount present, amount format), and only the
        // first failing check is reported.
        if (veID == null || veID.equals("")) {
            DialogUtil.showShortToast(this, "车牌号不能为空");
            return;
        }
        if (modelID == null || modelID.equals("")) {
            DialogUtil.showShortToast(this, "油品标号不能为空");
            return;
        }
        if (money.getText().toString().equals("")) {
            DialogUtil.showShortToast(this, "请输入加油金额");

            return;
        }
        // The empty case was rejected above, so reading the first character is safe here. Any
        // amount starting with "0" is rejected, for example "0" or "0500", while "500" passes.
        if (money.getText().toString().substring(0, 1).equals("0")) {
            DialogUtil.showShortToast(this, "请输入正确的加油金额");

            return;
        }
        // The dialog is shown only after validation passes, so a rejected input never leaves it
        // open.
        DialogUtil.showProgressDialog(SqjyActivity.this);
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method", "app_apply_for_refueling");
        map.put("method_type", "get");
        map.put("uid", uid);
        map.put("account", account);
        map.put("vehicle", veID);
        // A missing station is sent as "0".
        map.put("station_id", stationId == null ? "0" : stationId);
        map.put("type", modelID);
        map.put("oid_model", oilID);
        map.put("amount", money.getText().toString());
        String url = GetUrl.getUrl(map, this);
        // The callback is typed Object, so the result is turned into a string with toString before
        // it is parsed.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result.toString());

                    if (object.getInt("code") == 200) {
                        // The returned order id is stored under two preference keys.
                        String appoint_id = object.getJSONObject("data").getString("id");
                        PrefUtils.putString(SqjyActivity.this, "appoint_id", appoint_id);
                        PrefUtils.putString(SqjyActivity.this,"no_pay_appoint_id",appoint_id);
                        // Polling starts before this screen finishes; the following screen and the
                        // service then work from the stored appointment id.
                        MyService.startOrderPolling(SqjyActivity.this);
                        Intent intent = new Intent(SqjyActivity.this, StationCodeActivity.class);
                        startActivity(intent);
                        finish();
                        // The appointment message goes only to a station that was chosen
                        // explicitly; it is sent after finish(), using the station id still held
                        // in this instance.
                        if(stationId!=null)
                            sendAppointMsg(appoint_id);
                    } else {
                        String message = object.getString("data");
                        if (message.equals("Token 失效")) {
                            DialogUtil.noTokenDialog(SqjyActivity.this);
                        } else if (message.equals("账户余额不足")) {
                            if (PrefUtils.getString(SqjyActivity.this, "stationAccount", "").equals(PrefUtils.getString(SqjyActivity.this, "manageAccount", ""))) {  //普通账户
                                if (PrefUtils.getBoolean(SqjyActivity.this, "isCompany", false)) {
                                    new UniversalDialog.Builder(SqjyActivity.this)
                                            .setRightButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(SqjyActivity.this, PersonRechargeActivity.class);
                                                    startActivity(intent);
                                                }
                                            }).setLeftButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setContent("余额不足，是否立即去充值？")
                                            .setTitle("温馨提示")
                                            .create().show();
                                } else {
                                    new UniversalDialog.Builder(SqjyActivity.this)
                                            .setRightButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).setContent("余额不足，请通过电脑浏览器登陆加油管理中心进行充值。\n加油管理中心：" + Constants.managerUrl)
                                            .setTitle("温馨提示")
                                            .create().show();
                                }
                            } else {
                                new UniversalDialog.Builder(SqjyActivity.this)
                                        .setRightButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setContent("余额不足，请联系账户管理员充值后进行加油")
                                        .setTitle("温馨提示")
                                        .create().show();
                            }
                        } else {
                            DialogUtil.showShortToast(SqjyActivity.this, object.getString("data"));
                        }
                    }
                    // Closed once the answer is handled, on both success and error codes.
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure the toast shows the library's message and the dialog is
                // closed, so the user can submit again.
                DialogUtil.showShortToast(SqjyActivity.this, s);
                DialogUtil.closeDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class gets the click first, then the view id picks the action.
        switch (v.getId()) {
            case R.id.ll_choose_oil:
                // The oil picker is refilled on every open, so it shows whatever loadOil has added
                // so far.
                pvOptions2.setPicker(oilModelBeanList, oilNameIdBeanList);
                pvOptions2.show();

                break;
            case R.id.back:
                finish();
                break;
            case R.id.ll_choose_car:

                // With no vehicles loaded, a dialog offers the add-car screen, opened for a result
                // so that onActivityResult can reload the vehicles.
                if (mData.size() == 0) {
                    new UniversalDialog.Builder(this)
                            .setRightButton("现在就去", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(SqjyActivity.this, AddCarActivity.class);
                                    startActivityForResult(intent, 0);
                                }
                            }).setLeftButton("稍后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setContent("暂无可用车辆,去添加车辆?")
                            .setTitle("温馨提示")
                            .create().show();

                    return;
                }

                // The car picker is refilled from mData on every open, so vehicles added by a
                // reload appear in it.
                pvOptions.setPicker(mData);
                pvOptions.show();
                break;
            case R.id.tv_chooseGasStation:
                // The station chooser also uses request code 0, the same code as the add-car
                // screen.
                Intent intent = new Intent(this, ChooseGasStationActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.get:
                apply();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is shared by the add-car screen and the station chooser, so the vehicles
        // are reloaded for either screen whenever it returns result code 1.
        if (requestCode == 0 && resultCode == 1) {
            loadVechile();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Tells the chosen station about the new appointment. The outcome is only logged, using the
     * server's data message when the code is not 200, and a network failure is ignored. It is
     * called only after apply has succeeded and only when stationId is set.
     */
    private void sendAppointMsg(String appoint_id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("db","jdwl");
        map.put("method_type","get");
        map.put("method","app_appoint_msg");
        map.put("station_id",stationId);
        map.put("appoint_id",appoint_id);
        map.put("uid",uid);
        map.put("account",account);
        String url = GetUrl.getUrl(map, this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if(object.getInt("code")==200){
                        Log.e("预约消息","预约成功~");
                    }else {
                        Log.e("预约消息",object.getString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
}
