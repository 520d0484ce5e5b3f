/*
 * Runs the home screen: a Baidu map that shows nearby users or groups as markers, plus ranking
 * strips for visitors who are not logged in. onCreate initializes the shared static BMapManager
 * before setContentView inflates the MapView, starts a LocationClient and asks for a reverse
 * geocode. Each location fix updates Latitude/Longitude, which later feed the map.php and
 * group/mapGroups.php requests. The bzhaoren flag picks user or group mode, and with it the list,
 * loader, overlay builder and detail screen. Loaded beans are drawn twice, as map markers and as
 * thumbnails in two alternating rows, and both share index i. A background thread polls SQLite
 * every five seconds and posts message 2 to mHandler, which refreshes the unread badge on the UI
 * thread.
 */
package com.pellebex.meeti.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.MapAnnotaionBean;
import com.pellebex.meeti.bean.MapGroupAnnotaionBean;
import com.pellebex.meeti.bean.RankListBean;
import com.pellebex.meeti.service.NotifyService;
import com.pellebex.meeti.util.BitmapUtil;
import com.pellebex.meeti.util.HttpUtils;
import com.pellebex.meeti.util.ImageLoader;
import com.pellebex.meeti.util.JsonUtil;
import com.pellebex.meeti.util.MeetiUtil;
import com.pellebex.meeti.util.MyAsyncTask;
import com.pellebex.meeti.util.SqliteHelper;
import com.pellebex.meeti.xmpp.XmppTool;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private HorizontalScrollView hsv_caifubang;
	private LinearLayout ll_renqibang;
	private LinearLayout ll_caifubang;
	private LinearLayout ll_meiyubang;
	private LinearLayout ll_user_near_one;
	private LinearLayout ll_user_near_two;
	private RelativeLayout rl_bang;
	private RelativeLayout rl_user_near;
	private Button zhaoren, btnregister, btnlogin, btnmainmenu, btnfilteruser;
	private Button btnsendall, btnsendmsg;
	private Button btnrefresh, btnupdown, btnlocation;
	private RelativeLayout rl_image_head, contentView, bangdan, rl_btn_head, rl_sendtoall, rl_sendtoall_background;
	private TextView tv_qunfa_title;
	private RelativeLayout rl_register_bar;
	/**
	 * Ranking lists filled by loadNotLoginUsers from the "Popular", "Wealth" and "NewUser" keys of
	 * the home.php response. Whether list_renqibang is empty decides if a location fix or
	 * loadRankUsers fetches the rankings again.
	 */
	private ArrayList<RankListBean> list_caifubang, list_meiyubang, list_renqibang;

	/**
	 * True in user mode and false in group mode. The zhaoren button toggles it. loadRankUsers, the
	 * filter intent, onActivityResult and OverlayMap.onTap read it to pick beans, request and
	 * destination screen.
	 */
	private boolean bzhaoren;
	/**
	 * Holds users from the latest map.php page. Entry i lines up with overlay item i, res entry i,
	 * mGeoList entry i and the thumbnail tagged i in addOverlayToMap, and the double-tap and popup
	 * code look beans up by that index.
	 */
	private ArrayList<MapAnnotaionBean> list_users;
	private ArrayList<MapGroupAnnotaionBean> list_groups;

	/**
	 * Filter values sent with the map requests and handed to FilterUserActivity. onCreate seeds
	 * them with defaults, and onActivityResult overwrites them with what the filter screen
	 * returns.
	 */
	private String strUserType;
	private String strProvince;
	private String strCity;
	private String strXingzuo;
	private String strShengao;
	private String strTizhong;
	// 群
	private String strGroupType;
	private String strGroupSearch;
	private String strUserSearch;
	private ImageLoader imageLoader;

	/**
	 * Tracks whether btnupdown has opened the ranking panel. btnlocation forces it back to false
	 * and the up arrow.
	 */
	private boolean flagDown = false;
	/**
	 * Reset to 0 on a mode switch, a filter change or a finished map move. The loaders increment
	 * it after a non-empty result and wrap it back to 0 when a later page comes back empty.
	 */
	private int pageIndex; // 当前页码 -- 用来获取分页内容用
	/**
	 * Static cache of the popup arrow drawable's height. OverlayMap.onTap measures it once, while
	 * it is still 0, and then reuses it to lift each popup above its marker.
	 */
	private static int mapArrowHeight = 0;

	private MapView mapView = null;
	private MapController mMapController = null;
	private FrameLayout mMapViewContainer = null;
	private MKSearch mSearch = null; // 搜索模块
	public static final String baiduMapKey = "YOUR_BAIDU_MAP_KEY";
	private PopupWindow popWindow;
	private EditText et_qunfa_msg;

	private RelativeLayout rl_budge;
	private TextView tv_budge;
	private TextView tv_registernum;

	/**
	 * Centre used for queries, in degrees. It starts from the saved location, or from a fixed
	 * fallback when both saved values are 0. Location fixes, the locate button and onMapMoveFinish
	 * move it later.
	 */
	private double Latitude = 0;
	private double Longitude = 0;
	/**
	 * Time of the last accepted ACTION_DOWN on any thumbnail. A second down within 400 ms of it is
	 * treated as a double tap.
	 */
	private long m_clickTime = 0;

	// 定位相关
	LocationClient mLocClient;
	public NotifyLister mNotifyer = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	MyLocationOverlay myLocationOverlay = null;
	LocationData locData = null;
	/**
	 * mGeoList mirrors the items of the current OverlayMap in insertion order, and res keeps their
	 * marker drawables at the same indices. Every rebuild clears both so indices restart at 0.
	 */
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	public List<Drawable> res = new ArrayList<Drawable>();
	private String myLocationString;

	/**
	 * Static, so the SDK manager outlives a single activity instance. onCreate creates it only
	 * when it is null, and onDestroy destroys it and sets it back to null.
	 */
	public static BMapManager mBMapManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android refuses window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		imageLoader = new ImageLoader();
		pageIndex = 0;
		strUserType = "3";
		strProvince = "全部地区";
		strCity = "全部地区";
		strXingzuo = "不限";
		strShengao = "不限";
		strTizhong = "不限";
		strGroupType = "0";
		strGroupSearch = "";
		strUserSearch = "";
		bzhaoren = true;
		// Both stored coordinates reading 0 is taken to mean no location has been saved yet. In
		// that case a fixed coordinate gives the first reverse geocode and the notify point a
		// centre.
		if (MeetiUtil.getLatitude(this) == 0 && MeetiUtil.getLongitude(this) == 0) {
			Latitude = 42.03249652949337;
			Longitude = 113.3129895882556;
		} else {
			Latitude = MeetiUtil.getLatitude(this);
			Longitude = MeetiUtil.getLongitude(this);
		}

		/**
		 * 使用地图sdk前需先初始化BMapManager.
		 */
		if (mBMapManager == null) {
			// Uses the application context, so the static manager does not hold on to this
			// activity.
			mBMapManager = new BMapManager(getApplication());
		}
		// A failed init only shows a toast. The rest of setup, including the MapView, still runs.
		if (!mBMapManager.init(baiduMapKey, new MyGeneralListener())) {
			Toast.makeText(MainActivity.this, "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}

		setContentView(R.layout.main);
		rl_image_head = (RelativeLayout) findViewById(R.id.rl_image_head);
		rl_btn_head = (RelativeLayout) findViewById(R.id.rl_btn_head);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);
		tv_registernum = (TextView) findViewById(R.id.tv_registernum);
		// The ",###" pattern groups digits in threes with the default locale's separator, so
		// 1234567 is shown as 1,234,567.
		DecimalFormat f = new DecimalFormat(",###");
		tv_registernum.setText(f.format(MeetiUtil.config.getUsers()));

		zhaoren = (Button) findViewById(R.id.zhaoren);
		contentView = (RelativeLayout) findViewById(R.id.layout_main_content);

		bangdan = (RelativeLayout) findViewById(R.id.bangdan);
		bangdan.setMinimumHeight(200);

		hsv_caifubang = (HorizontalScrollView) findViewById(R.id.hsv_caifubang);
		ll_renqibang = (LinearLayout) findViewById(R.id.ll_renqibang);
		ll_caifubang = (LinearLayout) findViewById(R.id.ll_caifubang);
		ll_meiyubang = (LinearLayout) findViewById(R.id.ll_meiyubang);
		ll_user_near_one = (LinearLayout) findViewById(R.id.ll_user_near_one);
		ll_user_near_two = (LinearLayout) findViewById(R.id.ll_user_near_two);
		rl_bang = (RelativeLayout) findViewById(R.id.rl_bang);
		rl_user_near = (RelativeLayout) findViewById(R.id.rl_user_near);

		btnregister = (Button) findViewById(R.id.btnregister);
		btnlogin = (Button) findViewById(R.id.btnlogin);
		btnmainmenu = (Button) findViewById(R.id.btnmainmenu);
		btnfilteruser = (Button) findViewById(R.id.btnfilter);
		rl_sendtoall = (RelativeLayout) findViewById(R.id.rl_sendtoall);
		rl_sendtoall_background = (RelativeLayout) findViewById(R.id.rl_sendtoall_background);
		btnsendall = (Button) findViewById(R.id.btnsendall);
		btnsendmsg = (Button) findViewById(R.id.btnsendmsg);

		tv_qunfa_title = (TextView) findViewById(R.id.tv_qunfa_title);

		et_qunfa_msg = (EditText) findViewById(R.id.et_qunfa_msg);

		// Touching the dimmed background closes the send-all panel and its keyboard. Returning
		// false lets the touch continue to other handlers.
		rl_sendtoall_background.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSendAllWindow();
				return false;
			}
		});

		btnrefresh = (Button) findViewById(R.id.btnrefresh);
		btnupdown = (Button) findViewById(R.id.btnupdown);
		btnlocation = (Button) findViewById(R.id.btnlocation);

		// All ten buttons share one listener, which branches on the view id.
		zhaoren.setOnClickListener(onclick);
		btnregister.setOnClickListener(onclick);
		btnlogin.setOnClickListener(onclick);
		btnmainmenu.setOnClickListener(onclick);
		btnfilteruser.setOnClickListener(onclick);
		btnsendall.setOnClickListener(onclick);
		btnsendmsg.setOnClickListener(onclick);
		btnrefresh.setOnClickListener(onclick);
		btnupdown.setOnClickListener(onclick);
		btnlocation.setOnClickListener(onclick);

		mapView = (MapView) findViewById(R.id.mapView);
		mMapController = mapView.getController();
		// Long-click and double-tap zoom are off. Zoom 12 falls in getCurrentSpan's "< 15" band,
		// so the first map.php request sends span "300".
		mapView.setLongClickable(false);
		mapView.setDoubleClickZooming(false);
		mapView.getController().setZoom(12);
		mapView.getController().enableClick(true);
		// 注册地图事件监听者
		mapView.regMapViewListener(mBMapManager, mMapListener);

		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		mNotifyer = new NotifyLister();
		// NotifyLister.onNotify has an empty body, so entering this range produces no visible
		// effect.
		mNotifyer.SetNotifyLocation(Latitude, Longitude, 3000, "bd09ll");// 4个参数代表要位置提醒的点的坐标，具体含义依次为：纬度，经度，距离范围，坐标类型
		mLocClient.registerNotify(mNotifyer);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for repeated fixes at this scan span. MyLocationListenner stops the client after
		// its first non-null fix, so repetition only matters until one arrives.
		option.setScanSpan(547);

		mLocClient.setLocOption(option);
		mLocClient.start();

		// 定位图层初始化
		myLocationOverlay = new MyLocationOverlay(mapView);
		// 设置定位数据
		locData = new LocationData();
		// locData is shared with the listener, which writes each fix into it and passes it to
		// setData again.
		myLocationOverlay.setData(locData);
		// 添加定位图层
		mapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		// 修改定位数据后刷新图层生效
		mapView.refresh();

		// Any touch on the map closes the marker popup. Returning false keeps panning and zooming
		// working.
		mapView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideMapPopWindow();
				return false;
			}
		});
		rl_register_bar = (RelativeLayout) findViewById(R.id.rl_register_bar);

		list_users = new ArrayList<MapAnnotaionBean>();
		list_groups = new ArrayList<MapGroupAnnotaionBean>();

		// 不断从本地数据库读取未读消息数
		if (thread == null) {
			thread = new NewComingBudgeThread();
		}
		// running must be true before start, or run skips its loop at once. onDestroy clears the
		// flag and interrupts the sleep to stop the thread.
		thread.running = true;
		thread.start();

		// 初始化检索模块
		mSearch = new MKSearch();
		// The search module must be initialized before reverseGeocode. Results arrive in
		// mkSearchListener.onGetAddrResult, which stores the address in myLocationString.
		mSearch.init(mBMapManager, mkSearchListener);
		// 以当前经纬度为中心
		GeoPoint ptCenter = new GeoPoint((int) (Latitude * 1e6), (int) (Longitude * 1e6));
		// 反Geo搜索
		mSearch.reverseGeocode(ptCenter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Removes every overlay, including myLocationOverlay and any markers, and empties res and
		// mGeoList so they stay aligned with the empty map. Markers come back only through
		// loadRankUsers, and the location layer through the locate button or a rebuild.
		mapView.getOverlays().clear();
		res.clear();
		mGeoList.clear();
		rl_sendtoall.setVisibility(View.GONE);
		// The location listener stops the client after each fix, so it is restarted here to get a
		// new fix on every resume.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
		// A userid above 0 means logged in. Logged-in users get the nearby rows and the button
		// header. Visitors get the register bar, the rankings and the image header.
		if (MeetiUtil.getLoginUserid(this) > 0) { // 已经登录
			rl_register_bar.setVisibility(View.GONE);
			bangdan.setVisibility(View.GONE);
			rl_bang.setVisibility(View.GONE);
			rl_user_near.setVisibility(View.VISIBLE);
			rl_btn_head.setVisibility(View.VISIBLE);
			rl_image_head.setVisibility(View.GONE);
		} else {
			rl_register_bar.setVisibility(View.VISIBLE);
			bangdan.setVisibility(View.VISIBLE);
			rl_bang.setVisibility(View.VISIBLE);
			rl_user_near.setVisibility(View.GONE);
			rl_btn_head.setVisibility(View.GONE);
			rl_image_head.setVisibility(View.VISIBLE);
		}

		// XMPP断开时，这里重连一次。
		if (XmppTool.getChatManager() == null || !XmppTool.isConnected()) {
			// Reconnects when there is no chat manager or the connection is down, and passes no
			// callback.
			MeetiUtil.connectXMPP(this, null);
		}
		// 友盟分析
		MobclickAgent.onResume(this);
	}

	/**
	 * Logged-in users load map.php users or group/mapGroups.php groups, depending on bzhaoren. The
	 * server is queried only when the cached list is null or empty or reload is true; otherwise
	 * the cached list is just redrawn. Visitors reload the rankings only under the same
	 * empty-or-reload rule.
	 */
	private void loadRankUsers(boolean reload) {
		int userid = MeetiUtil.getLoginUserid(getBaseContext());
		if (userid > 0) {
			if (bzhaoren) {
				if (list_users == null || list_users.size() == 0 || reload)
					loadLoginUsers();
				else
					addOverlayToMap(list_users);
			} else {
				if (list_groups == null || list_groups.size() == 0 || reload)
					loadLoginGroups();
				else
					addGroupOverlayToMap(list_groups);
			}
		} else {
			if (list_renqibang == null || list_renqibang.size() == 0 || reload)
				loadNotLoginUsers();
		}
	}

	/**
	 * 加载未登录用户的排行版数据
	 */
	private void loadNotLoginUsers() {
		// paramMap is never filled, so home.php is posted without parameters.
		new MyAsyncTask(this, "", "", false) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				response = HttpUtils.doPost("home.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// A null or empty response leaves the rows and lists from the previous load
				// untouched.
				if (response != null && response.length() > 0) {
					Type listType = new TypeToken<ArrayList<RankListBean>>() {
					}.getType();
					Gson gson = new Gson();
					// The TypeToken keeps the generic element type, so Gson builds
					// ArrayList<RankListBean> instead of raw maps. A missing key is handed to Gson
					// as whatever JsonUtil returns for it.
					list_renqibang = gson.fromJson(JsonUtil.getJsonStr(response, "Popular"), listType);
					list_caifubang = gson.fromJson(JsonUtil.getJsonStr(response, "Wealth"), listType);
					list_meiyubang = gson.fromJson(JsonUtil.getJsonStr(response, "NewUser"), listType);
					// The rows are emptied before rebuilding, so repeated loads replace the items
					// instead of stacking them.
					ll_renqibang.removeAllViewsInLayout();
					ll_caifubang.removeAllViewsInLayout();
					ll_meiyubang.removeAllViewsInLayout();

					// The third argument picks the header icon: 0 popularity, 1 wealth, 2 new
					// users.
					addNotLoginRankBangView(ll_renqibang, list_renqibang, 0);
					addNotLoginRankBangView(ll_caifubang, list_caifubang, 1);
					addNotLoginRankBangView(ll_meiyubang, list_meiyubang, 2);
				}
			}
		}.execute();
	}

	/**
	 * 为未登录屏幕添加排行榜数据
	 * 
	 * @param ll
	 * @param list
	 */
	private void addNotLoginRankBangView(LinearLayout ll, ArrayList<RankListBean> list, int type) {
		// Adds the ranking icon first, then one inflated item per bean, with photo, V badge and
		// value. A null list leaves only the icon.
		ImageView iv_bang = new ImageView(this);
		if (type == 0) {
			iv_bang.setImageDrawable(getResources().getDrawable(R.drawable.renqibang));
		} else if (type == 1) {
			iv_bang.setImageDrawable(getResources().getDrawable(R.drawable.caifubang));
		} else if (type == 2) {
			iv_bang.setImageDrawable(getResources().getDrawable(R.drawable.meiyubang));
		}
		
		ll.addView(iv_bang);

		for (int i = 0; list != null && i < list.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.item_user_img_view, null);
			ImageView iv_user_photo = (ImageView) view.findViewById(R.id.iv_user_photo);
			ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
			TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
			ImageView iv_v = (ImageView) view.findViewById(R.id.iv_v);
			
			iv_user_photo.setMaxWidth(iv_bang.getWidth());
			iv_user_photo.setMaxHeight(iv_bang.getHeight());
			if (list.get(i) != null && list.get(i).getPhoto() != null) {
				imageLoader.setImagSrc(iv_user_photo, progressbar, list.get(i).getPhoto(), 15);
			}
			// The iv_v badge shows only when the role equals "VUser", ignoring case.
			if (!list.get(i).getRole().equalsIgnoreCase("VUser"))
				iv_v.setVisibility(View.GONE);
			else
				iv_v.setVisibility(View.VISIBLE);
			
			// The value is floored, then rounded to a long, so 87.9 shows as "87" and -2.3 as
			// "-3".
			tv_value.setText(String.valueOf(Math.round(Math.floor(list.get(i).getValue()))));
			
			// Type 1 inserts every item at index 0, which reverses the list and pushes the icon to
			// the end: beans a, b, c appear as c, b, a, icon. The other types append in list order
			// after the icon.
			if(type == 1){
				ll.addView(view, 0);
			}else{
				ll.addView(view);
			}			
		}
	}

	/**
	 * 在百度地图上添加显示的用户信息
	 */
	private void addOverlayToMap(ArrayList<MapAnnotaionBean> userlist) {
		// Rebuilds both the map and the two thumbnail rows from userlist. Clearing overlays, res
		// and mGeoList first makes index i mean the same bean in every structure.
		mapView.getOverlays().clear();
		res.clear();
		mGeoList.clear();
		ll_user_near_one.removeAllViewsInLayout();
		ll_user_near_two.removeAllViewsInLayout();
		// 替换为自己的overlay
		Drawable marker = getResources().getDrawable(R.drawable.pinmale);
		final OverlayMap ov = new OverlayMap(marker, getBaseContext());
		// A null or empty list still rebuilds the map, leaving only the location layer and an
		// empty overlay.
		for (int i = 0; userlist != null && i < userlist.size(); i++) {
			View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_user_img_view, null);
			ImageView iv_user_photo = (ImageView) view.findViewById(R.id.iv_user_photo);
			ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
			RelativeLayout rl_value = (RelativeLayout) view.findViewById(R.id.rl_value);
			ImageView iv_v = (ImageView) view.findViewById(R.id.iv_v);
			rl_value.setBackgroundDrawable(null);
			imageLoader.setImagSrc(iv_user_photo, progressbar, userlist.get(i).getPhoto(), 15);
			if (!userlist.get(i).getRole().equalsIgnoreCase("VUser"))
				iv_v.setVisibility(View.GONE);
			else
				iv_v.setVisibility(View.VISIBLE);

			// Even indices go to the first row and odd ones to the second, so beans 0, 2, 4 sit on
			// top and 1, 3, 5 below.
			if (i % 2 == 0) {
				ll_user_near_one.addView(view);
			} else {
				ll_user_near_two.addView(view);
			}

			// A VUser always gets the VUser pin, whatever the gender. Otherwise "Female" gets the
			// female pin and every other value gets the male pin.
			if (userlist.get(i).getRole().equalsIgnoreCase("VUser")) {
				res.add(getResources().getDrawable(R.drawable.pinvuser));
			} else {
				if (userlist.get(i).getGender().equalsIgnoreCase("Female")) {
					res.add(getResources().getDrawable(R.drawable.pinfemale));
				} else {
					res.add(getResources().getDrawable(R.drawable.pinmale));
				}
			}
			// 从自己写的JOSN中获取LAT / Long
			OverlayItem item = new OverlayItem(new GeoPoint((int) (userlist.get(i).getLatitude() * 1e6), (int) (userlist
					.get(i).getLongitude() * 1e6)), userlist.get(i).getNickname(), "item" + i);

			// res.get(i) exists because exactly one drawable is added per iteration after the
			// clear above.
			item.setMarker(res.get(i));
			ov.addItem(item);
			// 暂时存储在内存
			mGeoList.add(item);

			// The loop variable changes on every pass and cannot be captured by the anonymous
			// listener, so the index travels in the view tag instead.
			iv_user_photo.setTag(i);
			iv_user_photo.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// 自己写判断双击事件
						if (System.currentTimeMillis() - m_clickTime > 400) {
							m_clickTime = System.currentTimeMillis();
							ov.onTap((Integer) v.getTag());
						} else {
							// 这就是双击事件
							hideMapPopWindow();
							Integer i = (Integer) v.getTag();
							// Looks up list_users rather than the userlist argument. Every caller
							// in this class passes list_users, so the indices match.
							MapAnnotaionBean bean = list_users.get(i);
							Intent intent = new Intent();
							intent.putExtra("userid", bean.getUserId());
							intent.putExtra("role", bean.getRole());
							intent.setClass(MainActivity.this, MyUserHomePageActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
					// Returning false leaves the touch free for the rest of the view's handling.
					return false;
				}
			});
		}

		// 添加定位图层
		mapView.getOverlays().add(myLocationOverlay);
		mapView.getOverlays().add(ov);
		mapView.refresh();
	}

	/**
	 * 在百度地图上添加显示的圈子信息
	 */
	private void addGroupOverlayToMap(ArrayList<MapGroupAnnotaionBean> grouplist) {
		// Same rebuild as addOverlayToMap, but from group beans. Pins depend only on gender, and
		// the tap, double-tap and popup use list_groups and open GroupInfoActivity.
		mapView.getOverlays().clear();
		res.clear();
		mGeoList.clear();
		ll_user_near_one.removeAllViewsInLayout();
		ll_user_near_two.removeAllViewsInLayout();
		// 替换为自己的overlay
		Drawable marker = getResources().getDrawable(R.drawable.pinmale);
		final OverlayMap ov = new OverlayMap(marker, getBaseContext());
		for (int i = 0; grouplist != null && i < grouplist.size(); i++) {
			View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_user_img_view, null);
			ImageView iv_user_photo = (ImageView) view.findViewById(R.id.iv_user_photo);
			ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
			RelativeLayout rl_value = (RelativeLayout) view.findViewById(R.id.rl_value);
			ImageView iv_v = (ImageView) view.findViewById(R.id.iv_v);
			rl_value.setBackgroundDrawable(null);
			imageLoader.setImagSrc(iv_user_photo, progressbar, grouplist.get(i).getGroup_image(), 15);
			// Groups never show the V badge.
			iv_v.setVisibility(View.GONE);

			if (i % 2 == 0) {
				ll_user_near_one.addView(view);
			} else {
				ll_user_near_two.addView(view);
			}

			if (grouplist.get(i).getGender().equalsIgnoreCase("Female")) {
				res.add(getResources().getDrawable(R.drawable.pinfemale));
			} else {
				res.add(getResources().getDrawable(R.drawable.pinmale));
			}
			// 从自己写的JOSN中获取LAT / Long
			OverlayItem item = new OverlayItem(new GeoPoint((int) (Double.parseDouble(grouplist.get(i).getLatitude()) * 1e6),
					(int) (Double.parseDouble(grouplist.get(i).getLongitude()) * 1e6)), grouplist.get(i).getName(), "item" + i);

			item.setMarker(res.get(i));
			ov.addItem(item);
			// 暂时存储在内存
			mGeoList.add(item);

			iv_user_photo.setTag(i);
			iv_user_photo.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// 自己写判断双击事件
						if (System.currentTimeMillis() - m_clickTime > 400) {
							m_clickTime = System.currentTimeMillis();
							ov.onTap((Integer) v.getTag());
						} else {
							// 这就是双击事件
							hideMapPopWindow();
							Integer i = (Integer) v.getTag();
							MapGroupAnnotaionBean bean = list_groups.get(i);
							Intent intent = new Intent();
							intent.putExtra("groupId", bean.getGroup_id());
							intent.putExtra("groupName", bean.getName());
							// Opens the group screen at its first index; the private flag and
							// member type come from the bean.
							intent.putExtra("index", 0);
							intent.putExtra("isprivate", bean.getIsprivate());
							intent.putExtra("member_type", bean.getMember_type());
							intent.setClass(MainActivity.this, GroupInfoActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
					return false;
				}
			});
		}

		// 添加定位图层
		mapView.getOverlays().add(myLocationOverlay);
		mapView.getOverlays().add(ov);
		mapView.refresh();
	}

	/**
	 * Maps the current zoom level to the span string sent to map.php. Zoom 11 gives "572", 13
	 * gives "300", 16 gives "190", 17 below the maximum gives "40", and any zoom at or above the
	 * maximum falls through to "572".
	 */
	private String getCurrentSpan() {
		int maxZoom = mapView.getMaxZoomLevel();
		int span = mapView.getZoomLevel();
		if (span < 12)
			return "572"; // 显示全国
		if (span < 15)
			return "300"; // 显示周边几个城市
		if (span >= 15 && span < 17)
			return "190";
		if (span >= 17 && span < maxZoom)
			return "40";
		return "572";
	}

	private void loadLoginUsers() {
		new MyAsyncTask(this, "", "数据加载中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String responseStr = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// The parameters are filled in onPreExecute, before doInBackground posts them.
				// Filters, centre, span and page are therefore those current when the task starts.
				paramMap.put("using", MeetiUtil.getLoginUserid(getBaseContext()) + "");
				paramMap.put("long", Double.toString(Longitude));
				paramMap.put("la", Double.toString(Latitude));
				paramMap.put("mode", strUserType);
				paramMap.put("city", strCity);
				paramMap.put("xingzuo", strXingzuo);
				paramMap.put("shengao", strShengao);
				paramMap.put("tizhong", strTizhong);
				paramMap.put("span", getCurrentSpan() + "");
				paramMap.put("userSearch", strUserSearch);
				// The page is sent in base 10, so pageIndex 3 is posted as "3".
				paramMap.put("page", Integer.toString(pageIndex, 10));
			}

			@Override
			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				responseStr = HttpUtils.doPost("map.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// A null or empty response keeps the previous list and rows. The paging block
				// below still runs on whatever list_users holds.
				if (responseStr != null && responseStr.length() > 0) {
					list_users.clear();
					ll_user_near_one.removeAllViewsInLayout();
					ll_user_near_two.removeAllViewsInLayout();
					try {
						JSONObject jsonObj = new JSONObject(responseStr);
						HashMap<Integer, Integer> qinmiduHash = new HashMap<Integer, Integer>();
						// 处理亲密度
						if (jsonObj.getString("QinMiDu") != null && jsonObj.getString("QinMiDu").trim().length() > 0) {
							JSONArray jsonEvents = jsonObj.getJSONArray("QinMiDu");
							for (int i = 0; i < jsonEvents.length(); i++) {
								JSONObject event = jsonEvents.getJSONObject(i);
								// Maps UserId to its intimacy value. Users missing from this array
								// get 0 further down.
								qinmiduHash.put(event.getInt("UserId"), event.getInt("QinMiDu"));
							}
						}
						// 用户:UserId,Nickname,Photo,Gender,Role,Longitude,
						// Latitude,Signature,LastLoginTime,Birthdate,XingZuo
						if (jsonObj.getString("Users") != null && jsonObj.getString("Users").trim().length() > 0) {
							JSONArray jsonEvents = jsonObj.getJSONArray("Users");
							for (int i = 0; i < jsonEvents.length(); i++) {
								JSONObject event = jsonEvents.getJSONObject(i);
								MapAnnotaionBean bean = new MapAnnotaionBean();
								bean.setUserId(event.getInt("UserId"));
								bean.setNickname(event.getString("Nickname"));
								bean.setPhoto(event.getString("Photo"));
								bean.setGender(event.getString("Gender"));
								bean.setRole(event.getString("Role"));
								bean.setLongitude(event.getDouble("Longitude"));
								bean.setLatitude(event.getDouble("Latitude"));
								bean.setSignature(event.getString("Signature"));
								bean.setLastLoginTime(event.getString("LastLoginTime"));
								bean.setBirthdate(event.getString("Birthdate"));
								bean.setXingZuo(event.getString("XingZuo"));
								if (qinmiduHash != null && qinmiduHash.get(event.getInt("UserId")) != null) {
									bean.setQinMiDu(qinmiduHash.get(event.getInt("UserId")));
								} else {
									bean.setQinMiDu(0);
								}
								if (list_users == null)
									list_users = new ArrayList<MapAnnotaionBean>();
								list_users.add(bean);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after the try, so the markers are redrawn even when parsing stopped
					// early with an exception.
					addOverlayToMap(list_users);
				}

				// 如果数据个数=0，说明到尾页，设pageIndex = 0 并重新加载
				if (list_users != null && list_users.size() > 0) {
					pageIndex++;
				} else {
					if (pageIndex > 0) {
						pageIndex = 0;
						loadLoginUsers();
					} else {
						Toast.makeText(getBaseContext(), "这附近还没有用户注册", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}

	/**
	 * Loads nearby groups for the logged-in user with the group filters. pageIndex is not sent
	 * with this request; it is only counted and reset in onPostExecute.
	 */
	private void loadLoginGroups() {
		new MyAsyncTask(this, "", "数据加载中...") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String responseStr = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				paramMap.put("user_id", MeetiUtil.getLoginUserid(getBaseContext()) + "");
				paramMap.put("longitude", Double.toString(Longitude));
				paramMap.put("lagitude", Double.toString(Latitude));
				paramMap.put("province", strProvince);
				paramMap.put("city", strCity);
				paramMap.put("text", strGroupSearch);
				paramMap.put("group_type", strGroupType);
			}

			@Override
			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				responseStr = HttpUtils.doPost("group/mapGroups.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// As with users, a null or empty response keeps the previous groups and rows.
				if (responseStr != null && responseStr.length() > 0) {
					list_groups.clear();
					ll_user_near_one.removeAllViewsInLayout();
					ll_user_near_two.removeAllViewsInLayout();
					try {
						JSONObject jsonObj = new JSONObject(responseStr);
						HashMap<Integer, Integer> qinmiduHash = new HashMap<Integer, Integer>();
						if (jsonObj.getString("groups") != null && jsonObj.getString("groups").trim().length() > 0) {
							JSONArray jsonEvents = jsonObj.getJSONArray("groups");
							for (int i = 0; i < jsonEvents.length(); i++) {
								JSONObject event = jsonEvents.getJSONObject(i);
								MapGroupAnnotaionBean bean = new MapGroupAnnotaionBean();
								bean.setGroup_id(event.getString("group_id"));
								bean.setName(event.getString("name"));
								bean.setType(event.getString("type"));
								bean.setOwner(event.getString("owner"));
								bean.setGender(event.getString("gender"));
								bean.setCreated_time(event.getString("created_time"));
								bean.setGroup_image(event.getString("group_image"));
								bean.setMember_type(event.getString("member_type"));
								bean.setProvince(event.getString("province"));
								bean.setCity(event.getString("city"));
								bean.setLongitude(event.getString("longitude"));
								bean.setLatitude(event.getString("latitude"));
								bean.setZan(event.getString("zan"));
								// The JSON "private" field is stored through setIsprivate and
								// later passed to GroupInfoActivity as "isprivate".
								bean.setIsprivate(event.getString("private"));
								bean.setStatus(event.getString("status"));

								if (list_groups == null)
									list_groups = new ArrayList<MapGroupAnnotaionBean>();
								list_groups.add(bean);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Called after the try, so groups parsed before a JSONException are still
					// drawn.
					addGroupOverlayToMap(list_groups);
				}

				// 如果数据个数=0，说明到尾页，设pageIndex = 0 并重新加载
				if (list_groups != null && list_groups.size() > 0) {
					pageIndex++;
				} else {
					if (pageIndex > 0) {
						pageIndex = 0;
						loadLoginGroups();
					} else {
						Toast.makeText(getBaseContext(), "这附近还没有圈子注册", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}

	// 监听
	private OnClickListener onclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every click first closes the marker popup and the keyboard, whichever button was
			// pressed.
			hideMapPopWindow();
			// 关闭键盘 : InputMethodManager 是该服务提供者的工具
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_qunfa_msg.getWindowToken(), 0);

			switch (v.getId()) {
			case R.id.btnlogin:
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
				// The ranking panel is hidden as the login screen opens.
				bangdan.setVisibility(View.GONE);

				System.gc();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.btnregister:
				intent = new Intent(MainActivity.this, NewRegister1.class);
				startActivity(intent);

				System.gc();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.zhaoren:
				// Switching mode first redraws with the current list emptied, which wipes the
				// markers and thumbnails; then the flag flips. The new mode's data appears only
				// after refresh or a filter change. Send-all is offered only in user mode.
				if (bzhaoren) {
					list_users.clear();
					addOverlayToMap(list_users);
					bzhaoren = false;
					zhaoren.setBackgroundDrawable(getResources().getDrawable(R.drawable.zhaoquan));
					// 当找圈的时候，群发按钮消失
					btnsendall.setVisibility(View.GONE);
					hideSendAllWindow();
				} else {
					list_groups.clear();
					addGroupOverlayToMap(list_groups);
					bzhaoren = true;
					zhaoren.setBackgroundDrawable(getResources().getDrawable(R.drawable.zhaoren));
					// 当找人的时候，群发按钮显示
					btnsendall.setVisibility(View.VISIBLE);
				}
				pageIndex = 0;
				break;
			case R.id.btnsendall:
				if (checkIfLogin()) {
					if (rl_sendtoall.getVisibility() == View.VISIBLE) {
						hideSendAllWindow();
					} else {
						// The rule value is truncated to an int for the title, so 5.0 shows as
						// "每次群发需要5美豆".
						tv_qunfa_title.setText("每次群发需要" + (int)MeetiUtil.findRuleValue("B0011") + "美豆");
						rl_sendtoall.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.btnsendmsg:
				if (checkIfLogin()) {
					checkAndSendQunfaMsg();
				}
				break;
			case R.id.btnfilter:
				if (checkIfLogin()) {
					intent = new Intent();
					// The mode is sent as the string "1" for users or "0" for groups, alongside
					// every current filter value.
					if (bzhaoren) {
						intent.putExtra("bzhaoren", "1");
					} else {
						intent.putExtra("bzhaoren", "0");
					}
					intent.putExtra("usertype", strUserType);
					intent.putExtra("province", strProvince);
					intent.putExtra("city", strCity);
					intent.putExtra("xingzuo", strXingzuo);
					intent.putExtra("shengao", strShengao);
					intent.putExtra("tizhong", strTizhong);
					intent.putExtra("grouptype", strGroupType);
					intent.putExtra("groupsearch", strGroupSearch);
					intent.putExtra("usersearch", strUserSearch);
					System.out.println("============" + strGroupSearch);
					intent.setClass(MainActivity.this, FilterUserActivity.class);

					// Request code 9 is the one onActivityResult checks before reading the filter
					// results.
					startActivityForResult(intent, 9);

					System.gc();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.btnrefresh:
				// Shows the ranking panel and forces a reload for the current login state and
				// mode.
				bangdan.setVisibility(View.VISIBLE);
				loadRankUsers(true);
				break;
			case R.id.btnupdown:
				Resources resources = getBaseContext().getResources();
				// Flips the panel and the arrow icon together, so flagDown always matches what is
				// on screen.
				if (flagDown) {
					flagDown = false;
					btnupdown.setBackgroundDrawable(resources.getDrawable(R.drawable.mapup));
					bangdan.setVisibility(View.GONE);
				} else {
					flagDown = true;
					btnupdown.setBackgroundDrawable(resources.getDrawable(R.drawable.mapdown));
					bangdan.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btnlocation:
				// Closes the rankings, restarts location and re-adds the location layer, then
				// animates to the last fix in locData. The message from mHandler.obtainMessage(1)
				// goes to animateTo; when mHandler handles what 1, it stops the client and saves
				// the location.
				flagDown = false;
				btnupdown.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.mapup));
				bangdan.setVisibility(View.GONE);

				if (!mLocClient.isStarted()) {
					mLocClient.start();
				}
				mapView.getOverlays().add(myLocationOverlay);
				mapView.refresh();
				mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)),
						mHandler.obtainMessage(1));
				// The query centre follows the stored fix right away, while the map is still
				// animating toward it.
				Latitude = locData.latitude;
				Longitude = locData.longitude;
				break;
			case R.id.btnmainmenu:
				if (checkIfLogin()) {
					intent = new Intent(MainActivity.this, MainMenuActivity.class);
					startActivity(intent);

					System.gc();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
				break;
			}
		}

	};

	/**
	 * Created when the activity is constructed, so onCreate normally finds it already set.
	 * onDestroy stops it and sets it to null.
	 */
	private NewComingBudgeThread thread = new NewComingBudgeThread();

	/**
	 * Returns true for any userid above 0. Otherwise it shows a dialog whose close button does
	 * nothing and returns false, so callers just skip their action.
	 */
	private boolean checkIfLogin() {
		if (MeetiUtil.getLoginUserid(this) > 0) {
			return true;
		}
		new AlertDialog.Builder(this).setMessage("请先登录！")
				.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
		return false;
	}

	@Override
	protected void onPause() {
		// The map view is paused before super.onPause, in the reverse order of onResume.
		mapView.onPause();
		super.onPause();
		// 友盟分析
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Stops location and unregisters the listener before tearing down the map view and then
		// the shared manager. Clearing running and interrupting the sleep ends the badge thread;
		// the interrupt surfaces as an exception caught in run.
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
		mapView.destroy();
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		thread.running = false;
		thread.interrupt();
		thread = null;
		imageLoader.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation. Confirming runs MeetiUtil.exit, stops NotifyService and
		// finishes. Returning true consumes the key whether or not the user confirms.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setMessage("确定退出?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					MeetiUtil.exit(getBaseContext());
					Intent intent = new Intent();
					intent.setClass(getBaseContext(), NotifyService.class);
					stopService(intent);
					finish();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each returned extra is compared with the current value, ignoring case. Any difference
		// sets changed, resets pageIndex and forces a reload. In group mode only grouptype and
		// groupsearch are read back.
		if (requestCode == 9 && resultCode == RESULT_OK) {
			boolean changed = false; // 过滤条件有改变
			// 1. 重新调整筛选条件
			if (bzhaoren) {
				if (!strUserType.equalsIgnoreCase(data.getStringExtra("usertype"))) {
					strUserType = data.getStringExtra("usertype");
					changed = true;
				}
				if (!strUserSearch.equalsIgnoreCase(data.getStringExtra("usersearch"))) {
					strUserSearch = data.getStringExtra("usersearch");
					changed = true;
				}
				if (!strProvince.equalsIgnoreCase(data.getStringExtra("province"))) {
					strProvince = data.getStringExtra("province");
					changed = true;
				}
				if (!strCity.equalsIgnoreCase(data.getStringExtra("city"))) {
					strCity = data.getStringExtra("city");
					changed = true;
				}
				if (!strXingzuo.equalsIgnoreCase(data.getStringExtra("xingzuo"))) {
					strXingzuo = data.getStringExtra("xingzuo");
					changed = true;
				}
				if (!strShengao.equalsIgnoreCase(data.getStringExtra("shengao"))) {
					strShengao = data.getStringExtra("shengao");
					changed = true;
				}
				if (!strTizhong.equalsIgnoreCase(data.getStringExtra("tizhong"))) {
					strTizhong = data.getStringExtra("tizhong");
					changed = true;
				}
				if (changed) {
					pageIndex = 0;
					loadRankUsers(true);
				}
			} else {
				if (!strGroupType.equalsIgnoreCase(data.getStringExtra("grouptype"))) {
					strGroupType = data.getStringExtra("grouptype");
					changed = true;
				}
				if (!strGroupSearch.equalsIgnoreCase(data.getStringExtra("groupsearch"))) {
					strGroupSearch = data.getStringExtra("groupsearch");
					changed = true;
				}
				if (changed) {
					pageIndex = 0;
					loadRankUsers(true);
				}
			}
		}
	}

	/**
	 * 百度地图sdk初始化用。
	 */
	static class MyGeneralListener implements MKGeneralListener {
		/**
		 * Both SDK callbacks are empty, so network and permission states are ignored; only an init
		 * failure is reported, through the toast in onCreate.
		 */
		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}

	/**
	 * 关闭地图上的弹出窗口
	 */
	private void hideMapPopWindow() {
		// Does nothing when no popup exists yet or it is already hidden.
		if (popWindow != null && popWindow.isShowing())
			popWindow.dismiss();
	}

	/**
	 * 将群发消息窗口关闭
	 */
	private void hideSendAllWindow() {
		// Hides the panel and the keyboard, which is attached to the message field's window token.
		rl_sendtoall.setVisibility(View.GONE);
		// 关闭键盘 : InputMethodManager 是该服务提供者的工具
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_qunfa_msg.getWindowToken(), 0);
	}

	/**
	 * 检查群发用的消息是否为空 如果不为空转为群发
	 */
	private void checkAndSendQunfaMsg() {
		// Any non-empty text, even spaces only, asks for confirmation, and only the confirm button
		// calls handleQunfa. Empty text shows an error dialog instead.
		if (et_qunfa_msg.getText().toString().length() > 0) {
			new AlertDialog.Builder(this).setMessage("你确定群发吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					handleQunfa();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
		} else {
			new AlertDialog.Builder(this).setMessage("请填写需要群发的消息").setTitle("错误").setPositiveButton("关闭", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
		}
	}

	/**
	 * 将消息提交给后台处理
	 */
	private void handleQunfa() {
		new MyAsyncTask(MainActivity.this, "", "数据加载中") {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String responseStr = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Sends the user id, the key that MeetiUtil.calcAuthKey derives from that id, and
				// the message text.
				paramMap.put("using", MeetiUtil.getLoginUserid(getBaseContext()) + "");
				paramMap.put("s", MeetiUtil.calcAuthKey(MeetiUtil.getLoginUserid(getBaseContext()) + ""));
				paramMap.put("msg", et_qunfa_msg.getText().toString());
			}

			@Override
			protected Void doInBackground(Void... params) {
				super.doInBackground(params);
				responseStr = HttpUtils.doPost("chat/qunfa.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (responseStr != null && responseStr.length() > 0) {
					System.out.println(responseStr);
					// A reply starting with "1," counts as success. Anything else is shown with
					// every "0," removed, not just the leading one: "0,10,20" is shown as "120".
					if (responseStr.startsWith("1,")) {
						Toast.makeText(getBaseContext(), "群发消息成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getBaseContext(), responseStr.replace("0,", ""), Toast.LENGTH_SHORT).show();
					}
				}

				// 清空内容
				et_qunfa_msg.setText("");
				btnsendall.performClick();
			}
		}.execute();
	}

	/**
	 * Registered in onCreate with a 3000 range around the starting centre; its callback does
	 * nothing.
	 */
	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
		}
	}

	/**
	 * Each non-null fix fills locData, stops the client so only one fix arrives per start, moves
	 * the query centre, starts a reverse geocode and saves the coordinates. The address saved is
	 * the myLocationString from an earlier geocode, because the new result arrives later in
	 * onGetAddrResult.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				// 定位数据录入
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.direction = 2.0f;
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				// Stopping here is why onResume and btnlocation restart the client before they
				// need a new fix.
				mLocClient.stop();
				myLocationOverlay.setData(locData);
				Latitude = locData.latitude;
				Longitude = locData.longitude;

				// 反Geo搜索
				GeoPoint pc = new GeoPoint((int) (Latitude * 1E6), (int) ((Longitude * 1e6)));
				mSearch.reverseGeocode(pc);
				
				MeetiUtil.saveMyLocation(getBaseContext(), locData.longitude, locData.latitude);
				MeetiUtil.saveMyLocationString(getBaseContext(), myLocationString);
				
				// 排行榜为空时加载未登录用户的排行榜
				if (list_renqibang == null || list_renqibang.size() == 0)
					loadNotLoginUsers();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Created on the main thread, so its messages run there. What 1 comes from the locate
	 * animation and what 2 from the badge thread, which cannot touch views itself.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mLocClient.stop();
				MeetiUtil.saveMyLocation(getBaseContext(), locData.longitude, locData.latitude);
			}else if(msg.what == 2){
				// 所有消息未读数量不为0时显示未读消息角标
				if (MeetiUtil.config.getMsgTotal() > 0) {
					tv_budge.setText(MeetiUtil.config.getMsgTotal() + "");
					rl_budge.setVisibility(View.VISIBLE);
				} else {
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * Only the reverse-geocode callback is used. A non-zero error or a null result leaves the
	 * previous address in myLocationString.
	 */
	private MKSearchListener mkSearchListener = new MKSearchListener() {
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}
		
		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo addrInfo, int error) {
			if (error != 0 || addrInfo == null) {
				return;
			}
			myLocationString = addrInfo.strAddr;
		}
	};

	/**
	 * 地图移动后重新反GEO搜索
	 */
	private MKMapViewListener mMapListener = new MKMapViewListener() {
		@Override
		public void onMapMoveFinish() {
			/**
			 * 在此处理地图移动完成回调 缩放，平移等操作完成后，此回调被触发
			 */
			GeoPoint p = mapView.getMapCenter();
			// Microdegrees go back to degrees: 31230400 / 1E6 is 31.2304. pageIndex resets so the
			// next load starts at the first page; this listener does not start a load.
			Latitude = p.getLatitudeE6() / 1E6;
			Longitude = p.getLongitudeE6() / 1E6;
			pageIndex = 0;
			// Re-centres on the same point, then asks for the address of the new centre.
			mapView.getController().setCenter(p);
			// 反Geo搜索
			mSearch.reverseGeocode(p);
		}

		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {
		}

		@Override
		public void onGetCurrentMap(Bitmap b) {
		}

		@Override
		public void onMapAnimationFinish() {
			/**
			 * 地图完成带动画操作（如: animationTo()）后，此回调被触发
			 */

		}
	};

	/**
	 * Polls for unread counts while running is true. Each pass opens a fresh SqliteHelper, reads
	 * the Chat, Gift and Group counts for the logged-in user into MeetiUtil.config, releases the
	 * database and posts message 2, then sleeps 5000 ms.
	 */
	class NewComingBudgeThread extends Thread {
		/**
		 * Volatile, so the false written by onDestroy on the UI thread is seen by this thread's
		 * loop.
		 */
		public volatile boolean running = true;

		@Override
		public void run() {
			if (running) {
				try {
					while (running) {
						// SQLITE中拿出最新的未读消息数
						SqliteHelper sqlHelper = new SqliteHelper(getBaseContext());
						SQLiteDatabase database = sqlHelper.getDatabase();
						MeetiUtil.config.setMsgChat(sqlHelper.getBudgeCounts(database, MeetiUtil.getLoginUserid(getBaseContext()),
								"Chat", 1));
						MeetiUtil.config.setMsgGift(sqlHelper.getBudgeCounts(database, MeetiUtil.getLoginUserid(getBaseContext()),
								"Gift", 1));
						MeetiUtil.config.setMsgGroup(sqlHelper.getBudgeCounts(database, MeetiUtil.getLoginUserid(getBaseContext()),
								"Group", 1));
						sqlHelper.releaseDb(database);
						
						mHandler.sendEmptyMessage(2);
						Thread.sleep(5000);
					}
				} catch (Exception e) {
					// Any exception, including the interrupt from onDestroy during the sleep, ends
					// the loop for good.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Popup的窗口事件
	 */
	class OverlayMap extends ItemizedOverlay<OverlayItem> {

		/**
		 * The overlay's own item list, which createItem and size read. Every change is followed by
		 * populate so the SDK reads the items again.
		 */
		private List<OverlayItem> mGeoList1 = new ArrayList<OverlayItem>();
		private Context mContext = null;
		/**
		 * Built with a click toast, but the bubble users see is the PopupWindow from onTap(int);
		 * this overlay is only hidden in onTap(GeoPoint, MapView).
		 */
		private PopupOverlay pop = null; // 弹出泡泡图层，点击图标使用

		public OverlayMap(Drawable marker, Context context) {
			super(marker);
			this.mContext = context;

			// 初始化泡泡
			pop = new PopupOverlay(mapView, new PopupClickListener() {
				@Override
				public void onClickedPopup(int index) {
					Toast.makeText(mContext, "popup item :" + mGeoList1.get(index).getTitle() + " is clicked.",
							Toast.LENGTH_SHORT).show();
				}
			});

			// Populates with an empty list, so the overlay is valid before any addItem.
			populate();
		}

		/**
		 * 点击图标的时候自动触发
		 */
		@Override
		protected boolean onTap(int index) {
			// Builds a fresh popup for the tapped item, with title, photo and a click action for
			// the current mode. It then centres the map on the item and places the popup above the
			// marker.
			super.onTap(index);
			hideMapPopWindow();

			View popview = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.map_popup_view, null);
			popWindow = new PopupWindow(popview, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			TextView tv_name = (TextView) popview.findViewById(R.id.tv_name);
			tv_name.setText(mGeoList1.get(index).getTitle());
			ImageView iv_photo = (ImageView) popview.findViewById(R.id.iv_photo);
			// The view is rendered once only to learn its width for horizontal centring; the
			// bitmap is recycled at the end of this method.
			Bitmap popbitmap = BitmapUtil.convertViewToBitmap(popview);
			// 把对应的用户或圈子存为TAG，点击时跳页
			if (bzhaoren) {
				popview.setTag(list_users.get(index));
				imageLoader.setImagSrc(iv_photo, null, list_users.get(index).getPhoto(), 15);
			} else {
				popview.setTag(list_groups.get(index));
				imageLoader.setImagSrc(iv_photo, null, list_groups.get(index).getGroup_image(), 15);
			}
			popWindow.setOutsideTouchable(true);
			popWindow.update();
			popWindow.setTouchable(true);
			// 不让popupwindow拥有焦点，只显示内容
			popWindow.setFocusable(false);

			// Centres only when index is inside mGeoList, which the rebuild methods keep the same
			// length as mGeoList1.
			if (mGeoList != null && index < mGeoList.size()) {
				mapView.getController().setCenter(mGeoList.get(index).getPoint());
			}
			// 点击某一个弹出菜单后：
			popview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bzhaoren) {
						MapAnnotaionBean bean = (MapAnnotaionBean) v.getTag();
						Intent intent = new Intent();
						intent.putExtra("userid", bean.getUserId());
						intent.putExtra("role", bean.getRole());
						intent.setClass(MainActivity.this, MyUserHomePageActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						MapGroupAnnotaionBean bean = (MapGroupAnnotaionBean) v.getTag();
						Intent intent = new Intent();
						intent.putExtra("groupId", bean.getGroup_id());
						intent.putExtra("groupName", bean.getName());
						intent.putExtra("index", 0);
						intent.putExtra("isprivate", bean.getIsprivate());
						intent.putExtra("member_type", bean.getMember_type());
						intent.setClass(MainActivity.this, GroupInfoActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					hideMapPopWindow();
				}
			});

			// The window was just created, so it is not showing yet. The marker's map point is
			// projected to screen pixels. A marker at (400, 600) with a 200-wide popup and a
			// 20-high arrow puts the popup at (300, 580).
			if (!popWindow.isShowing()) {
				Point point = new Point(0, 0);
				point = mapView.getProjection().toPixels(mGeoList1.get(index).getPoint(), point);

				// The arrow drawable is rendered to a bitmap only the first time, to read its
				// height, and then recycled.
				if (mapArrowHeight == 0) {
					ImageView iv = new ImageView(getBaseContext());
					iv.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.map_pop_arrow));
					Bitmap arrow = BitmapUtil.convertViewToBitmap(iv);
					mapArrowHeight = arrow.getHeight();
					arrow.recycle();
				}
				// 在图标上方显示弹出窗口
				popWindow.showAtLocation(popview, Gravity.NO_GRAVITY, point.x - popbitmap.getWidth() / 2, point.y - mapArrowHeight);
			}
			popbitmap.recycle();
			// Returning false reports the tap as not consumed to the overlay framework.
			return false;
		}

		/**
		 * A tap anywhere on the map hides both the SDK bubble and the PopupWindow.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// 在此处理MapView的点击事件
			super.onTap(pt, mapView);
			if (pop != null) {
				pop.hidePop();
			}
			// 泡泡的消息
			if (popWindow != null) {
				popWindow.dismiss();
			}
			return false;
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList1.get(i);
		}

		@Override
		public int size() {
			return mGeoList1.size();
		}

		public void addItem(OverlayItem item) {
			mGeoList1.add(item);
			populate();
		}

		/**
		 * Removing an item shifts every later index down by one, so overlay indices then no longer
		 * match list_users, list_groups or mGeoList.
		 */
		public void removeItem(int index) {
			mGeoList1.remove(index);
			populate();
		}
	}
}
