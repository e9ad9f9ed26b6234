/*
 * Builds one list of city rows and shows it with a letter header only where the index letter
 * changes. The located city comes first, then the fixed hot cities, then the alphabetical city
 * table. The rows are built once in onCreate through addRow, which compares each row's letter with
 * the previous one, so the order of the addRow calls decides where headers appear. Tapping a row
 * broadcasts the city name and closes the page; the first row is ignored when locating failed.
 */
package com.jd.goldenshield.citypicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.citypicker.model.LocateState;
import com.jd.goldenshield.citypicker.utils.PinyinUtils;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 选择城市
 * 定位城市、热门城市、A-Z 城市列表；选中后广播城市名并关闭
 */
public class CityPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Every hot city is passed to addRow with the same pinyin key "1", and they are added back to
     * back, so they form one block.
     */
    private static final String[] HOT_CITIES = {"北京市", "上海市", "广州市", "深圳市", "济南市", "青岛市", "烟台市"};
    /** 城市名和拼音，按拼音排序 */
    private static final String[][] CITIES = {
            {"北京市", "beijing"}, {"成都市", "chengdu"}, {"重庆市", "chongqing"}, {"广州市", "guangzhou"},
            {"杭州市", "hangzhou"}, {"济南市", "jinan"}, {"南京市", "nanjing"}, {"青岛市", "qingdao"},
            {"上海市", "shanghai"}, {"深圳市", "shenzhen"}, {"天津市", "tianjin"}, {"武汉市", "wuhan"},
            {"西安市", "xian"}, {"烟台市", "yantai"}};

    /** 每行：城市名、索引标题（与上一行相同时为 null） */
    private List<String[]> rows = new ArrayList<>();
    /**
     * Letter of the row added last; it is null before the first addRow, so the first row always
     * gets its own header.
     */
    private String lastLetter;
    /**
     * Set once in onCreate from whether a "city" extra arrived; onItemClick reads it to decide
     * whether row 0 can be picked.
     */
    private int locateState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("选择城市");

        String city = getIntent().getStringExtra("city");
        // A missing or empty "city" extra counts as a failed location.
        locateState = TextUtils.isEmpty(city) ? LocateState.FAILED : LocateState.SUCCESS;
        // Row 0 always exists and gets pinyin key "0" for its own header, so every other row sits
        // one position further down.
        addRow(locateState == LocateState.SUCCESS ? city : "定位失败", "0");
        for (String hot : HOT_CITIES) {
            addRow(hot, "1");
        }
        for (String[] c : CITIES) {
            addRow(c[0], c[1]);
        }

        ListView lv = (ListView) findViewById(R.id.lv_city);
        lv.setAdapter(new CityAdapter(this, rows, R.layout.item_city));
        lv.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_city_picker;
    }

    /**
     * Turns the pinyin into its index letter and stores the letter only when it differs from
     * lastLetter. For example, if "chengdu" and "chongqing" give the same letter, only the Chengdu
     * row carries the header.
     */
    private void addRow(String name, String pinyin) {
        String letter = PinyinUtils.getFirstLetter(pinyin);
        rows.add(new String[]{name, letter.equals(lastLetter) ? null : letter});
        lastLetter = letter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When locating failed, row 0 holds only the failure text, so tapping it does nothing.
        if (position == 0 && locateState != LocateState.SUCCESS) {
            return;
        }
        // A receiver must register this exact action string to get the chosen city.
        Intent intent = new Intent("com.example.goldenshield.CityBroadCast");
        intent.putExtra("city", rows.get(position)[0]);
        sendBroadcast(intent);
        finish();
    }

    class CityAdapter extends CommonAdapter<String[]> {

        public CityAdapter(Context context, List<String[]> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, String[] row) {
            holder.setText(R.id.tv_city_name, row[0]);
            TextView tvLetter = holder.getView(R.id.tv_city_letter);
            tvLetter.setText(row[1]);
            // A null header means the row has the same letter as the row above, so the header view
            // is removed from the layout instead of being left blank.
            tvLetter.setVisibility(row[1] == null ? View.GONE : View.VISIBLE);
        }
    }
}
