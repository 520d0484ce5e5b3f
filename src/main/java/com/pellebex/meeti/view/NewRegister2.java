/*
 * Second registration step: takes phone_number and password from the first step and collects a
 * nickname, a profession, a gender toggle and a city from linked province and city wheels. It then
 * fetches numbers from getMeiYuNo.php and opens NewRegister3. onCreate starts getUIAsyncTask(),
 * and the layout is built in viewWillAppear through initStep2UI, which loads provinces once and
 * wires the wheels in initAddressData. Scroll listeners keep provinceCurrentItem, cityCurrentItem,
 * currCity, provinceCurrent and tv_district in step. On a successful reply, the fetched numbers go
 * into the shared MyApplication.meiyu_number map, every collected value is bundled for
 * NewRegister3, and this activity finishes.
 */
package com.pellebex.meeti.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.MyApplication;
import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.ArrayWheelAdapter;
import com.pellebex.meeti.bean.CityBean;
import com.pellebex.meeti.bean.ProvinceBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.util.ProvinceUtil;
import com.pellebex.meeti.widget.OnWheelScrollListener;
import com.pellebex.meeti.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRegister2 extends BaseActivity {

	// 显示地区信息的文本
	private TextView tv_district;
	// 返回按钮
	private ImageView btnback;
	// 下一步按钮
	private ImageView btnnext;
	// 该edittext是昵称
	private EditText et_nickname;
	// 该edittext是职业
	private EditText et_profession;
	// 省市选择波轮的布局
	private LinearLayout layoutWheel;
	// 该ImageView为女人的头像
	private ImageView iv_female;
	// 该ImageView为男人的头像
	private ImageView iv_man;

	// 记录性别 true-女 false-男
	boolean sex = true;

	// 传递的电话号码
	private String phone_number;
	// 第一次注册输入的密码
	private String password;
	// 第一次注册输入的验证码
	private String verification_number;

	// 存放城市的集合
	List<CityBean> cities;
	// 存放存放省份的集合
	List<ProvinceBean> provinces = null;
	// 一共有多少个省份的文本[]
	public String[] provinceText;
	// 每个省份中的城市[]
	public String[] cityText;
	// 省的波轮
	private WheelView wheelViewProvince;
	// 城市波轮
	private WheelView wheelViewCity;
	// 当前选中省份的位置（从1开始）
	private int provinceCurrentItem = 1;
	// 当前选中城市的位置
	private int cityCurrentItem = 0;

	private EditText et_username;
	private EditText et_passwd;

	private String nickname;
	private String profession;
	private String gender;
	/**
	 * City sent to NewRegister3. It stays null until a province or city scroll sets it.
	 */
	private String currCity;

	/**
	 * Raw reply of getMeiYuNo.php, written in the background step and parsed in onPostExecute.
	 */
	private String regResponse;

	/**
	 * Province name sent to NewRegister3. It stays 北京 until a province scroll replaces it.
	 */
	private String provinceCurrent="北京";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() returns null when the launching intent has no extras, and the getString call
		// then throws. A key that is absent yields null.
		phone_number = getIntent().getExtras().getString("phone_number");
		password = getIntent().getExtras().getString("password");
		verification_number =getIntent().getExtras().getString("verification_number");
		// The layout is not built here; initStep2UI runs from viewWillAppear.
		getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		initStep2UI();
	}

	@Override
	public void viewLoadingInBackground() {
		
	}

	@Override
	public void viewDidAppear() {
		
	}

	@Override
	public void taskWillDo() {
		
	}

	@Override
	public void taskDoingInBackground() {
				
	}

	@Override
	public void taskDone() {
		
	}
	private void initStep2UI() {
		setContentView(R.layout.new_register2);
		btnback = (ImageView) findViewById(R.id.new_iv_back);
		btnnext = (ImageView) findViewById(R.id.new_btnnext);
		et_nickname = (EditText) findViewById(R.id.new_et_nickname);
		et_profession = (EditText) findViewById(R.id.new_et_profession);
		tv_district = (TextView) findViewById(R.id.tv_district);
		iv_female = (ImageView) findViewById(R.id.new_iv_female);
		iv_man = (ImageView) findViewById(R.id.new_iv_man);
		btnback.setOnClickListener(onclick);
		btnnext.setOnClickListener(onclick);
		iv_female.setOnClickListener(onsexclick);
		iv_man.setOnClickListener(onsexclick);

		layoutWheel = (LinearLayout) findViewById(R.id.new_address_select_layout);
		wheelViewProvince = (WheelView) findViewById(R.id.new_address_province_select_wheel);
		wheelViewCity = (WheelView) findViewById(R.id.new_address_city_select_wheel);

		// Provinces are loaded only on the first build; later builds reuse the list.
		if (provinces == null) {
			provinces = ProvinceUtil.getProvinces(this);
		}
		this.initAddressData();
	}

	// 设置性别头像的监听器
	private View.OnClickListener onsexclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 需要获取的图标的资源
			Resources resources = getBaseContext().getResources();
			// 根据id来设置点击的时候，哪个红，哪个灰
			switch (v.getId()) {
			// 点击女生时，给初始值true
			case R.id.new_iv_female:
				sex = true;
				iv_female.setImageDrawable(resources
						.getDrawable(R.drawable.btn_woman_pressed));
				iv_man.setImageDrawable(resources
						.getDrawable(R.drawable.btn_man_normal));
				break;
			// 点击男生时改，给初始值false
			case R.id.new_iv_man:
				sex = false;
				iv_female.setImageDrawable(resources
						.getDrawable(R.drawable.btn_woman_normal));
				iv_man.setImageDrawable(resources
						.getDrawable(R.drawable.btn_man_pressed));
				break;
			}
		}
	};

	/**
	 * Fills provinceText and provinceList from provinces, shows the wheels at provinceCurrentItem
	 * and attaches the scroll listeners. provinces needs at least two entries: with one entry the
	 * wheel is empty and initCities(1) goes out of range. Each call appends to provinceList again,
	 * but the first entries stay in order, so provinceList.get(provinceCurrentItem - 1) still
	 * matches.
	 */
	public void initAddressData() {
		layoutWheel.setVisibility(View.VISIBLE);
		// Index 0 of provinces is skipped, so wheel index w maps to provinces.get(w + 1). With the
		// default provinceCurrentItem of 1, the wheel starts at 0 and initCities loads
		// provinces.get(1).
		provinceText = new String[provinces.size() - 1];
		for (int i = 1; i < provinces.size(); i++) {
			// 给省份集合添加元素
			provinceText[i - 1] = provinces.get(i).getProvinceName();
			provinceList.add(provinceText[i - 1]);
		}
		// 设置省份wheelViewProvince
		wheelViewProvince.setAdapter(new ArrayWheelAdapter<String>(provinceText));
		// 设置省的波轮的当前item
		wheelViewProvince.setCurrentItem(provinceCurrentItem - 1);
		// 初始化当前省份下的城市
		initCities(provinceCurrentItem);
		// 设置省份滑动停止后的监听
		wheelViewProvince.addScrollingListener(new OnWheelScrollListener() {
			// 开始滑动时
			@Override
			public void onScrollingStarted(WheelView wheel) {
			};

			// 当滑动结束时
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// 只有当当前item此时不等于上次item的时候
				if (provinceCurrentItem != wheelViewProvince.getCurrentItem() + 1) {
					// 记录这次选中的省份
					provinceCurrentItem = wheelViewProvince.getCurrentItem() + 1;
					// Reset before initCities so the city wheel and currCity start at the new
					// province's first city. Scrolling to wheel index 3 sets provinceCurrentItem
					// to 4, loads provinces.get(4) and shows its city 0.
					cityCurrentItem = 0;
					// 初始化当前的省份下面的城市数据，以便于滑动的时候，波轮将城市的数据加上
					initCities(provinceCurrentItem);
					currCity = cityList.get(cityCurrentItem);
					tv_district.setText(currCity);
					//记录滑动后的省份
					provinceCurrent = provinceList.get(provinceCurrentItem-1);
					//刷新页面
					wheelViewProvince.invalidate();
				}
			}
		});

		// 设置城市滑动停止后的监听
		wheelViewCity.addScrollingListener(new OnWheelScrollListener() {
			// 开始滑动时
			@Override
			public void onScrollingStarted(WheelView wheel) {
			};

			// 当滑动停止的时候
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Runs only when the city wheel lands on a new index. An index at or past
				// cities.size() leaves currCity unchanged and only redraws the wheel.
				if (cityCurrentItem != wheelViewCity.getCurrentItem()) {
					cityCurrentItem = wheelViewCity.getCurrentItem();
					if (cityCurrentItem < cities.size()) {
						if (cityList.get(cityCurrentItem)
								.equalsIgnoreCase(""))
							tv_district.setText("北京");
						tv_district.setText(cityList.get(cityCurrentItem));
						currCity = cityList.get(cityCurrentItem);
					} else {
						wheelViewCity.invalidate();
					}

				}
			}

		});

	}

	// 获取城市的数据
	private void initCities(int provinceCurrentItem) {
		// 取出当前省份下面的城市
		cities = provinces.get(provinceCurrentItem).getCities();
		// 初始化每个城市的数据
		cityList.clear();
		// cityList is cleared above and refilled alongside cityText, so both index the same cities
		// as the wheel.
		cityText = new String[cities.size()];
		// 取出每个城市的名称
		for (int i = 0; i < cities.size(); i++) {
			cityText[i] = cities.get(i).getCityName();
			cityList.add(cityText[i]);
		}
		// 设置城市的波轮对象,到适配器
		wheelViewCity.setAdapter(new ArrayWheelAdapter<String>(cityText));
		// Callers set cityCurrentItem first: the province listener sets it to 0, and the first
		// build keeps its initial 0.
		wheelViewCity.setCurrentItem(cityCurrentItem);
	}

	/**
	 * Names in wheel order, read by the scroll listeners by wheel index.
	 */
	List<String> cityList = new ArrayList<String>();
	List<String> provinceList = new ArrayList<String>();
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.new_iv_back:
				finish();
				break;
			// 第二次注册页面点击“下一步”按钮
			case R.id.new_btnnext:
				// 页面上输入的信息传递到这个方法中，进行验证
				checkDataInvalidate();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Stops at the first empty field: nickname, then profession, then district. A district of 不限
	 * counts as empty, and trimmed blank input counts as empty too.
	 */
	public void checkDataInvalidate() {
		nickname = et_nickname.getText().toString().trim();
		profession = et_profession.getText().toString().trim();
		// The toggle maps true to "Female" and false to "Male".
		if (sex) {
			gender = "Female";
		} else {
			gender = "Male";
		}
		String errString = "";
		// 取出页面上input中的值
		String district = tv_district.getText().toString();
		if (nickname == null || nickname.length() == 0) {
			errString += "请输入名字。";
		} else if (profession == null || profession.length() == 0) {
			errString += "请输入职业。";
		} else if (district == null || district.equals("不限") || district == "" || district == "不限") {
			errString += "请输入地区。";
		}
		if (errString.length() > 0) {
			new AlertDialog.Builder(this).setTitle("错误").setMessage(errString)
					.setPositiveButton("确定", null).show();

		} else {
			new MyAsyncTask(this,"","数据处理中...") {
				// Nothing is put in this map, so the post carries no parameters.
				HashMap<String, String> paramMap = new HashMap<String, String>();
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				protected Void doInBackground(Void... params) {
					regResponse = HttpUtils.doPost("getMeiYuNo.php", paramMap);
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if(regResponse != null && regResponse.length()>0){
						try {
							JSONObject jsonObj = new JSONObject(regResponse);
							// 查看执行结果，如果成功，保存号码并进入下一步
							if(jsonObj.getString("status").equalsIgnoreCase("0")){
								Toast.makeText(NewRegister2.this, jsonObj.getString("msg").toString(), Toast.LENGTH_SHORT).show();
							}else {
								//取得返回中的data
								JSONObject jsonObjectdata = jsonObj.getJSONObject("data");
								 //必须是JsonArray，否则getJSONObject时会抛出异常  
					            JSONArray jsonArray_noused = (JSONArray)jsonObjectdata.get("noused");
					            JSONArray jsonArray_used = (JSONArray)jsonObjectdata.get("used");
					            //存储遍历后的号码
					            for(int i= 0; i<jsonArray_noused.length(); i++){
					            	// Each entry maps its nums to is_used in the shared map. Used
					            	// entries are stored after the noused ones, so a number in
					            	// both lists keeps its used value.
					            	String noused_nums = jsonArray_noused.getJSONObject(i).get("nums").toString();
					            	String noused_is_used = jsonArray_noused.getJSONObject(i).get("is_used").toString();
					            	MyApplication.meiyu_number.put(noused_nums, noused_is_used);
					            }
					            for(int i= 0; i<jsonArray_used.length(); i++){
					            	String used_nums = jsonArray_used.getJSONObject(i).get("nums").toString();
					            	String used_isused = jsonArray_used.getJSONObject(i).get("is_used").toString();
					            	MyApplication.meiyu_number.put(used_nums, used_isused);
					            }
					            System.out.println("meiyu_number.size():"+MyApplication.meiyu_number.size());
						        // Launches NewRegister3 with the values from both steps, then
						        // finishes this step so back does not return here.
						        Intent intent = new Intent(NewRegister2.this,NewRegister3.class);
						        Bundle bundle = new Bundle();
						        bundle.putString("nickname", nickname);
								bundle.putString("profession", profession);
								bundle.putString("gender", gender);
								bundle.putString("currCity", currCity);
								bundle.putString("phone_number", phone_number);
								bundle.putString("password", password);
								bundle.putString("provinceCurrent", provinceCurrent);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
								Toast.makeText(NewRegister2.this, jsonObj.getString("msg").toString(), Toast.LENGTH_SHORT).show();
							}
						}catch (JSONException e) {
							// If data, noused, used or an entry's nums or is_used is missing, the
							// trace is printed and the screen stays as it is.
							e.printStackTrace();
						}
					}
				}
			}
			.execute();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only provinceList is cleared here; cityList is reset by each initCities call.
		provinceList.clear();
	}
}
