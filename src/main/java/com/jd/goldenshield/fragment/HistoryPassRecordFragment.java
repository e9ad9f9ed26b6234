/*
 * Lets the user choose a start and end date for the card whose number and autoInfo text come in
 * the arguments, then fetches that card's historical pass records for the range. The date dialogs
 * store request-form dates in finalStartDate and finalEndDate and show readable ones in the two
 * text views. The activity's btn_next runs update, which sends a GET through GetUrl and HttpUtils.
 * progressData turns a 200 reply into QueryResultBean rows and opens
 * HistoryPassRecordQueryResultActivity with them, the card number and autoInfo. For a 400 reply it
 * toasts the server's message.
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
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.bean.QueryResultBean;
import com.jd.goldenshield.home.activity.HistoryPassRecordQueryResultActivity;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.wheel.view.DatePickerDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//历史过车记录查询
public class HistoryPassRecordFragment extends Fragment implements View.OnClickListener{

    /**
     * Set in onCreateView before initView, which finds the date and card views inside it.
     */
    private View view;
    //上一个页面传来的数据
    private String cardNum;
    private String autoInfo;
    //开始日期
    private TextView tvStart;
    /**
     * Filled only by the start-date dialog as year-month-day with the month made 1-based. It stays
     * null if the user presses the button without picking.
     */
    private String finalStartDate;
    //结束日期
    private TextView tvEnd;
    /**
     * The end-date counterpart of finalStartDate, filled only by the end-date dialog.
     */
    private String finalEndDate;

    //当前用户的uid
    private String uid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history_pass_record, container, false);
        initView();
        initEvent();


        return view;
    }

    private void initEvent() {
        tvStart.setOnClickListener(this);
        tvEnd.setOnClickListener(this);
        // The button belongs to the hosting activity's layout, not to this fragment. Setting this
        // listener replaces whatever handler was on it, so whichever fragment sets it last
        // receives the clicks.
        getActivity().findViewById(R.id.btn_next).setOnClickListener(this);
    }

    private void initView() {
        Bundle bundle = getArguments();
        // getArguments is null for a fragment created without a Bundle, and this dereference
        // throws.
        cardNum = bundle.getString("cardNum");
        autoInfo = bundle.getString("autoInfo");
        SharedPreferences preferences = getActivity().getSharedPreferences("shield_user", Context.MODE_PRIVATE);
        uid = preferences.getString("uid","0");

        tvStart = (TextView) view.findViewById(R.id.tv_start_date);
        tvEnd = (TextView) view.findViewById(R.id.tv_end_date);
        TextView tvCardNum = (TextView) view.findViewById(R.id.tv_card_num);
        // The card number and autoInfo are only displayed here. The request sends only the card
        // number.
        tvCardNum.setText(cardNum);
        TextView tvAutoInfo = (TextView) view.findViewById(R.id.tv_auto_info);
        tvAutoInfo.setText(autoInfo);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next://跳转到查询结果页面之前进行联网查询
                update();
                break;
            case R.id.tv_start_date://弹出选择开始日期的对话框
                Calendar c = Calendar.getInstance();
                // Each tap opens a new dialog set to today's date, not to the date picked before.
                new DatePickerDialog(
                        getActivity(),
                        0,
                        new DatePickerDialog.OnDateSetListener() {  //set开始日期
                            public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
                                StringBuilder sb = new StringBuilder();
                                StringBuilder sbDate = new StringBuilder();
                                // monthOfYear counts from 0, so 1 is added. Numbers are appended
                                // without padding, so a single-digit month or day stays one digit.
                                sbDate.append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth);
                                finalStartDate = sbDate.toString();
                                // Only the label gets the Chinese suffixes. The dashed string is
                                // what goes to the server.
                                sb.append(year).append("年").append(monthOfYear + 1).append("月").append(dayOfMonth).append("日");
                                tvStart.setText(sb);
                            }
                        },
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),true).show();
                break;
            case R.id.tv_end_date://弹出选择结束日期的对话框
                Calendar c2 = Calendar.getInstance();
                // This branch has the same steps as the start-date branch but writes finalEndDate
                // and tvEnd.
                new DatePickerDialog(
                        getActivity(),
                        0,
                        new DatePickerDialog.OnDateSetListener() {  //set结束日期
                            public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
                                StringBuilder sb = new StringBuilder();
                                StringBuilder sbDate = new StringBuilder();
                                sbDate.append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth);
                                finalEndDate = sbDate.toString();
                                sb.append(year).append("年").append(monthOfYear + 1).append("月").append(dayOfMonth).append("日");
                                tvEnd.setText(sb);
                            }
                        },
                        c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH),true).show();
                break;
        }
    }

    //联网请求历史车辆通行记录
    private void update() {
        // Each button press builds and sends a fresh request. There is no guard against repeated
        // taps.
        HashMap<String, String> map = new HashMap<>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_historical_pass_recording");
        map.put("card_number", cardNum);
        // Unpicked dates are put in as null. The start date is not checked to come before the end
        // date.
        map.put("startdate", finalStartDate);
        map.put("enddate", finalEndDate);
        map.put("method_type", "get");

        // GetUrl builds the request URL from this map and the activity.
        String url = GetUrl.getUrl(map, getActivity());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // Replies that arrive after the fragment has detached are ignored, because
                // getActivity returns null then.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (getActivity() == null) {
                    return;
                }
                String result = responseInfo.result;

                progressData(result);
            }
        });
    }

    protected void progressData(String result) {
        // The list is local and starts empty for every reply, so earlier results never carry over.
        ArrayList<QueryResultBean> datas = new ArrayList<>();
        JSONObject object;
        try {
            object = new JSONObject(result);
            int code = object.getInt("code");
            // Codes other than 200 and 400 fall through silently.
            if (code == 200){
                JSONArray array = object.getJSONArray("data");
                for (int i=0;i<array.length();i++){
                    JSONObject row = (JSONObject) array.opt(i);
                    // All five fields must be present in each row. One missing key throws, drops
                    // the whole list and stops the result page from opening.
                    String debitmoney = row.getString("debitmoney");
                    String debittype = row.getString("debittype");
                    String settlementdate = row.getString("settlementdate");
                    String detail = row.getString("detail");
                    String consumptiondate = row.getString("consumptiondate");
                    // Arguments follow the constructor's order, which differs from the order the
                    // fields are read above.
                    datas.add(new QueryResultBean(consumptiondate, settlementdate, debittype, debitmoney, detail));
                }
                // The result page is opened even for an empty data array.
                Intent intent = new Intent(getActivity(), HistoryPassRecordQueryResultActivity.class);
                // The list goes through the Serializable overload of putExtra, so QueryResultBean
                // must be serializable for the Intent to be written.
                intent.putExtra("result",datas);
                intent.putExtra("cardNum",cardNum);
                intent.putExtra("autoInfo",autoInfo);
                startActivity(intent);
            } else if (code == 400){
                // A 400 reply carries its message in data as plain text.
                String data = object.getString("data");
                Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, with nothing shown to the user.
            e.printStackTrace();
        }
    }
}
