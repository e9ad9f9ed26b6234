/*
 * Shows a form that adds a new vehicle or edits an existing one, sends it to the server, and
 * returns result code 1 on success. onCreate binds the views and reads an optional AddCarBean from
 * the extras under "data" to prefill the plate and limit. It then builds the two-level oil picker
 * and starts loadOil. The plate is entered in three parts: a province and a letter chosen from
 * grid popups built by showPopwindow, and the rest typed and forced to upper case. loadOil fills
 * the picker lists and sets a default modelID and oilID, which addCar or editCar send together
 * with the joined plate.
 */
package com.jd.goldenshield.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.AddCarBean;
import com.jd.goldenshield.bean.NameIdBean;
import com.jd.goldenshield.bean.OilModelBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.utils.CheckUtils;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.utils.ViewHolder;
import com.jd.goldenshield.view.MyGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCarActivity extends BaseActivity {


    private TextView title;
    private TextView province;
    private LinearLayout ll_choose_oil;
    private TextView city;
    private EditText number;
    private EditText money;
    private Button submit;

    PopupWindow window;
    private String account;
    private HttpUtils httpUtils;
    /**
     * Holds the oils of one category. loadOil replaces it with a fresh list for each category, so
     * after loading it refers to the last category's oils.
     */
    private List<NameIdBean> nameIdBeanList;
    /**
     * First picker level: one bean per oil category, each holding its own list of oils.
     */
    private List<OilModelBean> oilModelBeanList;
    /**
     * Second picker level, kept index-aligned with oilModelBeanList: entry i is the same list
     * object as oilModelBeanList.get(i).getOils().
     */
    private List<List<NameIdBean>> oilNameIdBeanList;
    /**
     * 0---编辑，1---新增
     */
    private int type;
    /**
     * Bean passed in for editing; its id becomes vehicle_id for app_update_car.
     */
    private AddCarBean addCarBean;
    Bundle bundle;
    OptionsPickerView pvOptions;

    /**
     * 选项1
     */
    int tempModel = 0;
    /**
     * 选项2
     */
    int tempOil = 0;
    /**
     * 两个选择器的Id
     */
    private String modelID;
    /**
     * The chosen category id and oil id as strings. They are set by loadOil's default choice or by
     * the picker, and sent as oil_type and oil_model.
     */
    private String oilID;
    private TextView chooseOil;
    /**
     * Vehicle id of the edited bean; it stays null when no bean was passed.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tintManager.setStatusBarTintResource(R.color.white);
        province = (TextView) findViewById(R.id.province);
        city = (TextView) findViewById(R.id.city);
        number = (EditText) findViewById(R.id.number);
        title = (TextView) findViewById(R.id.title);
        chooseOil = (TextView) findViewById(R.id.chooseOil);
        province.setOnClickListener(this);
        city.setOnClickListener(this);
        money = (EditText) findViewById(R.id.money);
        ll_choose_oil = (LinearLayout) findViewById(R.id.ll_choose_oil);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        ll_choose_oil.setOnClickListener(this);
        httpUtils = new HttpUtils();
        // A cache expiry of 0 makes each GET reach the server instead of reusing a cached reply
        // for the same URL.
        httpUtils.configCurrentHttpCacheExpiry(0);

        // Manager account stored in preferences under "manageAccount"; it is an empty string when
        // absent and is sent as-is.
        account = PrefUtils.getString(this, "manageAccount", "");
        number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is detached while the text is replaced; otherwise setText would call
                // afterTextChanged again and recurse without end.
                number.removeTextChangedListener(this);
                number.setText(number.getText().toString().toUpperCase());
                // setText moves the cursor to the start, so it is put back at the end. For
                // example, typing "a" after "AB" gives "ABA" with the cursor after it.
                number.setSelection(number.getText().toString().length());
                number.addTextChangedListener(this);
            }
        });

        nameIdBeanList = new ArrayList<NameIdBean>();
        oilModelBeanList = new ArrayList<OilModelBean>();
        oilNameIdBeanList = new ArrayList<List<NameIdBean>>();
        // type starts at 0 (edit) and becomes 1 (add) only when the intent carries no extras.
        // Extras without a "data" bean still leave type at 0.
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
            if (bundle != null) {

                addCarBean = (AddCarBean) bundle.getSerializable("data");
                if (addCarBean!=null){
                    // A stored plate is split by position: the first character goes to province,
                    // the second to city and the rest to number. A seven-character plate gives 1,
                    // 1 and 5 characters; plates of three characters or fewer fill none of the
                    // three fields.
                    if (!addCarBean.getCar().equals("") && addCarBean.getCar().length() > 3) {
                        province.setText(addCarBean.getCar().substring(0, 1));
                        city.setText(addCarBean.getCar().substring(1, 2));
                        number.setText(addCarBean.getCar().substring(2));
                    }
                    money.setText(addCarBean.getMoney());
                    id = addCarBean.getId();
                }

            } else {
                type = 1;
            }
        }
        // options1 indexes oilModelBeanList and option2 indexes that model's oils. Both ids are
        // stored as strings for the request. Without a list, or for a category without oils,
        // the choice stays as it was.
        pvOptions = new OptionsPickerView.Builder(AddCarActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (oilModelBeanList.isEmpty() || oilModelBeanList.get(options1).getOils().isEmpty()) {
                    return;
                }
                chooseOil.setText("   " + oilModelBeanList.get(options1).getName() + "  " + oilModelBeanList.get(options1).getOils().get(option2).getName());
                modelID = oilModelBeanList.get(options1).getId() + "";
                oilID = oilModelBeanList.get(options1).getOils().get(option2).getId() + "";

            }
        })
                .setContentTextSize(20)
                .setSubmitColor(getResources().getColor(R.color.theme))
                .setCancelColor(getResources().getColor(R.color.tv_black2))
                .build();
        // The picker lists are filled asynchronously by loadOil, so until the reply arrives they
        // are empty.
        loadOil();
        if (type==1){
            title.setText("新增车辆");
        }else {
            title.setText("修改车辆");
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_new_car_details;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.province:
                showPopwindow(1);
                break;
            case R.id.city:
                showPopwindow(0);
                break;
            case R.id.ll_choose_oil:
                // The lists are passed on every open, so data that arrived after onCreate is
                // shown.
                pvOptions.setPicker(oilModelBeanList, oilNameIdBeanList);
                pvOptions.show();
                break;
            case R.id.submit:
                // The typed plate part is checked by CheckUtils, then the limit must be non-empty;
                // type 0 sends an update and any other value sends an insert.
                if (CheckUtils.isVehcileRight(number)) {
                    if (CheckUtils.isNotNullRight(money, "请输入金额")) {
                        if (type == 0) {//修改
                            editCar();
                        } else
                            addCar();
                    }
                }

                break;
        }
    }

    /**
     * Opens a bottom popup grid of choices. The parameter type shadows the field and selects the
     * list: 1 shows Constants.provinces for the province field, and any other value shows
     * Constants.abcs for the city field.
     */
    private void showPopwindow(final int type) {
        // Any popup still held in window is closed first, so only one exists at a time.
        if (window != null) {
            window.dismiss();
            window = null;
        }
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.poupwindow_province, null);
        window = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable with a background drawable lets the popup take input and close on the
        // back key or on a touch outside it.
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The province view serves only as the anchor for the window; Gravity.BOTTOM places the
        // popup at the bottom of the screen.
        window.showAtLocation((View) findViewById(R.id.province), Gravity.BOTTOM, 0, 0);
        MyGridView mGridView = (MyGridView) view.findViewById(R.id.gv_popup);
        MyGridViewAdapter adapter;
        if (type == 1) {
            adapter = new MyGridViewAdapter(AddCarActivity.this, Arrays.asList(Constants.provinces), R.layout.item_province);
        } else {
            adapter = new MyGridViewAdapter(AddCarActivity.this, Arrays.asList(Constants.abcs), R.layout.item_province);
        }
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text is read from the tapped cell's view, not from the adapter's list, and
                // copied to the field that type selects.
                TextView tv = (TextView) parent.getChildAt(position).findViewById(R.id.tv_province);
                if (type == 1) {
                    province.setText(tv.getText());
                } else {
                    city.setText(tv.getText());
                }

                window.dismiss();
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                System.out.println("popWindow消失");
            }
        });
    }

    /**
     * Grid adapter that writes each string into the tv_province view of an item_province cell.
     */
    class MyGridViewAdapter extends CommonAdapter<String> {


        public MyGridViewAdapter(Context context, List<String> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, String t) {
            holder.setText(R.id.tv_province, t);
        }
    }

    /**
     * 要传值，车牌号，油品分类，油品品牌，限额
     */
    private void addCar() {
        // The progress dialog opened here is closed in every callback path below.
        DialogUtil.showProgressDialog(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_add_car");
        map.put("manager_account", account);
        map.put("method_type", "get");
        // These send whatever modelID and oilID last held, from loadOil's default or the picker.
        map.put("oil_type", modelID);
        map.put("oil_model", oilID);
        map.put("amount_limit", money.getText().toString());
        // The three plate parts are joined back into one string, reversing the split done in
        // onCreate.
        map.put("vehicle", province.getText().toString() + city.getText().toString() + number.getText().toString());
        String url = GetUrl.getUrl(map,this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // Code 200 means success. Result code 1 is what the calling list screen checks
                    // before it reloads.
                    if (object.getInt("code") == 200) {
                        DialogUtil.showShortToast(AddCarActivity.this, "添加成功");
                        setResult(1, new Intent());
                        finish();

                    } else if (object.getString("data").equals("Token 失效")){
                        DialogUtil.noTokenDialog(AddCarActivity.this);
                    }else
                        DialogUtil.showShortToast(AddCarActivity.this, object.getString("data"));
                    // The dialog is closed for every parsed reply, including after finish().
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.closeDialog();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogUtil.closeDialog();
                DialogUtil.showShortToast(AddCarActivity.this, "连接服务器失败");
            }
        });

    }

    /**
     * Same parameters as addCar, plus vehicle_id from the edited bean, sent to app_update_car.
     */
    private void editCar() {
        DialogUtil.showProgressDialog(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_update_car");
        map.put("manager_account", account);
        map.put("method_type", "get");
        map.put("oil_type", modelID);
        map.put("oil_model", oilID);
        map.put("amount_limit", money.getText().toString());
        map.put("vehicle_id", id);
        map.put("vehicle", province.getText().toString() + city.getText().toString() + number.getText().toString());
        String url = GetUrl.getUrl(map,this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (object.getInt("code") == 200) {
                        // On success the dialog is closed before finish(), and the closeDialog
                        // call below runs as well.
                        DialogUtil.closeDialog();
                        DialogUtil.showShortToast(AddCarActivity.this, "修改成功");
                        setResult(1, new Intent());
                        finish();
                    } else if (object.getString("data").equals("Token 失效")){
                        DialogUtil.noTokenDialog(AddCarActivity.this);
                    }else
                        DialogUtil.showShortToast(AddCarActivity.this, object.getString("data"));
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.closeDialog();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogUtil.closeDialog();
                DialogUtil.showShortToast(AddCarActivity.this, "连接服务器失败");
            }
        });


    }

    /**
     * 请求油品列表
     */
    private void loadOil() {

        // Requests the oil categories and oil models for this account.
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("method", "app_oil_model");
        map.put("method_type", "get");
        map.put("uid", uid);
        map.put("account", account);
        String url = GetUrl.getUrl(map,this);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    int code = object.getInt("code");
                    // Non-200 replies are ignored, which leaves the picker lists empty.
                    if (code == 200) {
                        JSONObject dataObject = object.getJSONObject("data");
                        JSONArray categArray = dataObject.getJSONArray("oil_categ");
                        JSONArray modelArray = dataObject.getJSONArray("model_data");
                        /**
                         * 1、先创建oilModelBean
                         * 2、对oilModelBean.getOils进行赋值，不过先要对nameIdBeanList赋值
                         * 3，对oilNameIdBeanList赋值，nameIdBeanList添加进去
                         * 4,对oilModelBeanList赋值
                         */

                        for (int i = 0; i < categArray.length(); i++) {
                            // A new list for each category, so each category's oils are stored
                            // apart in both structures.
                            nameIdBeanList = new ArrayList<>();
                            OilModelBean oilModelBean = new OilModelBean();
                            JSONObject jsonObject = categArray.getJSONObject(i);
                            int id = jsonObject.getInt("id");
                            String name = jsonObject.getString("name");
                            oilModelBean.setId(id);
                            oilModelBean.setName(name);
                            // Each category scans all of model_data and compares only the first
                            // category_id entry of each model. For example, categories 1 and 2
                            // with models tagged [1], [2], [1] give category 1 the first and third
                            // models and category 2 the second.
                            for (int j = 0; j < modelArray.length(); j++) {
                                JSONObject jo = modelArray.getJSONObject(j);
                                JSONArray categoryArray = jo.getJSONArray("category_id");
                                int categoryId = categoryArray.getInt(0);
                                if (categoryId == id) {
                                    NameIdBean nameIdBean = new NameIdBean(jo.getInt("id"), jo.getString("name"));
                                    nameIdBeanList.add(nameIdBean);
                                }
                            }
                            // Added to both lists in the same order so the picker indices line up.
                            oilNameIdBeanList.add(nameIdBeanList);
                            oilModelBean.setOils(nameIdBeanList);
                            oilModelBeanList.add(oilModelBean);
                        }
                        // The default choice is the first oil of the first category, matching
                        // picker indices 0 and 0. If the first category has no oils, modelID and
                        // oilID stay as they were.
                        if (oilModelBeanList.size() != 0) {
                            if (oilModelBeanList.get(0).getOils().size() != 0) {
                                chooseOil.setText("   " + oilModelBeanList.get(0).getName() + "  " + oilModelBeanList.get(0).getOils().get(0).getName());
                                modelID = oilModelBeanList.get(0).getId() + "";
                                oilID = oilModelBeanList.get(0).getOils().get(0).getId() + "";
                            }
                        }
                    }
                    DialogUtil.closeDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.closeDialog();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The library's failure message is shown directly.
                DialogUtil.showShortToast(AddCarActivity.this, s);
                DialogUtil.closeDialog();
            }
        });
    }
}
