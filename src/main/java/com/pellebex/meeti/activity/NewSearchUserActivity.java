/*
 * Shows the search form: a meeti-number field plus location and star-level rows that each open
 * MyCommonEditStyle2Activity for a result. A tap on either row goes through the shared onclick
 * listener, which starts the picker with a fixed request code. onActivityResult matches that code
 * and copies the returned retValue into the matching label. The BaseActivity hooks and the
 * lifecycle overrides add no behaviour of their own.
 */
package com.pellebex.meeti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.view.MyCommonEditStyle2Activity;

public class NewSearchUserActivity extends BaseActivity{
	private	Button btn_search;
	private	EditText et_meeti_number;//meeti号
	private String searchStr = "";
	 private	RelativeLayout rl_line_1;//meeti号
	 private	RelativeLayout rl_line_2;//位置
	 private	RelativeLayout rl_line_3;//星级
	 private	TextView tv_location_input;//显示位置
	 private	TextView tv_level_input;//显示星级
	
	
	/**
	 * Empty; all setup for this screen happens in onCreate.
	 */
	@Override
	public void taskWillDo() {
		
	}

	@Override
	public void taskDoingInBackground() {
		
	}

	@Override
	public void taskDone() {
		
	}

	@Override
	public void viewWillAppear() {
		
	}

	@Override
	public void viewLoadingInBackground() {
		
	}

	@Override
	public void viewDidAppear() {
		
	}
	//点击事件
	View.OnClickListener onclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_line_2://位置
				Intent intent1 = new Intent();
				intent1.putExtra("value", "");
				intent1.putExtra("valuesub", "");
				intent1.putExtra("title", "选择地区");
				intent1.putExtra("hint", "");
				intent1.putExtra("unit", "");
				// The style and the empty value extras are read by the picker; request code 102
				// must stay equal to the value onActivityResult tests, or the chosen region never
				// reaches the label.
				intent1.putExtra("style", 5);
				intent1.setClass(NewSearchUserActivity.this, MyCommonEditStyle2Activity.class);
				startActivityForResult(intent1, 102);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
				break;
			case R.id.rl_line_3://星级

				Intent intent3 = new Intent();
				intent3.putExtra("value", "");
				intent3.putExtra("title", "选择星级");
				intent3.putExtra("hint", "");
				intent3.putExtra("unit", "");
				// Comma-separated options; the leading comma makes the first entry empty, followed
				// by one to six stars.
				intent3.putExtra("srclist",",一星级,二星级,三星级,四星级,五星级,六星级");
				intent3.putExtra("style", 4);
				intent3.setClass(NewSearchUserActivity.this, MyCommonEditStyle2Activity.class);
				// 145 pairs with the star-level branch of onActivityResult.
				startActivityForResult(intent3, 145);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
				break;
				
			default:
				break;
			}
		}
	};
	
	/** 编辑页返回响应 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 编辑页选址完毕
		if (requestCode == 102 && resultCode == RESULT_OK) {
			String retValue = data.getExtras().getString("retValue");
			String retValueSub = data.getExtras().getString("retValueSub");// 市级名称
			if (null != retValue && retValue.length() > 0) {// 有选择
				// Province and city are joined by a space; a missing retValueSub is concatenated
				// as the text "null".
				tv_location_input.setText(retValue + " " + retValueSub);// 显示值

			}
		}
		// 编辑页选星级完毕
		else if (requestCode == 145 && resultCode == RESULT_OK) {
			String retValue = data.getExtras().getString("retValue");// 选中值
			// An empty or absent selection keeps the previous label.
			if (null != retValue && retValue.length() > 0) {// 有选择
				tv_level_input.setText(retValue);// 显示值

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_search);
		
		btn_search=(Button) findViewById(R.id.btn_search);
		et_meeti_number=(EditText) findViewById(R.id.et_meeti_number);
		 rl_line_1=(RelativeLayout) findViewById(R.id.rl_line_1);//meeti号
		 rl_line_2=(RelativeLayout) findViewById(R.id.rl_line_2);//位置
		 rl_line_3=(RelativeLayout) findViewById(R.id.rl_line_3);//星级
		 tv_location_input=(TextView) findViewById(R.id.tv_location_input);//显示位置
		 tv_level_input=(TextView) findViewById(R.id.tv_level_input);//显示星级
		 
		 // rl_line_1 is looked up but gets no listener, so only these three views react to taps.
		 btn_search.setOnClickListener(onclick);//搜索按钮点击事件
		 rl_line_2.setOnClickListener(onclick);//搜索位置点击事件
		 rl_line_3.setOnClickListener(onclick);//搜索星级点击事件
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	

}
