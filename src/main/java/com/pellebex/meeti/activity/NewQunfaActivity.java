/*
 * Lets the logged-in user pick several friends from a list and hands their user ids to
 * ChatViewQunfaActivity. onCreate builds a private ImageLoader2 and the list adapter, then init
 * wires three buttons and runs a background POST whose JSON "data" array becomes MyUserInfoBean
 * rows in the ListView. Row taps and the select-all button flip each bean's checked flag, keep
 * selectedIds in step, append an avatar view to touxiang_add through imageadd, and refresh the
 * count on the send button. imageadd reads the bean and touxiang fields, so callers must set those
 * before calling it.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pellebex.meeti.R;
import com.pellebex.meeti.adapter.MyFriendListViewAdapter2;
import com.pellebex.meeti.bean.MyUserInfoBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader2;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.view.ChatViewQunfaActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewQunfaActivity extends Activity{
	private ListView list_friend;
	/**
	 * Avatar value of the friend most recently tapped or selected; imageadd uses it as the new
	 * image's tag.
	 */
	private String touxiang;
	private String type;
	/**
	 * Null until the request finishes, which is why select-all checks for null.
	 */
	private ArrayList<MyUserInfoBean> friend_eachother_list;
	private MyFriendListViewAdapter2 friend_eachother_listViewAdapter;
	private Button back_qunfa,btn_sendid,btn_quanxuan;
	/**
	 * Current friend for imageadd, set by a row tap or the select-all loop.
	 */
	private MyUserInfoBean bean;
	private String id;
	private ArrayList<String> list = new ArrayList<String>();
	private LinearLayout touxiang_add;
	private ImageLoader2 imageLoader;
	/**
	 * User ids chosen so far, in selection order; sent as the "userid" extra.
	 */
	ArrayList<String>  selectedIds = new ArrayList<String>() ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here but used later in doInBackground, where "meiyu" is mapped to "1".
		type = getIntent().getStringExtra("type");
		setContentView(R.layout.qunfa);
		//创建一个只给自己用的ImageLoader实例
		imageLoader = new ImageLoader2();
		//设定listView的adapter
		friend_eachother_listViewAdapter = new MyFriendListViewAdapter2(this,imageLoader);
		init();
	
	}
	private void init(){
		list_friend = (ListView) findViewById(R.id.list_qunfa_friend);
		back_qunfa = (Button) findViewById(R.id.btn_btnback_qunfa);
		btn_sendid = (Button) findViewById(R.id.btn_sendid);
		btn_quanxuan = (Button) findViewById(R.id.btn_quanxuan);
		touxiang_add = (LinearLayout) findViewById(R.id.line_image_add);
		back_qunfa.setOnClickListener(clickListener);
		btn_sendid.setOnClickListener(clickListener);
		btn_quanxuan.setOnClickListener(clickListener);
		new MyAsyncTask(NewQunfaActivity.this,"","数据处理中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			HashMap<String, String> guanzhuParamMap = new HashMap<String, String>();
			String response = "";
			protected void onPreExecute() {
				super.onPreExecute();
				paramMap.put("using",""+ MeetiUtil.getLoginUserid(getBaseContext()));
				int userid = MeetiUtil.getLoginUserid(getBaseContext());
				guanzhuParamMap.put("using",""+MeetiUtil.getLoginUserid(getBaseContext()));
				guanzhuParamMap.put("uid",""+userid);
				guanzhuParamMap.put("type","1");
			}

			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				// Only "meiyu" is rewritten; any other value is sent as it arrived.
				if (type.equals("meiyu")) {
					type = "1";
				}
				paramMap.put("type", type);
				
				// Runs off the UI thread; the body is kept in a field for onPostExecute.
				response = HttpUtils.doPost("user/friend/guanzhu.php", paramMap);

				return null;
			}
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// A fresh list each time, so an empty or null response leaves the adapter with no
				// rows.
				friend_eachother_list = new ArrayList<MyUserInfoBean>();
				if (response!=null && response.length()>0) {
					MyUserInfoBean userInfoBean;
					try {
						JSONObject jobj = new JSONObject(response);
						JSONArray jsonUsersEvents = jobj.getJSONArray("data");
						System.out.println(jsonUsersEvents+"%%%%%%%%%%%%%%%%%%");
						// Each element must carry every key read below; a missing one throws, ends
						// the loop, and keeps only the beans added before it.
						for (int i = 0; i < jsonUsersEvents.length(); i++) {
							JSONObject event = jsonUsersEvents.getJSONObject(i);
							userInfoBean = new MyUserInfoBean();
							userInfoBean.setUser_id(event.getString("user_id"));
							userInfoBean.setUser_name(event.getString("user_name"));
							userInfoBean.setTouxiang(event.getString("touxiang"));
							userInfoBean.setTouxiang_check(event.getString("touxiang_check"));
							userInfoBean.setProvince(event.getString("province"));
							userInfoBean.setCity(event.getString("city"));
							userInfoBean.setGender(event.getString("gender"));
							userInfoBean.setShenjia(event.getString("shenjia"));
							userInfoBean.setLevel(event.getInt("level"));
							userInfoBean.setBeizhuming(event.getString("beizhuming"));
							// A non-empty remark is appended to the name, e.g. name "abc" with
							// remark "xyz" shows as "abc(xyz)".
							if (event.getString("beizhuming").length()>0) {
								userInfoBean.setUser_name(event.getString("user_name") + "("+event.getString("beizhuming")+")");
							}else {
								userInfoBean.setUser_name(event.getString("user_name"));
							}
							// Every row starts unchecked, matching the empty selectedIds.
							userInfoBean.setChecked(false);
							friend_eachother_list.add(userInfoBean);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				friend_eachother_listViewAdapter.setList(friend_eachother_list);
				list_friend.setAdapter(friend_eachother_listViewAdapter);
				// Attached only after the data arrives, so taps before loading do nothing.
				list_friend.setOnItemClickListener(onItemClickListener);
			}
		}.execute();
	}
	 AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
			Log.i("meeti", "onItemClick 被调用.........");
			// The cast needs each row view's tag to be its MyUserInfoBean.
			bean = (MyUserInfoBean) view.getTag();
			NewQunfaActivity.this.id=bean.getUser_id();
			touxiang = bean.getTouxiang();
			// Unchecking clears the flag and drops any matching id from selectedIds.
			if (bean.isChecked()) {
				bean.setChecked(false);
				for (int i = 0; i < selectedIds.size(); i++) {//判断是否是重复点击
					String string = selectedIds.get(i);
					if (id.equals(string)) {
						selectedIds.remove(string);
					}
				}
			}else {
				bean.setChecked(true);
				// First selection adds the avatar and the id directly.
				if(selectedIds.size()==0){
					imageadd();
					selectedIds.add(id);
				}else {
					// Otherwise the id is added once, at the first stored entry that differs from
					// it, and the loop stops.
					for (int i = 0; i < selectedIds.size(); i++) {//判断是否是重复点击
						String string = selectedIds.get(i);
						if(!id.equals(string)){
							selectedIds.add(id);
							new ImageView(NewQunfaActivity.this);
							imageadd();
							break;
						}
					}
				}
				
			}
			System.out.println(id+"^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
			// The label carries the count, e.g. three ids give "确定(3)".
			btn_sendid.setText("确定("+selectedIds.size()+")");
			System.out.println(selectedIds);
			// Redraws the rows so the new checked state shows.
			friend_eachother_listViewAdapter.notifyDataSetChanged();
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_btnback_qunfa:
				NewQunfaActivity.this.finish();
				overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
				break;
			case R.id.btn_sendid:
				// With nothing selected a toast is shown instead of opening the chat.
				if(selectedIds.size()==0){
					Toast.makeText(NewQunfaActivity.this, "您还没有选择好友！", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent=new Intent(NewQunfaActivity.this,ChatViewQunfaActivity.class);
					// The id list travels as a string array list extra under "userid".
					intent.putStringArrayListExtra("userid", (ArrayList<String>)selectedIds);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
				}
				break;
			case R.id.btn_quanxuan:
				// Before loading finishes the list is null and the button does nothing.
				if (friend_eachother_list != null) {
					for (MyUserInfoBean item : friend_eachother_list) {
						// Already checked rows are skipped, and contains() blocks duplicate ids
						// and avatars; e.g. five friends with two already picked add three ids,
						// giving "确定(5)".
						if (!item.isChecked()) {
							item.setChecked(true);
							// bean, id and touxiang are set first because imageadd reads them.
							bean = item;
							id=bean.getUser_id();
							touxiang = bean.getTouxiang();
							if (!selectedIds.contains(id)) {
								selectedIds.add(id);
								imageadd();
							}
						}
					}
					btn_sendid.setText("确定("+selectedIds.size()+")");
					friend_eachother_listViewAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	/**
	 * Inflates one avatar item, strips its padding and background, tags the image with touxiang,
	 * starts loading bean's avatar through imageLoader with its progress bar, and appends the item
	 * to touxiang_add.
	 */
	private void imageadd(){
		//取得布局文件 
		LayoutInflater mInflater = LayoutInflater.from(NewQunfaActivity.this);
		// Inflated with a null root, so the XML root's layout params are not applied; addView
		// gives it default params.
		View view =mInflater.inflate(R.layout.item_user_img_view2, null);
		//覆盖掉视图的padding值
		view.setPadding(0, 0, 0, 0);
		ProgressBar pro = (ProgressBar) view.findViewById(R.id.progressbar2);
		ImageView model = (ImageView) view.findViewById(R.id.iv_user_photo2);
		RelativeLayout rl_value = (RelativeLayout) view.findViewById(R.id.rl_value2);
		rl_value.setBackgroundDrawable(null);
		//给图片绑定一段文字描述 
		model.setTag(touxiang);
		imageLoader.setImagSrc(model,pro,bean.getTouxiang(),15);
		//将视图加入到布局中
		touxiang_add.addView(view);	
	}
}
