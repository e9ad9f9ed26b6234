/*
 * Runs a bank payment page in a WebView: `onCreate` POSTs the `url` extra as the request body to
 * one of two gateway pages, picked by the `bank` extra. The WebViewClient watches each loaded
 * resource to detect that payment has finished. For one bank, a payment-action resource triggers
 * `query`, which POSTs an order query in `web2` and closes the screen 2000 ms after that page
 * finishes. For the other, a success image shows a loading dialog and a notice page closes the
 * screen. Both completion paths send the pay-over broadcast and clear screens through
 * `MyActivityManager` before `finish`.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.utils.DialogUtil;
import com.jd.goldenshield.utils.MyActivityManager;
import com.jd.goldenshield.view.LoadingView;

/**
 * WebView跳转网银充值界面
 */
public class WebViewChargeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView btn_menu;
    private WebView web;
    private WebView web2;
    private String url;
    private TextView tvTitle;
    private String bankName;
    private boolean canBack;
    private ProgressBar pbProgress;
    /**
     * Order number from the intent, matched against URLs and sent in the order query.
     */
    private String orderNo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web = (WebView) findViewById(R.id.web);
        web2 = (WebView) findViewById(R.id.web2);
        btn_menu = (ImageView) findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(this);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // The bank name is both the title and the route selector; `onCreate` and `onLoadResource`
        // call `equals` on it, so the intent must carry it.
        bankName = intent.getStringExtra("bank");
        orderNo = intent.getStringExtra("orderNo");
        tvTitle = (TextView) findViewById(R.id.title);
        pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        tvTitle.setText(bankName);
        WebSettings webSettings = web.getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Cached copies are used when present, and the network is used only otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        web.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                DialogUtil.showShortToast(WebViewChargeActivity.this, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView itself load any URL carrying this order
                // number; other URLs get the default handling.
                if (url.contains("orderNo=" + orderNo)) {
                    return false;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onLoadResource(WebView view, final String url) {
                super.onLoadResource(view, url);

                // `onLoadResource` fires for every resource the page pulls in, so these checks run
                // on each image, script or frame URL.
                if (bankName.equals("中国农业银行")) {
                    if (!TextUtils.isEmpty(url) && url.contains("KCodePaymentAct.ebf")) {
                        query();
                    }
                }

                if (bankName.equals("中国银行")) {
                    if (!TextUtils.isEmpty(url) && url.contains("success.png")) {
                        // The success image only opens the loading dialog; the notice page below
                        // closes it and ends the flow.
                        LoadingView.showLoading2(WebViewChargeActivity.this);
                    }
                    if (!TextUtils.isEmpty(url) && url.contains("boc/ReceiveB2CNoticePage")) {
                        LoadingView.dismisDialog();
                        sendBroadcast(new Intent().setAction("android.intent.action.code_pay_over"));
                        // This screen is pushed onto `MyActivityManager` immediately before
                        // `popAllActivitys`, then finished directly as well.
                        MyActivityManager.getInstance().pushActivity(WebViewChargeActivity.this);
                        MyActivityManager.getInstance().popAllActivitys();
                        finish();
                    }
                }
            }

            @Override
            public void onReceivedLoginRequest(WebView view, final String realm,
                                               final String account, final String args) {
                super.onReceivedLoginRequest(view, realm, account, args);

            }

        });

        // 显示页面加载进度
        web.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Once the bar is hidden at 100, it is never shown again.
                if (newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    pbProgress.setProgress(newProgress);
                }

            }
        });

        if (bankName.equals("中国银行")) {
            // The `url` extra is the POST body, not the address, and `getBytes` encodes it with
            // the platform default charset.
            web.postUrl("http://bankapi.service.example:8088/BankAPI/boc/ReqB2CMobileRecvOrder", url.getBytes());
        } else {
            web.postUrl("http://bankapi.service.example:8088/AbcPay/jsp/MerchantPayment.jsp", url.getBytes());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_view_charge;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and leaves the screen only when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
            web.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_menu:
                this.finish();
                break;
        }
    }

    /**
     * 中国农业银行支付页面加载后，自动查询订单结果
     */
    private void query() {
        LoadingView.showLoading2(WebViewChargeActivity.this);
        // With an `orderNo` of "A1" the body reads
        // "PayTypeID=ImmediatePay&OrderNo=A1&QueryType=0".
        String params = "PayTypeID=ImmediatePay&OrderNo=" + orderNo + "&QueryType=0";
        web2.postUrl("http://bankapi.service.example:8088/AbcPay/jsp/MerchantQueryOrder.jsp", params.getBytes());
        web2.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Waits 2000 ms after the query page finishes before dismissing the dialog,
                // broadcasting and closing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingView.dismisDialog();
                        sendBroadcast(new Intent()
                                .setAction("android.intent.action.code_pay_over"));
                        MyActivityManager.getInstance().pushActivity(WebViewChargeActivity.this);
                        MyActivityManager.getInstance().popAllActivitys();
                        finish();
                    }
                }, 2000);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error in `web2` closes the screen without sending the pay-over broadcast.
                finish();
            }
        });

    }
}
