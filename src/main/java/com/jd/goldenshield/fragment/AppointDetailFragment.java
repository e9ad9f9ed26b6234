/*
 * Shows HTML from the "detail" argument in a WebView. The text is passed through
 * WebViewUtils.setWebView and loaded as UTF-8 HTML.
 */
package com.jd.goldenshield.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.utils.WebViewUtils;

import org.jetbrains.annotations.Nullable;

public class AppointDetailFragment extends Fragment{

    private WebView mWeb;

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_appoint_detail,container,false);
        initView();
        // initData is written above initView but must be called after it, since it depends on mWeb
        // being found first.
        initData();
        return view;
    }

    private void initData() {
        // This depends on arguments having been set when the fragment was created. A missing
        // Bundle makes this line throw.
        String detail = getArguments().getString("detail");
        mWeb.loadData(WebViewUtils.setWebView(detail),"text/html; charset=UTF-8",null);
    }

    private void initView() {
        mWeb = (WebView) view.findViewById(R.id.wv_appoint_detail);
    }
}
