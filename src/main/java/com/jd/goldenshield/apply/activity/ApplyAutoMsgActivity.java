/*
 * Collects a vehicle's plate, type, colour, licence validity month and two licence photos, checks
 * them, and posts them to the server as the first of four application steps. onCreate first offers
 * vehicles stored in the local database, then binds views and listeners, then loads the vehicle
 * types from the shared static bundle and fetches plate colours from the server. Tapping a photo
 * slot shows a sample image the first time and opens a camera or gallery picker after that;
 * results come back through onActivityResult, keyed by request code. On a successful upload,
 * processData saves the returned card id and order number and opens the personal-information
 * screen.
 */
package com.jd.goldenshield.apply.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.jd.goldenshield.R;
import com.jd.goldenshield.adapter.AutoInfoAdapter;
import com.jd.goldenshield.base.BaseActivity;
import com.jd.goldenshield.bean.AutoInfoBean;
import com.jd.goldenshield.db.DatabaseHelper;
import com.jd.goldenshield.utils.BitmapUtil;
import com.jd.goldenshield.utils.GetUrl;
import com.jd.goldenshield.utils.ImageCompress;
import com.jd.goldenshield.utils.TextViewColorUtils;
import com.jd.goldenshield.utils.Validator;
import com.jd.goldenshield.view.BetterSpinner;
import com.jd.goldenshield.view.LoadingView;
import com.jd.goldenshield.wheel.view.ProvinceDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ApplyAutoMsgActivity extends BaseActivity {
	private EditText etAutoNumber, etIdentification;
	private TextView tvProvince, tvYear, tvMonth;
	private ImageView ivFront, ivOpposite, btn_menu;
	private Button btnNext;
	private BetterSpinner autoType, bsColor;
	/**
	 * Text encodings of the two licence photos, filled by checkInfo just before updateData sends
	 * them as driving_front and driving_opposite.
	 */
	private String front, opposite;
	private String autoNumber, autoIdentification, autoColor;
	/**
	 * Overwritten by every camera or gallery result: with the saved JPEG path for camera shots, or
	 * the gallery item's _data column (null if absent).
	 */
	private static String srcPath;
	private MyReceiver receiver;
	private ImageView ivFull;
	private BaseAnimatorSet mBasIn;
	private BaseAnimatorSet mBasOut;
	/**
	 * Filled in initData with ten consecutive years starting at the current one, each ending in 年.
	 */
	private String[] years = new String[10];
	/**
	 * Month labels; the month dialog drops the last character, so "10月" is written to tvMonth as
	 * "10".
	 */
	private final String[] months = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
	/**
	 * Holds a vehicle-type key parsed as an int; it stays 0 if the user never picks a type.
	 */
	private int autoTypeId;
	private String indate;
	private String[] colorArrays;//颜色数组
	/**
	 * Parallel to the type spinner's entries: keyArrays[i] is the bundle key whose value is shown
	 * at position i.
	 */
	private String[] keyArrays;
	/**
	 * Colour ids are 1-based spinner positions; the default 1 matches the first colour that
	 * getPlateColor puts in the spinner.
	 */
	private int autoColorId = 1;
	/**
	 * The sample flags make the first tap on a photo slot show the sample image; the has-photo
	 * flags gate submission in checkInfo.
	 */
	private boolean frontSampleShown = false;
	private boolean oppositeSampleShown = false;
	private boolean hasFrontPhoto = false;
	private boolean hasOppositePhoto = false;
	/**
	 * Static, so it is shared across instances; MyReceiver replaces it, and initData reads it once
	 * to build the type spinner.
	 */
	static Bundle bundleAuto = new Bundle();
	/**车辆信息**/
	private ArrayList<AutoInfoBean> autoInfo;
	/**
	 * Sample images, indexed 0 for the front slot and 1 for the opposite slot.
	 */
	private int[] mImageIds = {R.drawable.id_front, R.drawable.id_oppo};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The vehicle dialog opens before initView runs, but its click handler only touches the
		// views after the user taps, by which time onCreate has bound them.
		setAutoInfo();
		initView();
		initEvent();
		initData();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.pager_apply_auto_msg;
	}


	/**
	 * Copies every stored AutoInfoBean into autoInfo and, if any exist, shows a picker. A choice
	 * splits the stored plate: its first character goes to the province field and the rest to the
	 * number field, so "ABC123" gives "A" and "BC123".
	 */
	public void setAutoInfo(){
		/**
		 * 点击选择车牌号
		 */
		DatabaseHelper helper = DatabaseHelper.getHelper(this);

		autoInfo = new ArrayList<>();
		List<AutoInfoBean> list;
		try {
			list = helper.getAutoInfoBeanDao().queryForAll();
			for (int i = 0; i < list.size(); i++) {
				autoInfo.add(new AutoInfoBean(list.get(i).autoNumber, list.get(i).autoIndent));
			}
		} catch (SQLException e) {
			// On a query failure autoInfo stays empty, so no dialog is shown.
			e.printStackTrace();
		}
		/**
		 * 若没有车牌号数据，就不显示
		 */
		if (autoInfo.size() != 0){
			AutoInfoAdapter adapter = new AutoInfoAdapter(this, autoInfo, R.layout.item_auto_info);
			/**
			 * 弹出对话框选择车辆
			 */
			final NormalListDialog dialog = new NormalListDialog(this, adapter);
			dialog.title("选择车辆");
			dialog.show();

			//list的点击事件
			dialog.setOnOperItemClickL(new OnOperItemClickL() {
				@Override
				public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
					tvProvince.setText(autoInfo.get(position).autoNumber.substring(0, 1));
					etAutoNumber.setText(autoInfo.get(position).autoNumber.substring(1));
					etIdentification.setText(autoInfo.get(position).autoIndent);
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Registers the receiver that can replace bundleAuto, fills the type spinner, starts the
	 * asynchronous colour request and builds the year list.
	 */
	private void initData() {
		btnNext.setText("下一步");

		receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.goldenshield.auto");
		registerReceiver(receiver, intentFilter);
		// Must be allocated before getAutoTypeArray, which writes into it, and sized from the same
		// key set.
		keyArrays = new String[bundleAuto.keySet().size()];
		String[] arrays = getAutoTypeArray();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, arrays);
		autoType.setAdapter(adapter);

		// Asynchronous: the colour spinner stays empty until the server replies.
		getPlateColor();

		SimpleDateFormat sDate = new SimpleDateFormat("yyyy");
		String year = sDate.format(new java.util.Date());
		int mYear = Integer.parseInt(year);
		// With current year Y this yields "Y年" up to "(Y+9)年".
		for (int k=0; k<10; k++){
			years[k] = mYear+"年";
			mYear++;
		}
	}

	/**
	 * Walks the bundle's key set once, putting each value in the returned array and its key at the
	 * same index of keyArrays, so a spinner position maps back to its key.
	 */
	private String[] getAutoTypeArray() {
		Set<String> keySet = bundleAuto.keySet();
		String[] arrays = new String[keySet.size()];
		int i = 0;
		for (String key : keySet) {
			arrays[i] = bundleAuto.getString(key);
			keyArrays[i] = key;
			i++;
		}
		return arrays;
	}

	private void initEvent() {
		tvProvince.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		ivFront.setOnClickListener(this);
		ivOpposite.setOnClickListener(this);
		tvYear.setOnClickListener(this);
		tvMonth.setOnClickListener(this);
		autoType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/**
				 * 点击item选择车型
				 */
				//得到的是车型编号
				autoTypeId = Integer.parseInt(keyArrays[position]);
			}
		});
		bsColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Spinner position 0 becomes colour id 1, so the id follows the order of the
				// server's colour list, not its id field.
				autoColorId = position + 1;//相差一个单位
			}
		});
		ivFull.setOnClickListener(this);
	}

	private void initView() {
		TextView tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText("填写车辆基本信息(1/4)");
		tvProvince = (TextView)findViewById(R.id.tv_auto_province);
		btnNext = (Button)findViewById(R.id.btn_next);
		autoType = (BetterSpinner) findViewById(R.id.spinner_auto);
		autoType.setBackground(null);
		etAutoNumber = (EditText)findViewById(R.id.et_auto_number);
		bsColor = (BetterSpinner) findViewById(R.id.spinner_color);
		bsColor.setBackground(null);

		etIdentification = (EditText)findViewById(R.id.et_auto_identification_number);
		ivFront = (ImageView)findViewById(R.id.iv_auto_card_front);
		ivOpposite = (ImageView)findViewById(R.id.iv_auto_card_opposite);
		tvYear = (TextView)findViewById(R.id.tv_year);
		tvMonth = (TextView)findViewById(R.id.tv_month);

		mBasIn  = new BounceTopEnter();
		mBasOut = new SlideBottomExit();

		TextView mNone1 = (TextView) findViewById(R.id.tv_apply_auto_none1);
		TextView mNone2 = (TextView) findViewById(R.id.tv_apply_auto_none2);
		TextView mNone3 = (TextView) findViewById(R.id.tv_apply_auto_none3);
		TextView mNone4 = (TextView) findViewById(R.id.tv_apply_auto_none4);
		TextView mNone5 = (TextView) findViewById(R.id.tv_apply_auto_none5);
		TextView mNone6 = (TextView) findViewById(R.id.tv_apply_auto_none6);

		TextViewColorUtils.setTitleColor(mNone1);
		TextViewColorUtils.setTitleColor(mNone2);
		TextViewColorUtils.setTitleColor(mNone3);
		TextViewColorUtils.setTitleColor(mNone4);
		TextViewColorUtils.setTitleColor(mNone5);
		TextViewColorUtils.setTitleColor(mNone6);

		ivFull = (ImageView) findViewById(R.id.iv_full);
	}

	@Override
	public void onClick(View v) {
		// The base class handles clicks first; only the ids below are handled here.
		super.onClick(v);
		switch (v.getId()){
			//增加点击省份的事件
			case R.id.tv_auto_province:
				ProvinceDialog dialog = new ProvinceDialog();
				dialog.showPopwindow(this, tvProvince);
				break;
			case R.id.btn_next:
				//上传车辆信息数据
				checkInfo();
				break;
			case R.id.iv_auto_card_front:
				// The first tap shows the sample, and tapping ivFull hides it again. Once a photo
				// is chosen, onActivityResult sets the flag, so later taps go straight to the
				// picker.
				if (!frontSampleShown){
					ivFull.setBackgroundResource(mImageIds[0]);
					ivFull.setVisibility(View.VISIBLE);
					frontSampleShown = true;
				}else{
					showCameraPopwindow(v.getId());
				}
				break;
			case R.id.iv_auto_card_opposite:
				if (!oppositeSampleShown){
					ivFull.setBackgroundResource(mImageIds[1]);
					ivFull.setVisibility(View.VISIBLE);
					oppositeSampleShown = true;
				}else{
					showCameraPopwindow(v.getId());
				}
				break;
			case R.id.iv_full:
				ivFull.setVisibility(View.GONE);
				break;
			case R.id.tv_year:
				final NormalListDialog mYearDialog = new NormalListDialog(this, years);
				mYearDialog.showAnim(mBasIn).show();

				//点击选择年份
				mYearDialog.setOnOperItemClickL(new OnOperItemClickL() {
					@Override
					public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Keeps only the first four characters, dropping 年, so tvYear holds just
						// the year digits.
						tvYear.setText(years[position].substring(0,4));
						mYearDialog.dismissAnim(mBasOut).dismiss();
					}
				});
				break;
			case R.id.tv_month:
				final NormalListDialog mMonthDialog = new NormalListDialog(this, months);
				mMonthDialog.showAnim(mBasIn).show();

				//点击选择月份
				mMonthDialog.setOnOperItemClickL(new OnOperItemClickL() {
					@Override
					public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
						tvMonth.setText(months[position].substring(0,months[position].length()-1));
						mMonthDialog.dismissAnim(mBasOut).dismiss();
					}
				});
				break;
		}
	}

	/**
	 * Checks run in this order: required fields, then plate format, then both photos. Only the
	 * first failure is reported, and upload starts only when all pass.
	 */
	private void checkInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append(tvProvince.getText().toString());
		String number = etAutoNumber.getText().toString();
		autoIdentification = etIdentification.getText().toString();
		// Built from an int, so it is never empty; the emptiness check on it always passes.
		autoColor = autoColorId + "";
		// For year Y and month 3 this gives "Y-3-1". It is assembled before validation, so empty
		// fields would give "--1", but the upload only goes ahead when both are set.
		indate = tvYear.getText().toString() + "-" + tvMonth.getText().toString() + "-1";
		//判断不为空
		if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(autoIdentification) && !TextUtils.isEmpty(autoColor)
				&& !TextUtils.isEmpty(tvYear.getText().toString()) && !TextUtils.isEmpty(tvMonth.getText().toString())){
			// The province character is prepended here, so validateCarNum sees the full plate,
			// such as "A" + "BC123".
			sb.append(number);
			autoNumber = sb.toString();
			if (Validator.validateCarNum(autoNumber)) {
				if (hasFrontPhoto && hasOppositePhoto){
					// The photos are read back from what the ImageViews display, so a camera shot
					// is uploaded as the 50×100 thumbnail.
					Bitmap bitmapFront = BitmapUtil.drawable2Bitmap(ivFront.getDrawable());
					Bitmap bitmapOpposite = BitmapUtil.drawable2Bitmap(ivOpposite.getDrawable());
					front = BitmapUtil.convertBitmapToString(bitmapFront);
					opposite = BitmapUtil.convertBitmapToString(bitmapOpposite);
					updateData();
				}else{
					Toast.makeText(this, "图片不能为空", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "车牌号格式错误", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "必填内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Disables the button so the form can't be submitted twice. onFailure or processData enable it
	 * again and dismiss the loading view.
	 */
	private void updateData() {
		//上传车辆信息
		LoadingView.showLoading(this);
		btnNext.setClickable(false);
		RequestParams params = new RequestParams();
		params.addBodyParameter("db", "jdwl");
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("validity_period", indate);
		params.addBodyParameter("type_id", autoTypeId+"");
		params.addBodyParameter("plate_number", autoNumber);
		params.addBodyParameter("plate_color", autoColor);
		params.addBodyParameter("identification_number", autoIdentification);
		params.addBodyParameter("driving_front", front);
		params.addBodyParameter("driving_opposite", opposite);
		params.addBodyParameter("method", "app_upload_vehicle");
		params.addBodyParameter("method_type", "get");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://platform.example:8369/app/api",params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("失败" + arg1);
						LoadingView.dismisDialog();
						btnNext.setClickable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("yes" + arg0.result);
						String json = arg0.result;
						// Dismissing the loading view and re-enabling the button are left to
						// processData.
						processData(json);
					}
				});
	}

	/**
	 * Code 200 stores the plate, card id and order number, then opens the next step. Codes 400 and
	 * 300 show the server's data text. Any other code only closes the loader, and a JSON error
	 * prints its trace. Every path ends with the button enabled again.
	 */
	protected void processData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			int code = obj.getInt("code");

			System.out.println("code" + code);
			if (code == 200) {
				JSONObject objData = obj.getJSONObject("data");
				String cardId = objData.getString("card_id");
				String orderNumber = objData.getString("order_number");

				//存入ID
				SharedPreferences sp = getSharedPreferences("card_id", MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("autoNum", autoNumber);
				edit.putString("id", cardId);
				edit.putString("order_number", orderNumber);

				// commit writes synchronously, so the values are stored before the next screen
				// starts.
				edit.commit();

				//跳转到填写信息的页面
				Intent intent = new Intent(this, ApplyPersonalMsgActivity.class);
				startActivity(intent);
			} else if (code == 400) {
				String objData = obj.getString("data");
				Toast.makeText(this, objData, Toast.LENGTH_SHORT).show();
			} else if (code == 300) {
				String objData = obj.getString("data");
				Toast.makeText(this, objData, Toast.LENGTH_SHORT).show();
			}
			LoadingView.dismisDialog();
		} catch (JSONException e) {
			e.printStackTrace();
			LoadingView.dismisDialog();
		}
		btnNext.setClickable(true);
	}

	/**
	 * 显示popwindow
	 */
	private void showCameraPopwindow(final int id) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_popupwindows, null);
		final PopupWindow window = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置popwindow点击外面后消失
		window.setFocusable(true);
		//设置透明背景
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// ivFront only supplies the window to attach to; the popup is placed at the bottom of the
		// screen whichever slot was tapped.
		window.showAtLocation(ivFront, Gravity.BOTTOM, 0, 0);
		Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (id == R.id.iv_auto_card_front) {
					startActivityForResult(captureIntent, 11);
				} else if (id == R.id.iv_auto_card_opposite) {
					startActivityForResult(captureIntent, 12);
				}

				window.dismiss();
			}
		});
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//从本地读取图片
				Intent pickIntent = new Intent();
				pickIntent.setType("image/*");
				pickIntent.setAction(Intent.ACTION_GET_CONTENT);
				if (id == R.id.iv_auto_card_front) {
					startActivityForResult(pickIntent, 21);
				} else if (id == R.id.iv_auto_card_opposite) {
					startActivityForResult(pickIntent, 22);
				}

				window.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				//如果设置点击popwindow外面的部分可以消失，此方法可以监听到消失事件
				System.out.println("popWindow消失");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed pickers are ignored, so the photo flags and the displayed images
		// stay unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 11 :
				case 12 :
					// 取得相机拍的照片的缩略图并显示
					Bitmap bitmap = (Bitmap)data.getExtras().get("data");
					// Scales and center-crops the shot to 50×100 pixels; this thumbnail is both
					// displayed and saved.
					Bitmap extractThumbnail = ThumbnailUtils.extractThumbnail(bitmap, 50, 100);
					switch (requestCode) {
						case 11 :
							ivFront.setImageBitmap(extractThumbnail);
							frontSampleShown = true;
							hasFrontPhoto = true;
							break;
						case 12 :
							ivOpposite.setImageBitmap(extractThumbnail);
							oppositeSampleShown = true;
							hasOppositePhoto = true;
							break;
					}
					// 获取系统时间, 用于生成图片名称(避免重复)
					String name = new SimpleDateFormat("yyyyMMddhhmmss").format(new java.util.Date());
					// 保存图片路径
					String fileNmae = Environment.getExternalStorageDirectory().toString() + File.separator + "dong/image/" + name + ".jpg";
					// 将图片路径保存到静态变量
					srcPath = fileNmae;
					System.out.println(srcPath+"----------保存路径1");
					File myCaptureFile = new File(fileNmae);
					try {
						// The file is written only when external storage is mounted. Otherwise a
						// toast is shown, but the photo still counts as present for checkInfo.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							// 准备文件目录
							if (!myCaptureFile.getParentFile().exists()) {
								myCaptureFile.getParentFile().mkdirs();
							}
							// 准备文件输出流
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
							// 保存图片到SD卡
							extractThumbnail.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							bos.flush();
							bos.close();
						} else {
							Toast toast = Toast.makeText(this, "保存失败，SD卡无效", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case 21 :
				case 22 :
					Uri uri = data.getData();
					ImageCompress compress = new ImageCompress();
					ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
					options.uri = uri;
					// The decoded gallery image is limited to the screen's width and height.
					options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
					options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();
					Bitmap bm = compress.compressFromUri(this, options);

					switch (requestCode) {
						case 21 :
							ivFront.setImageBitmap(bm);
							frontSampleShown = true;
							hasFrontPhoto = true;
							break;
						case 22 :
							ivOpposite.setImageBitmap(bm);
							oppositeSampleShown = true;
							hasOppositePhoto = true;
							break;
					}

					// Looks up the picked item's file path. A missing _data column (index -1)
					// leaves srcPath null instead of throwing.
					Cursor cursor = getContentResolver().query(uri, null, null, null,null);
					cursor.moveToFirst();
					int dataColumn = cursor.getColumnIndex("_data");
					srcPath = dataColumn == -1 ? null : cursor.getString(dataColumn);
					System.out.println(srcPath+"----------保存路径2");
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initData.
		unregisterReceiver(receiver);
	}

	/**
	 * Builds a GET URL through GetUrl and asks for the plate colours. On code 200 it keeps the
	 * colour names in server order, shows the first as the default and installs them in the
	 * spinner. The per-item id is read but not kept, because the chosen colour is sent as its
	 * position plus one.
	 */
	private void getPlateColor() {
		HashMap<String, String> map = new HashMap<>();
		map.put("db","jdwl");
		map.put("uid",uid);
		map.put("method", "app_plate_color");
		map.put("method_type","get");
		String url = GetUrl.getUrl(map, this);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On a network failure the colour spinner stays empty and autoColorId keeps its
				// default of 1.
				Toast.makeText(ApplyAutoMsgActivity.this, "获取车辆颜色失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				try {
					JSONObject obj = new JSONObject(json);
					int code = obj.getInt("code");
					if (code == 200) {
						JSONArray jsonArray = obj.getJSONArray("data");
						colorArrays = new String[jsonArray.length()];

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject data = (JSONObject) jsonArray.opt(i);
							data.getString("id");
							String colorName = data.getString("name");
							colorArrays[i] = colorName;
						}
						bsColor.setText(colorArrays[0]);
						ArrayAdapter<String> colorAdapter = new ArrayAdapter<>(ApplyAutoMsgActivity.this, android.R.layout.simple_dropdown_item_1line, colorArrays);
						bsColor.setAdapter(colorAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Static, so it writes only to the static bundleAuto. The type spinner is built once in
	 * initData, so a later broadcast changes the choices only when the screen is next created.
	 */
	public static class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.example.goldenshield.auto")){
				bundleAuto = intent.getExtras().getBundle("auto");
			}
		}
	}
}
