/*
 * Screen listing users fetched from user/ouyu.php. onCreate wires the back image and starts one
 * background request. The request parameters are built on the UI thread in onPreExecute, the POST
 * runs in doInBackground, and onPostExecute parses the JSON reply into NewOuYuBean objects and
 * binds them to lv_ouyu through NewMainOuYuListViewAdapter. The back image and the hardware back
 * key both finish the screen with the same right-push transition.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.NewOuYuBean;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOuYuActivity extends Activity implements View.OnClickListener {
	private String message;
	private Button btn_qunfa_ouyu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ouyu_activity);
		ImageView iv_ouyu_back =(ImageView) findViewById(R.id.iv_ouyu_back);
		iv_ouyu_back.setOnClickListener(this);
		// 网络请求
		initList();
	}

	private void initList() {
		MyAsyncTask task = new MyAsyncTask(NewOuYuActivity.this, "", "数据初始化中...") {

			// Filled in onPreExecute and read in doInBackground. AsyncTask runs these in that
			// order, so the map is complete before the POST.
			HashMap<String, String> parameterMap = new HashMap<String, String>();
			String doPostResponse;

			private int loginUserid;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loginUserid = MeetiUtil
						.getLoginUserid(NewOuYuActivity.this);
				// The logged-in user's id goes out as a string under "using", alongside a fixed
				// type of "3".
				parameterMap.put("using", String.valueOf(loginUserid));
				parameterMap.put("type", "3");
			}

			@Override
			protected Void doInBackground(Void... params) {

				// The response body is kept as a string so onPostExecute can parse it on the UI
				// thread, where views can be touched.
				doPostResponse = HttpUtils.doPost("user/ouyu.php",
						parameterMap);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					JSONObject jsonObject = new JSONObject(doPostResponse);
					System.out.println("doPostResponse:" + doPostResponse
							+ jsonObject.getString("msg"));
					// The reply must be an object with "msg" and a "data" array. Any missing key
					// throws JSONException and skips binding entirely.
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					ArrayList<NewOuYuBean> beans = new ArrayList<NewOuYuBean>();
					beans.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						NewOuYuBean bean=new NewOuYuBean();
						// Each element must carry all eleven keys read here. getString throws on
						// the first missing one, so one incomplete element drops the whole list,
						// not just that row.
						String body = jsonArray.getJSONObject(i).getString(
								"body");
						String touxiang = jsonArray.getJSONObject(i).getString(
								"touxiang");
						String user_name = jsonArray.getJSONObject(i)
								.getString("user_name");
						String level = jsonArray.getJSONObject(i).getString(
								"level");
						String touxiang_check = jsonArray.getJSONObject(i)
								.getString("touxiang_check");
						String beizhuming = jsonArray.getJSONObject(i)
								.getString("beizhuming");
						String shenjia = jsonArray.getJSONObject(i).getString(
								"shenjia");
						String gender = jsonArray.getJSONObject(i).getString(
								"gender");
						String user_id = jsonArray.getJSONObject(i).getString(
								"user_id");
						String fuid = jsonArray.getJSONObject(i).getString(
								"fuid");
						String type = jsonArray.getJSONObject(i).getString(
								"type");
						bean.setBody(body);
						bean.setTouxiang(touxiang);
						bean.setUser_name(user_name);
						bean.setLevel(level);
						bean.setTouxiang_check(touxiang_check);
						bean.setBeizhuming(beizhuming);
						bean.setShenjia(shenjia);
						bean.setGender(gender);
						bean.setUser_id(user_id);
						bean.setFuid(fuid);
						bean.setType(type);
						beans.add(bean);
					}
					// An empty data array leaves the list view without an adapter, so nothing is
					// shown.
					if (beans.size() > 0) {
						ListView lv_ouyu=(ListView) NewOuYuActivity.this.findViewById(R.id.lv_ouyu);
						lv_ouyu.setAdapter(new NewMainOuYuListViewAdapter(NewOuYuActivity.this, beans));
					}
				} catch (JSONException e) {
					System.out.println("解析NewOuYuActivity     error");
					e.printStackTrace();
				}

			}
		};
		task.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// Back finishes the screen, and returning true consumes the event.
		finish();
		overridePendingTransition(R.anim.push_right_out,
				R.anim.push_right_in);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image does the same thing as the hardware back key handled in onKeyDown.
		case R.id.iv_ouyu_back:
			finish();
			overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
			break;

		default:
			break;
		}

	}
}
