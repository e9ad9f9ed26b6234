/*
 * Shows the discounted car insurance screen: a grid of two fixed insurance offers, a thumbnail
 * that opens a full-size PhotoView, and a link to InsuranceActivity. onCreate reads the login flag
 * from shared preferences before building the views, then initView wires the grid and photo and
 * initData fills the grid. Grid taps go to Not.NotLogin or InsuranceDetailActivity depending on
 * that flag, and tapping the enlarged photo hides it again.
 */
package com.jd.goldenshield.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.goldenshield.R;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.GenericBean;
import com.jd.goldenshield.global.Constants;
import com.jd.goldenshield.global.Not;
import com.jd.goldenshield.utils.CommonAdapter;
import com.jd.goldenshield.utils.ViewHolder;
import com.jd.goldenshield.view.HeaderGridView;
import com.jd.goldenshield.view.PhotoView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 车险
 */
@SuppressLint("InflateParams")
public class AutoInsuranceActivity extends BaseActivity {

	/*
	 * 四折车险
	 */
	private HeaderGridView mGridView;
	private List<GenericBean> datas;
	private ImageView btn_menu;
	private PhotoView photo;
	private LinearLayout llTao;
	/**
	 * Copy of the "not_login" preference taken once in onCreate; it is not reread when the
	 * activity resumes.
	 */
	private String ifLogin;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_auto_insurance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		btn_menu = (ImageView) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(this);
		SharedPreferences sp = getSharedPreferences(Constants.SHILED, Context.MODE_PRIVATE);
		// Defaults to "true" when the key is absent, so grid taps go to Not.NotLogin until the
		// preference holds "false".
		ifLogin = sp.getString("not_login", "true");
		initView();
		// initView must run first: initData sets the adapter on mGridView, which initView assigns.
		initData();
	}

	private void initData() {
		// 四折车险
		datas = new ArrayList<GenericBean>();
		datas.add(new GenericBean("中国人保财险",
				"200元油卡", "http://img5.imgtn.bdimg.com/it/u=2882986259,2873194336&fm=21&gp=0.jpg",
				"商业险满2000元"));
		datas.add(new GenericBean("太平洋保险", 
				"200元油卡", "http://img3.imgtn.bdimg.com/it/u=1758158088,823900449&fm=21&gp=0.jpg",
				"商业险满2000元"));
		// The thumbnail's click lands in onClick, which makes the PhotoView visible.
		ImageView ivCar = (ImageView) findViewById(R.id.iv_mine_portarit);
		ivCar.setOnClickListener(this);
		MyAdapter adapter = new MyAdapter(this, datas,
				R.layout.item_gridview_insurance);
		mGridView.setAdapter(adapter);
	}

	private void initView() {
		mGridView = (HeaderGridView) findViewById(R.id.gd_insurance);
		LinearLayout llInsurance = (LinearLayout) findViewById(R.id.ll_insurance);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("4折车险");
		llInsurance.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Any value other than "true" or "false" makes the tap do nothing.
				if(ifLogin.equals("true")) {
					Not.NotLogin(AutoInsuranceActivity.this);
				} else if(ifLogin.equals("false")){
					startActivity(new Intent(AutoInsuranceActivity.this, InsuranceDetailActivity.class));
				}
			}
		});
		photo = (PhotoView) findViewById(R.id.insurance_photo_view);
		photo.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Tapping the enlarged photo hides it, returning to the grid.
				photo.setVisibility(View.GONE);

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_mine_portarit:
			photo.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_insurance:
			startActivity(new Intent(AutoInsuranceActivity.this, InsuranceActivity.class));
			break;
		default:
			break;
		}

	}

	class MyAdapter extends CommonAdapter<GenericBean> {
		public MyAdapter(Context context, List<GenericBean> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, GenericBean t) {
			// Binds each bean's image URL, title, content and second line into the views of
			// item_gridview_insurance.
			holder.setImgURI(R.id.iv_insurance_img, t.mImageUrl)
					.setText(R.id.tv_insurance_title, t.tvTitle)
					.setText(R.id.tv_insurance_content, t.tvContent)
					.setText(R.id.tv_insurance_second, t.sencondContent);

		}
	}

}
