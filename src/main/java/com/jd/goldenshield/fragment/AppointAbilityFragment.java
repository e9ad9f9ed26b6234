/*
 * Shows HTML from the "ability" argument in a WebView. The text first goes through
 * WebViewUtils.setWebView, and the result is loaded as UTF-8 HTML.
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

public class AppointAbilityFragment extends Fragment {

    private WebView mWeb;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_appoint_ability, container, false);
        // initView has to run before initData, because initData uses mWeb, which initView assigns.
        initView();
        initData();
        return view;
    }

    private void initView() {
        mWeb = (WebView) view.findViewById(R.id.wv_appoint_ability);
    }

    private void initData() {
        // The fragment needs an arguments Bundle. Without one, getArguments returns null and this
        // line throws.
        String ability = getArguments().getString("ability");
        mWeb.loadData(WebViewUtils.setWebView(ability),"text/html; charset=UTF-8",null);
    }
}
