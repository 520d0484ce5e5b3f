/*
 * Shows a Baidu map centred on a point taken from the launching intent, lets the user pan to
 * choose a place, and hands the chosen coordinates and address back to the caller. Each finished
 * map move reverse-geocodes the map centre through MKSearch. The search listener rebuilds the
 * marker overlay and stores the result in Latitude, Longitude and mappopTitle, which the save
 * button puts into the result intent. A LocationClient gets the device's own position once, draws
 * it with MyLocationOverlay and saves it through MeetiUtil. While the activity is resumed, a
 * worker thread asks the handler every five seconds to refresh the unread-message badge.
 */
package com.pellebex.meeti.activity;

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

public class GetMapLocationActivity extends BaseActivity{
	private Button btnback,btnsave;
	private TextView tv_title,tv_budge;
	private RelativeLayout rl_budge;
	private MapView mapView = null;
	private MapController mMapController = null;
	private MKSearch mSearch = null;
	FrameLayout mMapViewContainer = null;
	public MyLocationListenner myListener = new MyLocationListenner();	
	public NotifyLister mNotifyer=null;
	MyLocationOverlay myLocationOverlay = null;
	/**
	 * Created in viewWillAppear, filled by the location listener, and read by the handler's
	 * message 1 branch, so it is shared by all three.
	 */
	LocationData locData = null;	
	/**
	 * Source list that onResume rebuilds the marker overlay from: seeded with the intent point in
	 * viewWillAppear and replaced on every successful geocode.
	 */
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	/**
	 * One OverlayItem is built per drawable here, so with the single pinmale added in
	 * viewWillAppear each overlay holds exactly one pin.
	 */
	public List<Drawable> res = new ArrayList<Drawable>();
	private String viewTitle ;	
	private String mappopTitle;
	/**
	 * Degrees, not microdegrees: starts as the intent value and then follows the last
	 * reverse-geocoded map centre.
	 */
	private double Latitude ;
	private double Longitude ;
	LocationClient mLocClient;
	
	private MKSearchListener mkSearchListener = new MKSearchListener() {
		
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {}
		
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {}
		
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {}
		
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {}
		
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {}
		
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {}
		
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {}
		
		@Override
		public void onGetAddrResult(MKAddrInfo addrInfo, int type) {	
			Drawable marker = getResources().getDrawable(R.drawable.pinmale);	
			// A nonzero error code or a null result returns before anything is cleared, so the
			// previous pin and saved point stay as they were.
			if (type != 0 || addrInfo == null) {
				return;
			}
			// Clearing every overlay also removes myLocationOverlay, which is why it is added back
			// below together with the new marker overlay.
			if (mapView.getOverlays()!=null){
				mapView.getOverlays().clear();
			}
			if (mGeoList!=null){
				mGeoList.clear();
			}
			OverlayMap ov = new OverlayMap(marker,getBaseContext());
			OverlayItem item;
			for (int i=0;i<res.size();i++) {
				item = new OverlayItem(addrInfo.geoPt, addrInfo.strAddr, "item" + i);
				item.setMarker(res.get(i));
				// GeoPoint stores microdegrees, so dividing by 1000000 gives degrees, e.g.
				// 31230000 becomes 31.23.
				Latitude = (double)addrInfo.geoPt.getLatitudeE6()/1000000 ;
				Longitude = (double)addrInfo.geoPt.getLongitudeE6()/1000000 ;	
				mappopTitle = addrInfo.strAddr;
				ov.addItem(item);
				mGeoList.add(item);
			}
			mapView.getOverlays().add(myLocationOverlay);
			mapView.getOverlays().add(ov);
			mapView.refresh();

			Toast.makeText(getBaseContext(), addrInfo.strAddr, Toast.LENGTH_SHORT).show();
		}
	};
	
	private MKMapViewListener mMapListener = new MKMapViewListener() {
		// Every pan or zoom ends here, so the point the user saves is always the map centre at the
		// last completed move, not a tapped spot.
		public void onMapMoveFinish() {
			/**
			 * 在此处理地图移动完成回调
			 * 缩放，平移等操作完成后，此回调被触发
			 */
			GeoPoint p = mapView.getMapCenter();
			mSearch.reverseGeocode(p);			
		}

		public void onClickMapPoi(MapPoi mapPoiInfo) {
			
		}		
		public void onGetCurrentMap(Bitmap b) {
			/**
			 * 当调用过 mapView.getCurrentMap()后，此回调会被触发
			 */
		}
		public void onMapAnimationFinish() {
			/**
			 * 地图完成带动画的操作（如: animationTo()）后，此回调被触发
			 */
		}
	};
	
    public class NotifyLister extends BDNotifyListener{
        public void onNotify(BDLocation mlocation, float distance){
 
        }
    }	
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
			// Stopping after the first non-null fix means the one-second scan span yields a single
			// position per start.
			mLocClient.stop();			
			MeetiUtil.saveMyLocation(getBaseContext(), locData.longitude, locData.latitude);
			myLocationOverlay.setData(locData);
			mapView.refresh();
			
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * Created during construction on the main thread, so its messages run on the UI thread, where
	 * the badge views may be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				mLocClient.stop();	
				MeetiUtil.saveMyLocation(getBaseContext(), locData.longitude, locData.latitude);
			}else if (msg.what == 2){
				// A positive unread count shows the number in the badge; zero or less empties the
				// text and hides the badge.
				if (MeetiUtil.config.getMsgTotal() > 0) {
					
					tv_budge.setText(MeetiUtil.config.getMsgTotal() + "");
					rl_budge.setVisibility(View.VISIBLE);
				} else {
					tv_budge.setText("");
					rl_budge.setVisibility(View.GONE);
				}
				
			}
		}};
	private NewComingMessageThread thread = new NewComingMessageThread();
	class NewComingMessageThread extends Thread  {
		public volatile  boolean running=true;
		public NewComingMessageThread() {}
		
		@Override
		public void run(){
			if (!running){
				return ;
			}
			try {
				// onPause's interrupt wakes the sleep with an InterruptedException, which the
				// catch below absorbs, so the loop ends without waiting out the five seconds.
				while (running) {
					handler.sendEmptyMessage(2);
					Thread.sleep(5000);
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.btnsave:
				// Returns whatever the last geocode (or the intent, if none arrived) left in
				// Latitude, Longitude and mappopTitle.
				Intent intent = new Intent();
				intent.putExtra("latitude", Latitude);
				intent.putExtra("longitude", Longitude);
				intent.putExtra("MapPopTitle", mappopTitle);
				// -1 is Activity.RESULT_OK. The caller reads the extras "latitude", "longitude"
				// (as ChatViewActivity reads a picked place) and "MapPopTitle".
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent!=null) {
			// Missing extras fall back to the same fixed coordinates as the no-intent branch; a
			// missing ViewTitle or MapPopTitle stays null.
			Longitude = intent.getDoubleExtra("Longitude", 113.3129895882556);
			Latitude = intent.getDoubleExtra("Latitude", 42.03249652949337);
			viewTitle = intent.getStringExtra("ViewTitle");	
			mappopTitle = intent.getStringExtra("MapPopTitle");
		}else {
			Longitude = 113.3129895882556;
			Latitude = 42.03249652949337;
			viewTitle = "TA的位置";	
			mappopTitle = "";
		}		
        // The map, search object and widgets are built in viewWillAppear rather than here, so
        // every method touching them depends on that callback having run first.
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
		mapView.regMapViewListener(com.pellebex.meeti.view.MainActivity.mBMapManager, mMapListener);
		// Degrees are scaled by 1E6 and truncated to int, e.g. 31.2345678 becomes 31234567.
		mapView.getController().setCenter(new GeoPoint((int) (Latitude* 1E6), (int) (Longitude * 1E6)));
		
		mLocClient = new LocationClient( this );
		mLocClient.registerLocationListener( myListener );
		mNotifyer = new NotifyLister();		
		
		mNotifyer.SetNotifyLocation(MeetiUtil.getLatitude(GetMapLocationActivity.this), MeetiUtil.getLongitude(GetMapLocationActivity.this),3000,"bd09ll");//4个参数代表要位置提醒的点的坐标，具体含义依次为：纬度，经度，距离范围，坐标系类型(gcj02,gps,bd09,bd09ll)
		mLocClient.registerNotify(mNotifyer);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Request a fix every 1000 ms; the listener stops the client after the first one.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();	
		myLocationOverlay = new MyLocationOverlay(mapView);
		locData = new LocationData();
		myLocationOverlay.setData(locData);
		mapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mapView.refresh();
		if (!mLocClient.isStarted()){
			mLocClient.start();
		}

		mSearch = new MKSearch();
		mSearch.init(com.pellebex.meeti.view.MainActivity.mBMapManager, mkSearchListener);
		
		btnback = (Button) findViewById(R.id.btnback);
		btnsave = (Button) findViewById(R.id.btnsave);
		tv_title = (TextView) findViewById(R.id.tv_title);	
		rl_budge = (RelativeLayout)findViewById(R.id.rl_budge);
		tv_budge = (TextView) findViewById(R.id.tv_budge);

		btnback.setOnClickListener(onclick);	
		btnsave.setOnClickListener(onclick);
		res.add(getResources().getDrawable(R.drawable.pinmale));

		// Seeds mGeoList with the intent point so onResume can show a pin before any
		// reverse-geocode result arrives.
		for (int i=0;i<res.size();i++) {
			OverlayItem item = new OverlayItem(new GeoPoint((int) (Latitude* 1E6), (int) (Longitude * 1E6)), mappopTitle, "item" + i);
			item.setMarker(res.get(i));
			mGeoList.add(item);			
		}
		
	}

	@Override
	public void viewLoadingInBackground() {
		// Only when the caller passed no title is the start point reverse-geocoded; the address
		// then arrives in onGetAddrResult, which also overwrites the coordinates with the geocoded
		// point.
		if (mappopTitle==null||mappopTitle.length()==0) {			
			GeoPoint ptCenter = new GeoPoint((int) (Latitude * 1E6), (int) (Longitude * 1E6));
			mSearch.reverseGeocode(ptCenter);
		}
	}

	@Override
	public void viewDidAppear() {
		tv_title.setText(viewTitle);	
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
	/**
	 * Keeps its own item list; ItemizedOverlay reads it through size() and createItem(), so
	 * populate() has to follow every change for the map to see it.
	 */
	class OverlayMap extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> mGeoList1 = new ArrayList<OverlayItem>();
		private Context mContext = null;
		
		public OverlayMap(Drawable marker, Context context) {
			super(marker);
			mContext = context;
			populate();
		}
		
		@Override
		protected boolean onTap(int index) {
			super.onTap(index);
			
			// Shows the tapped item's title, the geocoded address, and returns false so the tap is
			// not treated as consumed.
			Toast.makeText(mContext, mGeoList1.get(index).getTitle(), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			super.onTap(pt, mapView);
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
		public void removeItem(int index) {
			mGeoList1.remove(index);
			populate();
		}
	} 
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
		
		Drawable marker = getResources().getDrawable(R.drawable.pinmale);
		// Rebuilds the marker overlay from mGeoList, so the last chosen pin reappears after the
		// activity comes back to the foreground.
		mapView.getOverlays().clear();
		OverlayMap ov = new OverlayMap(marker,getBaseContext());
		for (OverlayItem item : mGeoList) {
			ov.addItem(item);
		}
		mapView.getOverlays().add(myLocationOverlay);
		mapView.getOverlays().add(ov);		
		mapView.refresh();		
		// A Thread can be started only once, and onPause nulls the field, so each resume after a
		// pause creates a fresh worker.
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
		// Clearing running and interrupting together stops the badge loop whether it is between
		// checks or asleep.
		thread.running = false;
		thread.interrupt();
		thread = null;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Lets the map view restore its own state alongside the activity's.
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Stops location updates and drops the listener before destroying the map, so no callback
		// reaches mapView or myLocationOverlay after destruction.
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
		mapView.destroy();
		super.onDestroy();
	}
}
