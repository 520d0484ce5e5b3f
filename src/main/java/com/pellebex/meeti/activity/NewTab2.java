/*
 * Runs a user search screen: the user types a number, picks a region and a star level through
 * MyCommonEditStyle2Activity, and taps search. onClick sends taps either to those pickers or to
 * sibling tab activities. Picker results come back through onActivityResult under request codes
 * 102 and 145 and are written into the two text views. search reads those views plus location,
 * gender and user id from the "login" preferences, posts them to map2.php in a background task,
 * parses the JSON reply into NewSearchUsersBean objects and opens NewSearchUsers with the list.
 * The back key is intercepted to confirm leaving.
 */
package com.pellebex.meeti.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.NewSearchUsersBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.view.MyCommonEditStyle2Activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTab2 extends BaseActivity implements View.OnClickListener{

	
	private ImageView iv_meiyu_21;
	private ImageView iv_faxian_22;
	private ImageView iv_haoyou_23;
	private ImageView iv_my_24;
	
	private RelativeLayout rl_line_1;
	private RelativeLayout rl_line_2;
	private RelativeLayout rl_line_3;
	
	private Button btn_search;
	private EditText et_meeti_number;
	private TextView tv_location_input;
	private TextView tv_level_input;
	
	private String searchStr = "";
	private String longitude;
	private String latitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_search);
		initview();
	}

	
	/**
	 * Binds the view fields and registers this activity as click listener; rl_line_1 is bound but
	 * gets no listener, so only the views registered here reach onClick.
	 */
	private void initview(){
		iv_meiyu_21 = (ImageView) findViewById(R.id.iv_meiyu_21);
		iv_faxian_22 = (ImageView) findViewById(R.id.iv_faxian_22);
		iv_haoyou_23 = (ImageView) findViewById(R.id.iv_haoyou_23);
		iv_my_24 = (ImageView) findViewById(R.id.iv_my_24);
		
		rl_line_1 = (RelativeLayout) findViewById(R.id.rl_line_1);
		rl_line_2 = (RelativeLayout) findViewById(R.id.rl_line_2);
		rl_line_3 = (RelativeLayout) findViewById(R.id.rl_line_3);
		btn_search = (Button) findViewById(R.id.btn_search);
		et_meeti_number = (EditText) findViewById(R.id.et_meeti_number);
		tv_location_input = (TextView) findViewById(R.id.tv_location_input);
		tv_level_input = (TextView) findViewById(R.id.tv_level_input);
		
		btn_search.setOnClickListener(this);
		rl_line_2.setOnClickListener(this);
		rl_line_3.setOnClickListener(this);
		iv_meiyu_21.setOnClickListener(this);
		iv_faxian_22.setOnClickListener(this);
		iv_haoyou_23.setOnClickListener(this);
		iv_my_24.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		// Gender is read again from the "login" preferences on every click; both picker rows open
		// only when it equals "Female" exactly (case-sensitive), otherwise a toast is shown.
		String gender = getSharedPreferences("login", MODE_PRIVATE)
				.getString("gender", null);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_line_2:
			if (gender.equals("Female")) {
				Intent intent1 = new Intent();
				intent1.putExtra("value", "");
				intent1.putExtra("valuesub", "");
				intent1.putExtra("title", "选择地区");
				intent1.putExtra("hint", "");
				intent1.putExtra("unit", "");
				// 选择城市(省，市)
				intent1.putExtra("style", 5);
				
				intent1.setClass(NewTab2.this, MyCommonEditStyle2Activity.class);
				
				// Request code 102 must match the onActivityResult branch that fills
				// tv_location_input; changing one means changing the other.
				NewTab2.this.startActivityForResult(intent1, 102);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			} else {
				Toast.makeText(this, "你不是女生呦~~", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_line_3:
			if (gender.equals("Female")) {
				Intent intent1 = new Intent();
				intent1.putExtra("value", "");
				intent1.putExtra("title", "选择星级");
				intent1.putExtra("hint", "");
				intent1.putExtra("unit", "");
				// The choice list goes as one comma-separated string that starts with a comma; how
				// it is split is left to MyCommonEditStyle2Activity in style 4.
				intent1.putExtra("srclist", ",一星级,二星级,三星级,四星级,五星级,六星级");
	
				intent1.putExtra("style", 4);
				
				intent1.setClass(NewTab2.this, MyCommonEditStyle2Activity.class);
				
				// Request code 145 ties this picker to the tv_level_input branch of
				// onActivityResult.
				NewTab2.this.startActivityForResult(intent1, 145);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			} else {
				Toast.makeText(this, "你不是女生呦~~", Toast.LENGTH_SHORT).show();
			}
			break;
		// Each tab icon starts its activity and then calls finish(), so the tabs replace one
		// another instead of stacking up on the back stack.
		case R.id.iv_meiyu_21:
			intent.setClass(NewTab2.this, NewTab1.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			finish();
			break;
		case R.id.iv_haoyou_23:
			intent.setClass(NewTab2.this, NewFriend.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.iv_my_24:
			intent.setClass(NewTab2.this, NewTab4.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;
		case R.id.btn_search:
			// These trimmed values are read here, but search() reads the same views again itself,
			// so only what search() reads is sent.
			String number = et_meeti_number.getText().toString().trim();
			String city = tv_location_input.getText().toString().trim();
			String level = tv_level_input.getText().toString().trim();
			
			
			search();
			break;

		// iv_faxian_22 has a listener but no case above, so its taps land here and do nothing.
		default:
			break;
		}
	
	}
	
	private void search(){
		new MyAsyncTask(this, "", "正在搜索中...") {
			private String httpResponse;
			HashMap<String, String> paramMap = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// This hook gathers every request value, so the background step only has to post
				// paramMap; location, gender and id are null if never stored in "login".
				String longitude = NewTab2.this.getSharedPreferences("login", MODE_PRIVATE)
						.getString("longitude", null);
				String latitude = NewTab2.this.getSharedPreferences("login", MODE_PRIVATE)
						.getString("latitude", null);
				
				String gender = NewTab2.this.getSharedPreferences("login", MODE_PRIVATE)
						.getString("gender", null);
				String user_id = NewTab2.this.getSharedPreferences("login", MODE_PRIVATE)
						.getString("user_id", null);
				
				// The views are looked up again by id rather than through the fields; they are the
				// same views bound in initview.
				TextView tvcity = (TextView) findViewById(R.id.tv_location_input);
				TextView tvlevel = (TextView) findViewById(R.id.tv_level_input);
				EditText etnumber = (EditText) findViewById(R.id.et_meeti_number);
				String number=etnumber.getText().toString().trim();
				String level=tvlevel.getText().toString().trim();
				String city=tvcity.getText().toString().trim();
				System.out.println(user_id+","+longitude+","+latitude+","+city+","+number+","+gender+","+level+"secrch.............");
				
				// 准备参数
				paramMap.put("using", user_id);
				paramMap.put("long", longitude);
				paramMap.put("la", latitude);
				paramMap.put("city", city);
				paramMap.put("code", number);
				paramMap.put("gender", gender);
				paramMap.put("level", level);
				// "span" and "page" are always sent as empty strings.
				paramMap.put("span", "");
				paramMap.put("page", "");
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The raw reply body is kept in httpResponse for onPostExecute, which treats a
				// null or empty body as failure.
				httpResponse = HttpUtils.doPost("map2.php", paramMap);
				System.out.println("httpResponse:" + httpResponse);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				List<NewSearchUsersBean> searchBeanList = new ArrayList<NewSearchUsersBean>();
				searchBeanList.clear();
				// A null or empty reply only prints "error"; the user sees no message.
				if (httpResponse != null && httpResponse.length() > 0) {
					try {
						JSONObject jsonObject = new JSONObject(httpResponse);
						String statusStr = jsonObject.getString("status");

						// Status is compared as a string ignoring case, so "1" means success; any
						// other status, and also a success whose data array is empty, show the
						// same toast.
						if (statusStr.equalsIgnoreCase("1")){
							JSONArray jsonArraydata = jsonObject.getJSONArray("data");
							for (int i = 0; i < jsonArraydata.length(); i++) {
								JSONObject json;
								NewSearchUsersBean usersBean = new NewSearchUsersBean();
								// org.json getString throws JSONException when a key is missing,
								// so one item lacking any of these eleven fields aborts the whole
								// parse: the catch below only prints, and no result screen opens.
								json = (JSONObject) jsonArraydata.get(i);
								String city = json.getString("city");
								String touxiang = json.getString("touxiang");
								String user_name = json.getString("user_name");
								String level = json.getString("level");
								String province = json.getString("province");
								String gender = json.getString("gender");
								String shenjia = json.getString("shenjia");
								String user_id = json.getString("user_id");
								String signature = json.getString("signature");
								String longitude = json.getString("longitude");
								String latitude = json.getString("latitude");
								
								usersBean.setCity(city);
								usersBean.setTouxiang(touxiang);
								usersBean.setUser_name(user_name);
								usersBean.setLevel(level);
								usersBean.setProvince(province);
								usersBean.setGender(gender);
								usersBean.setShenjia(shenjia);
								usersBean.setUser_id(user_id);
								usersBean.setSignature(signature);
								usersBean.setLongitude(longitude);
								usersBean.setLatitude(latitude);
								
								searchBeanList.add(usersBean);
							}
							
							// Example: a data array with three items gives a list of size 3, which
							// opens NewSearchUsers; a data array of [] gives size 0 and the toast.
							if(searchBeanList.size()>0){
								Intent intent = new Intent(NewTab2.this,NewSearchUsers.class);
								// The cast picks the Serializable overload of putExtra, so the
								// list reaches NewSearchUsers under the key "searchBean".
								intent.putExtra("searchBean", (Serializable)searchBeanList);
								NewTab2.this.startActivity(intent);
								NewTab2.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							}else{
								Toast.makeText(NewTab2.this, "请输入正确的美遇号",Toast.LENGTH_SHORT).show();
							}
							
						} else {
							Toast.makeText(NewTab2.this, "请输入正确的美遇号",Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						System.out.println("解析 错误");
						e.printStackTrace();
					}

				} else {
					System.out.println("error");
				}

			}
		}.execute();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			
		// Results are applied only with RESULT_OK; a cancelled picker leaves the text as it was.
		if (requestCode == 102 && resultCode == RESULT_OK) {
			String retValue = data.getExtras().getString("retValue");
			String retValueSub = data.getExtras().getString("retValueSub");
			
			if (retValue != null && retValue.length() > 0) {
				// The region is shown as the two returned parts joined by one space, e.g. retValue
				// "A" and retValueSub "B" give "A B"; an empty retValue keeps the old text.
				tv_location_input.setText(retValue + " " + retValueSub);
			}
		}
		else if (requestCode == 145 && resultCode == RESULT_OK) {
			String retValue = data.getExtras().getString("retValue");
			
			if (retValue != null && retValue.length() > 0) {
				tv_level_input.setText(retValue);
			}
		}
	}



	/**
	 * These BaseActivity hooks are overridden with empty bodies; this screen does its work in
	 * onCreate, onClick and search instead.
	 */
	@Override
	public void viewWillAppear() {
		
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

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning true consumes the back key, so the default back handling never runs; the
		// dialog is not cancelable, so the user must pick a button.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(NewTab2.this);
			builder.setMessage("你确定退出吗？").setTitle("退出提醒").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							NewTab2.this.finish();
							// Confirming finishes this activity and then ends the whole process
							// with System.exit(0).
							System.exit(0);
						}

					}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Choosing the negative button only closes the dialog and keeps this
							// screen.
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		} else {
			// Every other key keeps its default handling.
			return super.onKeyDown(keyCode, event);
		}
	}

}
