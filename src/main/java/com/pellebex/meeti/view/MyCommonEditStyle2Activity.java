package com.pellebex.meeti.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.ArrayWheelAdapter;
import com.pellebex.meeti.bean.CityBean;
import com.pellebex.meeti.bean.ProvinceBean;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.ProvinceUtil;
import com.pellebex.meeti.widget.OnWheelScrollListener;
import com.pellebex.meeti.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class MyCommonEditStyle2Activity extends BaseActivity {

	//===============TopBar===============
	private RelativeLayout rl_budge;
	private TextView tv_budge;
	
	private Button btndone;
	
	private ScrollView scrollview;
	
	
	private RelativeLayout rl_style_edit_view;
	private TextView tv_title;
	private TextView tv_hint;
	private EditText et_value;
	private TextView tv_unit;
	
	private RelativeLayout rl_style_date;
	private DatePicker datepicker;
	private TimePicker timepicker;
	
	private RelativeLayout rl_style_address_wheel;
	private WheelView wheelViewProvince; 
	private WheelView wheelViewCity;
	
	private RelativeLayout rl_style_one_wheel;
	private WheelView wheel;
	
	private RelativeLayout rl_style_list;
	private ListView listview;

	private String strHint,strTitle,strValue,strValueSub,strUnit,strSrcList;
	private int style=0;
	
	
	//province
	private List<ProvinceBean> provinces = null;  
	public String[] provinceText;
	private String[] srcArray=null; 
	
	
	public String[] cityText;
	
	private int currentWheel=0;
	//选中省份
	private int provinceCurrentItem = 1; 
	private int cityCurrentItem = 0;
	
	//thread
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 2:
				if(MeetiUtil.config.getMsgTotal()>0){
					tv_budge.setText(""+MeetiUtil.config.getMsgTotal());
					rl_budge.setVisibility(View.VISIBLE);
				}else{
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	private NewComingMessageThread thread = new NewComingMessageThread();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		strTitle = intent.getStringExtra("title");
		strValue = intent.getStringExtra("value");
		strValueSub = intent.getStringExtra("valuesub");
		strHint = intent.getStringExtra("hint");
		strUnit = intent.getStringExtra("unit");
		strSrcList = intent.getStringExtra("srclist");
		style = intent.getIntExtra("style", 0);
		
		getUIAsyncTask().execute();
	}
	
	@Override
	public void viewWillAppear(){
		setContentView(R.layout.my_common_edit_style2_view);
		
		btndone = (Button)findViewById(R.id.btndone);
		
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		
		
		rl_style_edit_view = (RelativeLayout)findViewById(R.id.rl_style_edit_view);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_hint = (TextView)findViewById(R.id.tv_hint);
		tv_unit = (TextView)findViewById(R.id.tv_unit);
		et_value = (EditText)findViewById(R.id.et_value);
		
		rl_style_date = (RelativeLayout)findViewById(R.id.rl_style_date);
		datepicker = (DatePicker)findViewById(R.id.datepicker);
		timepicker = (TimePicker)findViewById(R.id.timepicker);
		
		rl_style_address_wheel = (RelativeLayout)findViewById(R.id.rl_style_address_wheel);
		
		rl_style_one_wheel = (RelativeLayout)findViewById(R.id.rl_style_one_wheel);
		
		rl_style_list = (RelativeLayout)findViewById(R.id.rl_style_list);
		listview = (ListView)findViewById(R.id.listview);
		
		rl_budge = (RelativeLayout)findViewById(R.id.rl_budge);
		tv_budge = (TextView)findViewById(R.id.tv_budge);
		
		btndone.setOnClickListener(onclick);
	}
	
	
	  @Override 
	  public boolean onKeyDown(int keyCode, KeyEvent event) { 
		  if (keyCode != KeyEvent.KEYCODE_BACK)
		  	return super.onKeyDown(keyCode, event);
		  finish();
		  overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		  return true; 
	  } 
	
	
	@Override
	public void viewLoadingInBackground() {}

	

	@Override
	public void viewDidAppear(){
		
		tv_title.setText(strTitle);
		if(strHint.length()>0){
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText(strHint);
		}
		if(style==0){//单行编辑框
			rl_style_edit_view.setVisibility(View.VISIBLE);
			et_value.setSingleLine(true);
			et_value.setText(strValue);
			et_value.setSelection(strValue.length());
		}else if(style==1 || style==8){//多行编辑框
			rl_style_edit_view.setVisibility(View.VISIBLE);
			et_value.setSingleLine(false);
			et_value.setMinHeight(200);
			et_value.setText(strValue);
			et_value.setSelection(strValue.length());
		}else if(style==2){//数字输入框
			rl_style_edit_view.setVisibility(View.VISIBLE);
			tv_unit.setVisibility(View.VISIBLE);
			tv_unit.setText(strUnit);
			et_value.setSingleLine(true);
			et_value.setInputType(InputType.TYPE_CLASS_NUMBER);
			et_value.setGravity(Gravity.RIGHT);
			et_value.setText(strValue);
			et_value.setSelection(strValue.length());
		}else if(style==3){//date
			rl_style_date.setVisibility(View.VISIBLE);
			timepicker.setVisibility(View.GONE);
			
			Time now = new Time("GMT+8");//UTC or GMT+8
			now.setToNow();
			int year = now.year;
		    int month = now.month+1;
		    int day = now.monthDay;
		    
		    if(strValue!=null && strValue.length()>0 && strValue.length()>9){
		    	year = Integer.parseInt(strValue.substring(0, 4));
		    	month = Integer.parseInt(strValue.substring(5, 7));
		    	day = Integer.parseInt(strValue.substring(8, 10));
		    }
		    
			datepicker.init(year, month-1, day, new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year,int month, int day) {}
			});
		}else if(style==7){//date-time
			rl_style_date.setVisibility(View.VISIBLE);
			timepicker.setVisibility(View.VISIBLE);
			
			Time now = new Time();
			now.setToNow();
			int year = now.year;
		    int month = now.month+1;
		    int day = now.monthDay;
		    int hour = now.hour;
		    int minute = now.minute;
		    
		    if(strValue!=null && strValue.length()>0 && strValue.length()>15){
		    	year = Integer.parseInt(strValue.substring(0, 4));
		    	month = Integer.parseInt(strValue.substring(5, 7));
		    	day = Integer.parseInt(strValue.substring(8, 10));
		    	hour = Integer.parseInt(strValue.substring(11, 13));
		    	minute = Integer.parseInt(strValue.substring(14, 16));
		    }
		    
			datepicker.init(year, month-1, day, new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year,int month, int day) {}
			});
			timepicker.setIs24HourView(true);
			timepicker.setCurrentHour(Integer.valueOf(hour));
			timepicker.setCurrentMinute(Integer.valueOf(minute));
		}else if(style==4){
			scrollview.setVisibility(View.GONE);
			rl_style_one_wheel.setVisibility(View.VISIBLE);
			wheel = (WheelView)findViewById(R.id.wheel);
			
			srcArray = strSrcList.split(",");
			
			currentWheel = 0;
			
			for(int i=0;i<srcArray.length;i++){
				if(srcArray[i].equalsIgnoreCase(strValue)){
					currentWheel = i;
					break;
				}
			}
				
			wheel.setAdapter(new ArrayWheelAdapter<String>(srcArray));
			wheel.setCurrentItem(currentWheel);
			wheel.addScrollingListener(new OnWheelScrollListener(){
				@Override
				public void onScrollingStarted(WheelView wheel) {}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					currentWheel = wheel.getCurrentItem();
				}
			});
			
		}else if(style==5){ 
			scrollview.setVisibility(View.GONE);
			rl_style_address_wheel.setVisibility(View.VISIBLE);
			
			wheelViewProvince = (WheelView)findViewById(R.id.address_province_select_wheel);
			wheelViewCity = (WheelView)findViewById(R.id.address_city_select_wheel);
			
			if(provinces==null) {
				provinces = ProvinceUtil.getProvinces(this);
			}
			
			initAddressData();
		}else if(style==6){
			scrollview.setVisibility(View.GONE);
			rl_style_list.setVisibility(View.VISIBLE);
			
			srcArray = strSrcList.split(",");
			String[] selected = strValue.split(",");
			
			adapter = new MyCheckboxAdapter(this, srcArray, selected);
			listview.setAdapter(adapter);
		}

	}
	
	public void taskWillDo(){}

	@Override
	public void taskDoingInBackground() {}

	@Override
	public void taskDone() {}
	
	//thread
	class NewComingMessageThread extends Thread{
		public volatile boolean running = true;
		@Override
		public void run() {
			if(running){
				try {
					while(running){
						handler.sendEmptyMessage(2);
						Thread.sleep(5000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		if(thread==null){
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		thread.running=false;
		thread.interrupt();
		thread=null;
	}
	
	//===============Listener===============
	private View.OnClickListener onclick=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(et_value.getWindowToken(), 0);
			
			switch(v.getId()){
			case R.id.btndone:
				setReturnValue();
				break;
			}
		}
	};
	
	
	private void setReturnValue(){
		Intent intent = new Intent();
		
		if(style==0){
			intent.putExtra("retValue", et_value.getText().toString());
		}else if(style==1){
			intent.putExtra("retValue", et_value.getText().toString());
		}else if(style==2){
			intent.putExtra("retValue", et_value.getText().toString());
		}else if(style==3){
			intent.putExtra("retValue", String.format("%4d-%02d-%02d",datepicker.getYear(),datepicker.getMonth() + 1,datepicker.getDayOfMonth()));
		}else if(style==7){
			intent.putExtra("retValue", String.format("%4d-%02d-%02d %02d:%02d",
					datepicker.getYear(),datepicker.getMonth() + 1,datepicker.getDayOfMonth(),
					timepicker.getCurrentHour(),timepicker.getCurrentMinute()));
		}else if(style==5){
			intent.putExtra("retValue", provinces.get(provinceCurrentItem).getProvinceName());
			intent.putExtra("retValueSub", cityText[cityCurrentItem]);
		}else if(style==4){
			intent.putExtra("retValue", srcArray[currentWheel]);
		}else if(style==6){
			String retValue = "";
			for(int i=0;i<adapter.mChecked.size();i++){
				if(adapter.mChecked.get(i)){
					if(retValue.length()>0){
						retValue += (","+srcArray[i]);
					}else{
						retValue += srcArray[i];
					}
				}
			}
			
			intent.putExtra("retValue", retValue);
		}else if(style==8){
			intent.putExtra("retValue", et_value.getText().toString());
			intent.putExtra("retSubValue", strValueSub);
		}
		
		setResult(RESULT_OK, intent);
		finish();
		
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	

	
	public void initAddressData(){
		provinceText = new String[provinces.size()-1];
		for(int i=1;i<provinces.size();i++)
			provinceText[i-1] = provinces.get(i).getProvinceName();
		
		for(int i=0;i<provinces.size();i++){
			if(provinces.get(i).getProvinceName().equalsIgnoreCase(strValue)){
				provinceCurrentItem = i;
				break;
			}
		}
		
		wheelViewProvince.setAdapter(new ArrayWheelAdapter<String>(provinceText)); 
		wheelViewProvince.setCurrentItem(provinceCurrentItem-1);
		
		initCities(provinceCurrentItem);
		
		wheelViewProvince.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {}
			
			public void onScrollingFinished(WheelView wheel) {
				if( provinceCurrentItem != wheelViewProvince.getCurrentItem()+1 ) {
					provinceCurrentItem = wheelViewProvince.getCurrentItem()+1;
					cityCurrentItem = 0;
					initCities(provinceCurrentItem);
					wheelViewProvince.invalidate(); // force rebuild views
				}
			}
		});
		wheelViewCity.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {}
			
			public void onScrollingFinished(WheelView wheel) {
				if(cityCurrentItem!=wheelViewCity.getCurrentItem()){
					cityCurrentItem = wheelViewCity.getCurrentItem();
					wheelViewCity.invalidate(); // force rebuild views
				}
			}
		});
	}
	
	private void initCities(int provinceIndex){
		List<CityBean> cities = provinces.get(provinceIndex).getCities();
		cityText = new String[cities.size()];
		
		for(int i=0;i<cities.size();i++)
			cityText[i] = cities.get(i).getCityName();
		
		for(int i=0;i<cities.size();i++){
			if(cities.get(i).getCityName().equalsIgnoreCase(strValueSub)){
				cityCurrentItem = i;
				break;
			}
		}

		wheelViewCity.setAdapter(new ArrayWheelAdapter<String>(cityText)); 
		wheelViewCity.setCurrentItem(cityCurrentItem);
	}
	


	private MyCheckboxAdapter adapter;
	
	class MyCheckboxAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private String[] datalist=null;
		
		public List<Boolean>mChecked;
		
		public MyCheckboxAdapter(Context context,String[] src,String[] selected){
			datalist = src;
			mInflater = LayoutInflater.from(context);
			mChecked=new ArrayList<Boolean>();
			
			for(int i=0;i<src.length;i++){
				mChecked.add(i,false);
				for(int j=0;j<selected.length;j++){
					if(src[i].equalsIgnoreCase(selected[j])){
						mChecked.set(i, true);
						break;
					}
				}
			}
		}
		@Override
		public int getCount() {
			return datalist.length;
		}
		@Override
		public Object getItem(int position) {
			return datalist[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null){
				convertView = mInflater.inflate(R.layout.item_checkbox_view, null);
			}
			
			TextView name = (TextView) convertView.findViewById(R.id.tv_name);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_checkbox);

			name.setText(datalist[position]);
			
			if (mChecked.get(position)) {
				cb.setChecked(true);
            } else {
				cb.setChecked(false);
            }
			
            final int p = position;
            cb.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					mChecked.set(p, cb.isChecked());
				}
			});

			return convertView;
		}
	}
	
}
