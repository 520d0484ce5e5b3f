package com.pellebex.meeti.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.BitmapUtil;
import com.pellebex.meeti.util.MeetiUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MyMapLocationActivity extends BaseActivity {

	private String Nickname, Gender, Role, viewTitle, mappopTitle;
	private double Longitude, Latitude;
	LocationClient mLocClient;
	private MapView mapView = null;
	private MapController mMapController = null;
	public MKMapViewListener mMapListener = null;
	FrameLayout mMapViewContainer = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	public NotifyLister mNotifyer = null;
	MyLocationOverlay myLocationOverlay = null;
	LocationData locData = null;
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private Button btnback;
	private TextView tv_title,tv_budge;
	private RelativeLayout rl_budge;
	public List<Drawable> res = new ArrayList<Drawable>();
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				mLocClient.stop();
				MeetiUtil.saveMyLocation(getBaseContext(), locData.longitude,
						locData.latitude);
			}else if(msg.what==2){
				if ((MeetiUtil.config.getMsgTotal() > 0)) {
					tv_budge.setText("" + MeetiUtil.config.getMsgTotal());
					rl_budge.setVisibility(View.VISIBLE);
				} else {
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			this.Nickname = intent.getStringExtra("Nickname");
			this.Gender = intent.getStringExtra("Gender");
			this.Role = intent.getStringExtra("Role");
			this.Longitude = intent.getDoubleExtra("Longitude", 113.3129895882556);
			this.Latitude = intent.getDoubleExtra("Latitude", 42.03249652949337);
			this.viewTitle = intent.getStringExtra("ViewTitle");
			this.mappopTitle = intent.getStringExtra("MapPopTitle");
		} else {
			this.Nickname = "我";
			this.Gender = "Male";
			this.Role = "User";
			this.Longitude = 113.31298958825560;
			this.Latitude = 42.03249652949337;
			this.viewTitle = "TA的位置";
			this.mappopTitle = "TA的位置";
		}
		this.getUIAsyncTask().execute();
	}

	@Override
	public void viewWillAppear() {
		setContentView(R.layout.my_map_location_view);

		this.mapView = (MapView) findViewById(R.id.mapView);
		mMapController = mapView.getController();
		mapView.setLongClickable(true);
		mapView.getController().setZoom(17);
		mapView.getController().enableClick(true);
		mapView.getController().setCenter(
				new GeoPoint((int) (this.Latitude * 1e6),
						(int) (this.Longitude * 1e6)));

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// 定位sdk ，同时监听要用到的一些服务


		mNotifyer = new NotifyLister();
		mNotifyer.SetNotifyLocation(MeetiUtil.getLatitude(this),
				MeetiUtil.getLongitude(this), 3000.0f, "bd09ll");// 设置位置提醒
		mLocClient.registerNotify(mNotifyer);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 定位图标
		myLocationOverlay = new MyLocationOverlay(mapView);
		locData = new LocationData();
		myLocationOverlay.setData(locData);
		mapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mapView.refresh();

		if (!mLocClient.isStarted()) {
			mLocClient.start(); // 开始定位
		}
		
		mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
			}

			@Override
			public void onMapAnimationFinish() {
			}
		};
		
		
		btnback = (Button) findViewById(R.id.btnback);
		tv_title=(TextView)findViewById(R.id.tv_title);
		rl_budge = (RelativeLayout) findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);

		btnback.setOnClickListener(onclick);
		
		if ("VUser".equalsIgnoreCase(this.Role)) {
			res.add(this.getResources().getDrawable(R.drawable.pinvuser));
		} else {
			if (this.Gender.equalsIgnoreCase("Female")) {
				res.add(this.getResources().getDrawable(R.drawable.pinfemale));
			} else {
				res.add(this.getResources().getDrawable(R.drawable.pinmale));
			}
		}

		for (int i = 0; i < res.size(); i++) {
			OverlayItem oi = new OverlayItem(new GeoPoint(
					(int) (this.Latitude * 1e6), (int) (this.Longitude * 1e6)),
					mappopTitle, "item" + i);
			oi.setMarker(res.get(i));
			mGeoList.add(oi);
		}

	}


	@Override
	public void viewLoadingInBackground() {

	}

	@Override
	public void viewDidAppear() {
		this.tv_title.setText(this.viewTitle);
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

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;

			}
		}
	};
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.direction = 2.0f;
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			mLocClient.stop();
			MeetiUtil.saveMyLocation(getBaseContext(), locData.longitude,
					locData.latitude);
			myLocationOverlay.setData(locData);
			mapView.refresh();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}

		}
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
		Drawable mark = getResources().getDrawable(R.drawable.pinmale);
		mapView.getOverlays().clear();
		OverlayMap ov = new OverlayMap(mark, getBaseContext());
		for (OverlayItem item : mGeoList) {
			ov.addItem(item);
		}
		mapView.getOverlays().add(myLocationOverlay);
		mapView.getOverlays().add(ov);
		mapView.refresh();
		if (thread == null) {
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();		
		thread.running = false;
		thread.interrupt();
		thread = null;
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
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
		mapView.destroy();
		super.onDestroy();
	}

	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {

		}
	}
	
	class OverlayMap extends ItemizedOverlay<OverlayItem> {

		public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private Context mContext = null;
		private PopupOverlay pop = null;

		public OverlayMap(Drawable marker, Context context) {
			super(marker);
			this.mContext = context;
			pop = new PopupOverlay(mapView, new PopupClickListener() {
				@Override
				public void onClickedPopup(int index) {
				}
			});
			populate();
		}

		@Override
		// 处理点击事件
		protected boolean onTap(int index) {
			super.onTap(index);
			// 弹出框显示标题
			View popview = LayoutInflater.from(this.mContext).inflate(
					R.layout.map_popup_view, null);
			ImageView iv_photo = (ImageView) popview
					.findViewById(R.id.iv_photo);
			iv_photo.setVisibility(View.GONE);
			TextView tv_name = (TextView) popview.findViewById(R.id.tv_name);
			tv_name.setText(mGeoList.get(index).getTitle());
			ImageView iv_arrow = (ImageView) popview
					.findViewById(R.id.iv_arrow);
			iv_arrow.setVisibility(View.GONE);
			Bitmap popbitmap = BitmapUtil.convertViewToBitmap(popview);
			pop.showPopup(popbitmap, mGeoList.get(index).getPoint(), 40);
			return false;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// 在此处理MapView的点击事件
			super.onTap(pt, mapView);
			// 点击其他位置，隐藏弹出框
			if (pop != null) {
				pop.hidePop();
			}

			return false;
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		// 添加overlay
		public void addItem(OverlayItem item) {
			mGeoList.add(item);
			populate();
		}

		// 删除overlay
		public void removeItem(int index) {
			mGeoList.remove(index);
			populate();
		}

	}
	
	class NewComingMessageThread extends Thread {
		public volatile boolean running = true;

		@Override
		public void run() {
			if (running) {
				try {
					while (running) {						
						handler.sendEmptyMessage(2);
						sleep(5000);						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private NewComingMessageThread thread = new NewComingMessageThread();
}
