/*
 * Help screen showing a list of fixed question-and-answer entries and a phone text view that dials
 * the number in Constants.mobile. A tap on the number first checks the CALL_PHONE permission. If
 * it is missing, the system prompt is requested with request code 0, and
 * onRequestPermissionsResult then opens the dialer. If the permission is already granted, the dial
 * intent starts at once, and when no app can handle it a toast gives the number to dial by hand.
 */
package com.jd.goldenshield.mine.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.AdapterBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助
 */
public class OpinionActivity extends BaseActivity {
    private ListView mListView;
    private TextView phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_opinion;
    }

    /*
     * 初始化View
     */
    public void initView() {
        mListView = (ListView) findViewById(R.id.lv_opinion);
        phone = (TextView) findViewById(R.id.phone);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ContextCompat.checkSelfPermission(OpinionActivity.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(OpinionActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            0);
                } else {
                    // ACTION_DIAL only opens the dialer with the number filled in. The user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + Constants.mobile));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        DialogUtil.showShortToast(OpinionActivity.this, "打开电话失败，请手动拨打号码：" + Constants.mobile);
                    }
                }
            }
        });
    }

    /*
     * 初始化数据
     */
    public void initData() {

        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("帮助");

        // The entries are fixed in code; each further question needs another AdapterBean added
        // here.
        List<AdapterBean> datas = new ArrayList<>();
        datas.add(new AdapterBean("账号被锁定怎么办?", "由于安全原因您的帐号可能被系统锁定，请前往网页版登录您的帐号，并根据相关提示申请解锁，我们的工作人员会尽快做出处理"));
        MyAdapter adapter = new MyAdapter(this, datas, R.layout.item_opinion);
        mListView.setAdapter(adapter);
    }


    /**
     * Binds each AdapterBean to an item_opinion row through CommonAdapter's ViewHolder. The title
     * view gets the bean's read field and the content view gets its title field.
     */
    class MyAdapter extends CommonAdapter<AdapterBean> {
        public MyAdapter(Context context, List<AdapterBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, AdapterBean t) {
            holder.setText(R.id.tv_item_opinion_title, t.read)
                    .setText(R.id.tv_item_opinion_content, t.title);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches the request made in the phone tap handler. The dialer is opened
        // here without reading grantResults.
        if (requestCode == 0) {
            Intent intents = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + Constants.mobile));
            startActivity(intents);
        }
    }
}
