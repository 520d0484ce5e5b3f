package com.pellebex.meeti.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 地图定位
 * 
 */
public class GetMapLocationActivity extends BaseActivity {
	private MapView mapView = null;
	private MapController mMapController = null;
	private MKSearch mSearch = null;
	FrameLayout mMapViewContainer = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	public NotifyLister mNotifyer = null;
	LocationClient mLocClient;
	MyLocationOverlay myLocationOverlay = null;
	LocationData locData = null;
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	public List<Drawable> res = new ArrayList<Drawable>();
	
	private Button btnback,btnsave;
	private TextView tv_title, tv_budge;
	private RelativeLayout rl_budge;
	// 经度
	private double Longitude;
	// 纬度
	private double Latitude;
	// 界面标题
	private String viewTitle;
	// 地图弹出标题
	private String mappopTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		if(intent != null){
			// Each missing coordinate extra falls back to the same fixed point as the null-intent
			// branch. The title extras may come back null. A null or empty MapPopTitle makes
			// viewLoadingInBackground reverse-geocode the point.
			this.Longitude = intent.getDoubleExtra("Longitude", 113.3129895882556);
			this.Latitude = intent.getDoubleExtra("Latitude", 42.032496529493371);
			this.viewTitle = intent.getStringExtra("ViewTitle");
			this.mappopTitle = intent.getStringExtra("MapPopTitle");
		}else{
			this.Longitude = 113.3129895882556;
			this.Latitude = 42.032496529493371;
			this.viewTitle = "TA的位置";
			this.mappopTitle = "";
		}
		
		getUIAsyncTask().execute();
	}
	
	@Override
	public void viewWillAppear() {
		setContentView(R.layout.get_map_location_view);
		mapView = (MapView) findViewById(R.id.mapView);
		mMapController = mapView.getController();
		mapView.setLongClickable(true);
		mapView.getController().setZoom(17);
		mapView.getController().enableClick(true);

		mapView.regMapViewListener(MainActivity.mBMapManager, mMapListener);
		// GeoPoint takes latitude first, in integer microdegrees, and the cast truncates. For
		// example, 42.032496529493371 becomes 42032496 and 113.3129895882556 becomes 113312989.
		mapView.getController().setCenter(new GeoPoint((int)((Latitude)*1E6),(int) ((Longitude)*1E6)));
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		mNotifyer = new NotifyLister();
		// The notify center is the last saved location, with radius 3000, in the same bd09ll
		// coordinate type as the client option below.
		mNotifyer.SetNotifyLocation(MeetiUtil.getLatitude(this), MeetiUtil.getLongitude(this), 3000, "bd09ll");// 4个参数代表要位置提醒的点的坐标，具体含义依次为：纬度，经度，距离范围
		mLocClient.registerNotify(mNotifyer);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The interval is 1000 ms, but onReceiveLocation stops the client after the first fix, so
		// each start delivers a single location.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		myLocationOverlay = new MyLocationOverlay(mapView);
		locData = new LocationData();
		myLocationOverlay.setData(locData);
		mapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mapView.refresh();
		
		// Start is repeated only if the client did not report itself started after the first call.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}

		mSearch = new MKSearch();
		mSearch.init(MainActivity.mBMapManager, mkSearchListener);
		
		btnback = (Button) findViewById(R.id.btnback);
		btnsave = (Button) findViewById(R.id.btnsave);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_budge = (RelativeLayout)findViewById(R.id.rl_budge);
		tv_budge = (TextView)findViewById(R.id.tv_budge);
		
		btnback.setOnClickListener(onclick);
		btnsave.setOnClickListener(onclick);
		
		// res holds one drawable after the first call, so this yields one pin at the incoming
		// point titled mappopTitle. Each extra drawable adds another pin at the same point.
		res.add(getResources().getDrawable(R.drawable.pinmale));
		for(int i=0; i<res.size(); i++){
			OverlayItem it = new OverlayItem(new GeoPoint((int)((Latitude)*1E6),(int) ((Longitude)*1E6)), mappopTitle, "item" + i);  
	        it.setMarker(res.get(i));  
	        mGeoList.add(it);  
		}
	}
	@Override
	public void viewLoadingInBackground() {
		if(mappopTitle == null || mappopTitle.length() == 0){
			GeoPoint ptCenter = new GeoPoint((int) (Latitude * 1E6),(int) (Longitude * 1E6));  
			// 反Geo搜索  
			mSearch.reverseGeocode(ptCenter);
		}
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
	public void viewDidAppear() {
		tv_title.setText(this.viewTitle);
	}
	
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				GetMapLocationActivity.this.finish();
				GetMapLocationActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.btnsave:
				Intent intent = new Intent();
				// The coordinates go back under the lowercase keys that ChatViewActivity reads for a
				// picked place.
				intent.putExtra("latitude", Latitude);
				intent.putExtra("longitude", Longitude);
				intent.putExtra("MapPopTitle", mappopTitle);
				GetMapLocationActivity.this.setResult(RESULT_OK, intent);
				GetMapLocationActivity.this.finish();
				GetMapLocationActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
		Drawable marker = getResources().getDrawable(R.drawable.pinmale);
		// onResume rebuilds the map's overlays from mGeoList. The location overlay goes back in
		// first, then a fresh OverlayMap with the pins.
		mapView.getOverlays().clear();
		OverlayMap ov = new OverlayMap(marker, this.getBaseContext());
		for(OverlayItem oi:mGeoList){
			ov.addItem(oi);
		}
		mapView.getOverlays().add(myLocationOverlay);
		mapView.getOverlays().add(ov);
		mapView.refresh();
		
		// onPause nulls the field, and a Thread can only be started once, so each resume after a
		// pause needs a new instance. The first resume uses the thread created at field
		// initialization.
		if(thread == null){
			thread = new NewComingMessageThread();
		}
		thread.running = true;
		thread.start();
		
	}

	@Override
	protected void onPause() {
		/**
		 * MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		 */
		mapView.onPause();
		super.onPause();
		// Clearing the flag alone would leave the loop asleep for up to 5000 ms. The interrupt
		// wakes it with an InterruptedException, which run catches and then returns.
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
		/**
		 * MapView的生命周期与Activity同步，当activity调用destroy()时调用MapView.destroy()
		 */

		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		mapView.destroy();
		
		super.onDestroy();
	}

	
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// The first fix is copied into locData, the client is stopped, and the position is
			// persisted through MeetiUtil before the overlay redraws.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.direction = 2.0f;
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			mLocClient.stop();

			MeetiUtil.saveMyLocation(GetMapLocationActivity.this.getBaseContext(), locData.longitude, locData.latitude);
			
			myLocationOverlay.setData(locData);
			mapView.refresh();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public class NotifyLister extends BDNotifyListener {
		public void onNotify(BDLocation mlocation, float distance) {
		}
	}
	
	/**
	 * This list is separate from the outer mGeoList. populate must follow every change so
	 * ItemizedOverlay re-reads size and createItem.
	 */
	class OverlayMap extends ItemizedOverlay<OverlayItem> {

		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private Context mContext = null;

		public OverlayMap(Drawable mark, Context context) {
			super(mark);
			this.mContext = context;
			populate();
		}

		@Override
		protected boolean onTap(int i) {
			super.onTap(i);
			// Tapping a pin toasts its title: the address from reverse geocoding, or the
			// MapPopTitle extra.
			Toast.makeText(this.mContext, mGeoList.get(i).getTitle(), Toast.LENGTH_SHORT).show();
			return false;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			super.onTap(pt, mMapView);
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

		public void addItem(OverlayItem item) {
			mGeoList.add(item);
			populate();
		}

		public void removeItem(int id) {
			mGeoList.remove(id);
			populate();
		}
	}
	
	private MKSearchListener mkSearchListener = new MKSearchListener() {

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// This rebuilds every overlay from scratch: clear both lists, add the location overlay
			// back, then add one pin per drawable in the outer res list. A failed lookup returns
			// without changes.
			if (error != 0 || res == null || res.geoPt == null)
				return;
			Drawable marker = GetMapLocationActivity.this.getResources().getDrawable(R.drawable.pinmale);
			if(mapView.getOverlays() != null)
				mapView.getOverlays().clear();
			if(mGeoList != null)
				mGeoList.clear();
			OverlayMap ov = new OverlayMap(marker, GetMapLocationActivity.this.getBaseContext());
			
			for (int i = 0; i < GetMapLocationActivity.this.res.size(); i++) {
				OverlayItem it = new OverlayItem(res.geoPt, res.strAddr, "item" + i);  
		        it.setMarker(GetMapLocationActivity.this.res.get(i));  
		        // This converts the result back to degrees, so 42032496 becomes 42.032496.
		        // Precision below one microdegree from the original extras is lost once any result
		        // arrives.
		        Latitude = res.geoPt.getLatitudeE6()/(double)1E6;
		        Longitude = res.geoPt.getLongitudeE6()/(double)1E6;
		        mappopTitle = res.strAddr;
		        ov.addItem(it);  
		        mGeoList.add(it);  
			}
			mapView.getOverlays().add(myLocationOverlay);
			mapView.getOverlays().add(ov);
			mapView.refresh();
			Toast.makeText(GetMapLocationActivity.this.getBaseContext(), res.strAddr, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
			
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult errorCode, int result) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}

	};
	
	/*
	 * 地图事件
	 */
	private MKMapViewListener mMapListener = new MKMapViewListener() {

		@Override
		public void onMapMoveFinish() {
			// Every pan that finishes reverse-geocodes the new map center. onGetAddrResult then
			// moves the pin there and overwrites Latitude, Longitude and mappopTitle, so Save
			// returns the last geocoded center rather than the incoming point.
			GeoPoint geo = mapView.getMapCenter();
			mSearch.reverseGeocode(geo);
		}

		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {
		}

		@Override
		public void onGetCurrentMap(Bitmap arg0) {

		}

		@Override
		public void onMapAnimationFinish() {

		}
	};
	
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Message 1 stops location updates and saves the current fix. Message 2 refreshes the
			// unread badge, which is hidden when the total is zero or less. The handler runs on
			// the thread that built it, so these view updates stay on that thread.
			if (msg.what == 1) {
				mLocClient.stop();
				MeetiUtil.saveMyLocation(GetMapLocationActivity.this.getBaseContext(), locData.longitude, locData.latitude);
			}else if(msg.what == 2){
				if(MeetiUtil.config.getMsgTotal()>0){
					tv_budge.setText(MeetiUtil.config.getMsgTotal() + "");
					rl_budge.setVisibility(View.VISIBLE);
				}else{
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
			}
		}
	};
	
	private NewComingMessageThread thread = new NewComingMessageThread();
	/**
	 * While running is true, this posts a badge refresh (message 2) every 5000 ms. The first
	 * refresh is sent immediately on start.
	 */
	class NewComingMessageThread extends Thread
	{
		public volatile boolean running = true;
		public void run(){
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
	}
}
