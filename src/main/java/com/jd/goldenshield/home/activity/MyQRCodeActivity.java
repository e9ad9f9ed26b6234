/*
 * Shows three fragment lists in one container as tabs. A tab switch shows one fragment, hides the
 * other two and restyles the tab labels to match. onCreate only finds views and wires clicks; the
 * fragments are built in onStart through initFragment, whose null check makes later onStart calls
 * do nothing. The starting tab comes from the "index" string extra ("1", "2" or "3"), and each tab
 * click repeats the same show, hide and style steps for its own fragment.
 */
package com.jd.goldenshield.home.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.fragment.WsyFragment;
import com.jd.goldenshield.fragment.YsxFragment;
import com.jd.goldenshield.fragment.YsyFragment;

public class MyQRCodeActivity extends BaseActivity {

    private TextView yishixiao, weishiyong, yishiyong;
    private FragmentManager fragmentManager;
    private LinearLayout fragment_contanier;
    private ImageView back;
    /**
     * All three are created together in initFragment and stay null until the first onStart; the
     * tab click handlers rely on them being set.
     */
    private WsyFragment wsyFragment;
    private YsxFragment ysxFragment;
    private YsyFragment ysyFragment;
    /**
     * Underline views; after any style call, only the one under the selected tab is VISIBLE.
     */
    private TextView yishiyong_bottom, weishiyong_bottom, yishixiao_bottom;
    private RelativeLayout rlWshiyong, rlYishiyong, rlYishixiao;


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to this screen, but initFragment does nothing once the fragments
        // exist.
        initFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs' fragments are not restored after a recreation: initFragment adds the three anew
        // and shows the tab of the "index" extra, so the container never holds a second set.
        super.onCreate(null);

        fragment_contanier = (LinearLayout) findViewById(R.id.fragment_contanier);
        rlYishiyong = (RelativeLayout) findViewById(R.id.rl_yishiyong);
        rlYishixiao = (RelativeLayout) findViewById(R.id.rl_yishixiao);
        rlWshiyong = (RelativeLayout) findViewById(R.id.rl_weishiyong);
        fragmentManager = getSupportFragmentManager();
        weishiyong = (TextView) findViewById(R.id.weishiyong);
        yishiyong = (TextView) findViewById(R.id.yishiyong);
        yishixiao = (TextView) findViewById(R.id.yishixiao);
        back = (ImageView) findViewById(R.id.btn_menu);
        weishiyong_bottom = (TextView) findViewById(R.id.weishiyong_bottom);
        yishiyong_bottom = (TextView) findViewById(R.id.yishiyong_bottom);
        yishixiao_bottom = (TextView) findViewById(R.id.yishixiao_bottom);

        rlYishiyong.setOnClickListener(this);
        rlYishixiao.setOnClickListener(this);
        rlWshiyong.setOnClickListener(this);
        back.setOnClickListener(this);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_qrcode;
    }

    private void initFragment() {
        // All three fields are set together, so this check stops the fragments from being added to
        // the container a second time.
        if (wsyFragment == null && ysxFragment == null && ysyFragment == null) {
            ysxFragment = new YsxFragment();
            ysyFragment = new YsyFragment();
            wsyFragment = new WsyFragment();
            // All three fragments are added in one transaction and start out visible; the next
            // transaction hides two of them.
            fragmentManager.beginTransaction().add(R.id.fragment_contanier, ysxFragment).add
                    (R.id.fragment_contanier, ysyFragment).add(R.id.fragment_contanier, wsyFragment).commit();
            // "3" selects YsxFragment, "2" selects YsyFragment and "1" selects WsyFragment. Any
            // other value leaves all three fragments shown and no tab styled.
            String index = getIntent().getStringExtra("index");
            if (index.equals("3")) {
                fragmentManager.beginTransaction().show(ysxFragment).hide(ysyFragment).hide(wsyFragment).commit();
                setYsxCheckedStyle();
            } else if (index.equals("2")) {
                fragmentManager.beginTransaction().show(ysyFragment).hide(ysxFragment).hide(wsyFragment).commit();
                setYsyCheckedStyle();
            } else if (index.equals("1")) {
                setWsyCheckedStyle();
                fragmentManager.beginTransaction().show(wsyFragment).hide(ysxFragment).hide(ysyFragment).commit();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the tab switching below runs.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_weishiyong:
                setWsyCheckedStyle();
                fragmentManager.beginTransaction().show(wsyFragment).hide(ysxFragment).hide(ysyFragment).commit();
                break;
            case R.id.rl_yishiyong:
                setYsyCheckedStyle();
                fragmentManager.beginTransaction().show(ysyFragment).hide(ysxFragment).hide(wsyFragment).commit();
                break;
            case R.id.rl_yishixiao:
                fragmentManager.beginTransaction().show(ysxFragment).hide(ysyFragment).hide(wsyFragment).commit();
                setYsxCheckedStyle();
                break;

        }
    }

    /**
     * Each set*CheckedStyle method gives its own label the theme color, gives the other two
     * tv_black2, and shows only its own underline. Pair it with the matching show/hide transaction
     * so the label and the fragment agree.
     */
    private void setWsyCheckedStyle() {
        weishiyong.setTextColor(getResources().getColor(R.color.theme));
        yishixiao.setTextColor(getResources().getColor(R.color.tv_black2));
        yishiyong.setTextColor(getResources().getColor(R.color.tv_black2));
        yishixiao_bottom.setVisibility(View.GONE);
        yishiyong_bottom.setVisibility(View.GONE);
        weishiyong_bottom.setVisibility(View.VISIBLE);

    }

    private void setYsyCheckedStyle() {
        yishiyong.setTextColor(getResources().getColor(R.color.theme));
        weishiyong.setTextColor(getResources().getColor(R.color.tv_black2));
        yishixiao.setTextColor(getResources().getColor(R.color.tv_black2));
        yishixiao_bottom.setVisibility(View.GONE);
        weishiyong_bottom.setVisibility(View.GONE);
        yishiyong_bottom.setVisibility(View.VISIBLE);
    }

    private void setYsxCheckedStyle() {
        yishixiao.setTextColor(getResources().getColor(R.color.theme));
        weishiyong.setTextColor(getResources().getColor(R.color.tv_black2));
        yishiyong.setTextColor(getResources().getColor(R.color.tv_black2));
        weishiyong_bottom.setVisibility(View.GONE);
        yishiyong_bottom.setVisibility(View.GONE);
        yishixiao_bottom.setVisibility(View.VISIBLE);
    }
}
