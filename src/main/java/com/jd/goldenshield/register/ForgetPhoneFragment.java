/*
 * First recovery step. It checks the typed phone number with CheckUtils.isPhoneRight. If the
 * number is valid, it replaces itself in the host's container with ForgetCodeFragment. The trimmed
 * number is passed under "key", and that fragment reads it as soon as it is created.
 */
package com.jd.goldenshield.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.utils.CheckUtils;

import org.jetbrains.annotations.Nullable;

public class ForgetPhoneFragment extends Fragment {
    private View view;
    private Button btnNext;
    private EditText etPhone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_forget_phone, container, false);
        initView();
        initEvent();
        return view;
    }
    private void initEvent() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the number is invalid, CheckUtils handles the feedback and the screen stays
                // on this step.
                if (CheckUtils.isPhoneRight(etPhone)) {
                    //如果手机号合法则进入验证码页面
                    ForgetCodeFragment fragment = new ForgetCodeFragment();
                    Bundle bundle = new Bundle();
                    // The key "key" must match what ForgetCodeFragment reads in onCreateView, or
                    // that fragment gets null for the phone.
                    bundle.putString("key", etPhone.getEditableText().toString().trim());
                    fragment.setArguments(bundle);
                    // The fragment manager used here is the host activity's, so this replaces the
                    // fragment that ForgetActivity added to fl_container.
                    getFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
                }
            }
        });
    }
    private void initView() {
        btnNext = (Button) view.findViewById(R.id.btn_next);
        // Every step writes its own text into the title view that the activity's layout shares.
        TextView tvTitle = (TextView) getActivity().findViewById(R.id.tv_title);
        //设置标题内容
        tvTitle.setText("重置密码");
        //手机输入框
        etPhone = (EditText) view.findViewById(R.id.et_phone);
    }
}
