/*
 * Shows one appointment's details for the cid passed in the launching Intent: a header image plus
 * three tabs (live, detail, ability) that swap fragments into fl_appoint. onCreate reads cid, then
 * initView shows the live tab, initEvent wires the tab buttons and initData fetches the
 * appointment message over HTTP GET. The response handler progressData displays the photo and
 * keeps detail and ability in fields, which onClick later hands to the detail and ability
 * fragments as arguments. setTabSelected draws the indicator under the chosen button and clears it
 * from the other children of layout_tab.
 */
package com.jd.goldenshield.home.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.fragment.AppointAbilityFragment;
import com.jd.goldenshield.fragment.AppointDetailFragment;
import com.jd.goldenshield.fragment.AppointLiveFragment;
import com.jd.goldenshield.utils.DensityUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.ResourceReader;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointDetailActivity extends BaseActivity {

    private LinearLayout layout_tab;
    private Button tvLive;
    private Button tvDetail;
    private Button tvAbility;
    private ImageView ivAppoint;
    /**
     * Set only by progressData on a code-200 response; until then it is null, and the detail tab
     * passes null in its arguments.
     */
    private String detail;
    /**
     * Same lifetime as detail: null until a code-200 response stores it, then handed to the
     * ability tab.
     */
    private String ability;
    /**
     * Appointment id from the Intent extra "cid"; sent in the request and given to the live
     * fragment.
     */
    private String cid;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_appoint;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which puts cid into the live fragment's arguments.
        cid = getIntent().getStringExtra("cid");
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initEvent() {
        // The activity itself is the listener, so these taps reach onClick below.
        tvLive.setOnClickListener(this);
        tvDetail.setOnClickListener(this);
        tvAbility.setOnClickListener(this);
    }

    private void initView() {
        TextView tvTitleText = (TextView) findViewById(R.id.tv_title);
        tvTitleText.setText("详情");

        layout_tab = (LinearLayout) findViewById(R.id.ll_layout_tab);
        tvLive = (Button) findViewById(R.id.tv_appoint_live);
        tvDetail = (Button) findViewById(R.id.tv_appoint_detail);
        tvAbility = (Button) findViewById(R.id.tv_appoint_ability);
        ivAppoint = (ImageView) findViewById(R.id.iv_appoint);

        // The live tab is the default: its fragment is committed here so the container already
        // holds content on first show.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        AppointLiveFragment liveFragment = new AppointLiveFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cid", cid);
        liveFragment.setArguments(bundle);
        ft.replace(R.id.fl_appoint, liveFragment).commit();

        setTabSelected(tvLive);
    }

    private void initData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("db", "jdwl");
        map.put("uid", uid);
        map.put("method", "app_appointment_msg");
        map.put("cid", cid);
        map.put("method_type", "get");
        // GetUrl.getUrl turns the parameter map into the request URL; method selects the
        // appointment-message call for this cid and uid.
        String url = GetUrl.getUrl(map, this);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure only shows a toast; the image stays unset and detail and ability stay
                // null.
                Toast.makeText(AppointDetailActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                progressData(json);
            }
        });


    }
    /**
     * Parses the response body; only code 200 is acted on, any other code is dropped without a
     * message, and a JSONException is printed and ignored. It expects data.photo, data.ability and
     * data.detail; a missing key throws from getString and skips everything after it, including
     * the image.
     */
    protected void progressData(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int code = obj.getInt("code");
            if (code == 200) {
                JSONObject data = obj.getJSONObject("data");
                String photo = data.getString("photo");
                ability = data.getString("ability");
                detail = data.getString("detail");
                BitmapUtils bitmapUtils = new BitmapUtils(this);
                // 加载网络图片
                bitmapUtils.display(ivAppoint, photo);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        // The transaction is begun before the switch; the default branch leaves it uncommitted, so
        // clicks on other views change no fragment.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_appoint_live:
                setTabSelected(tvLive);
                // Each tab click builds a new fragment rather than reusing one, and replace
                // discards whatever fl_appoint held before.
                AppointLiveFragment liveFragment = new AppointLiveFragment();
                Bundle bundle = new Bundle();
                bundle.putString("cid", cid);
                liveFragment.setArguments(bundle);
                ft.replace(R.id.fl_appoint, liveFragment).commit();
                break;
            case R.id.tv_appoint_detail:
                setTabSelected(tvDetail);
                AppointDetailFragment detailFragment = new AppointDetailFragment();
                Bundle detailBundle = new Bundle();
                // detail is whatever progressData last stored, or null if the response has not
                // arrived yet.
                detailBundle.putString("detail",detail );
                detailFragment.setArguments(detailBundle);
                ft.replace(R.id.fl_appoint, detailFragment).commit();
                break;
            case R.id.tv_appoint_ability:
                setTabSelected(tvAbility);
                AppointAbilityFragment abilityFragment = new AppointAbilityFragment();
                Bundle abilityBundle = new Bundle();
                abilityBundle.putString("ability",ability);
                abilityFragment.setArguments(abilityBundle);
                ft.replace(R.id.fl_appoint, abilityFragment).commit();
                break;
            default:
                break;
        }
    }

    /**
     * Marks btnSelected as selected with an indicator drawable along its bottom, then walks
     * layout_tab and clears selection and drawables on every child with a different id. Every
     * child of layout_tab must be a Button, or the cast in the loop fails.
     */
    private void setTabSelected(Button btnSelected) {
        Drawable selectedDrawable = ResourceReader.readDrawable(AppointDetailActivity.this, R.drawable.shape_nav_indicator);

        int[] screenSize = DensityUtil.getScreenSize(this);
        int screenWidth = screenSize[0];
        // Indicator width is half the screen width, e.g. a 1080px-wide screen gives 540px; its
        // height is 3dp converted to pixels.
        int width = screenWidth / 2;


        // setCompoundDrawables uses the drawable's own bounds, so they must be set before it is
        // attached below.
        selectedDrawable.setBounds(0, 0, width, DensityUtil.dip2px(this, 3.0F));

        btnSelected.setSelected(true);
        btnSelected.setCompoundDrawables(null, null, null, selectedDrawable);

        int size = layout_tab.getChildCount();
        for (int i = 0; i < size; i++) {
            // Comparing ids rather than references keeps the chosen button's indicator while
            // clearing all others.
            if (btnSelected.getId() != layout_tab.getChildAt(i).getId()) {
                layout_tab.getChildAt(i).setSelected(false);
                ((Button) layout_tab.getChildAt(i)).setCompoundDrawables(null, null, null, null);
            }
        }
    }


}
