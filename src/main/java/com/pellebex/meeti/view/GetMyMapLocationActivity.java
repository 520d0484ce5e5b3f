package com.pellebex.meeti.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pellebex.meeti.BaseActivity;
import com.pellebex.meeti.R;
import com.pellebex.meeti.util.MeetiUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 地图定位
 * 
 */
public class GetMyMapLocationActivity extends BaseActivity {
	private MapView mapView = null;
	private MapController mMapController = null;
	public MKMapViewListener mMapListener = null;
	FrameLayout mMapViewContainer = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	public NotifyLister mNotifyer = null;
	LocationClient mLocClient;
	MyLocationOverlay myLocationOverlay = null;
	LocationData locData = null;
	
	private Button btnback,btnsend;
	private TextView tv_title;
	// 经度
	private double Longitude;
	// 纬度
	private double Latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getUIAsyncTask().execute();
	}
	
	@Override
	public void viewWillAppear() {
		// No center is set here. The map stays at its default view until the first fix animates it
		// to the device position.
		setContentView(R.layout.my_map_location_view);
		mapView = (MapView) findViewById(R.id.mapView);
		mMapController = mapView.getController();
		mapView.setLongClickable(true);
		mapView.getController().setZoom(17);
		mapView.getController().enableClick(true);

		mMapListener = new MKMapViewListener() {
			
			@Override
			public void onMapMoveFinish() {
			}
			
			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
			}
			
			@Override
			public void onGetCurrentMap(Bitmap bitmap) {
				
			}
			
			@Override
			public void onMapAnimationFinish() {
				
			}
		};
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		mNotifyer = new NotifyLister();
		// The notify center is the last saved location, with radius 3000, in bd09ll to match the
		// client option.
		mNotifyer.SetNotifyLocation(MeetiUtil.getLatitude(this), MeetiUtil.getLongitude(this), 3000, "bd09ll");// 4个参数代表要位置提醒的点的坐标，具体含义依次为：纬度，经度，距离范围
		mLocClient.registerNotify(mNotifyer);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		myLocationOverlay = new MyLocationOverlay(mapView);
		locData = new LocationData();
		myLocationOverlay.setData(locData);
		mapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mapView.refresh();
		
		btnback = (Button) findViewById(R.id.btnback);
		btnsend = (Button) findViewById(R.id.btnsend);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		btnback.setOnClickListener(onclick);
		btnsend.setOnClickListener(onclick);
	}
	@Override
	public void viewLoadingInBackground() {
		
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
		tv_title.setText("我的位置");
	}
	
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				GetMyMapLocationActivity.this.finish();
				GetMyMapLocationActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.btnsend:
				Intent intent = new Intent();
				// The result uses the lowercase keys longitude and latitude, with location always
				// an empty string. These differ from the capitalized keys GetMapLocationActivity
				// returns.
				intent.putExtra("location", "");
				// locData only gets coordinates in onReceiveLocation. That is also where btnsend
				// is made visible, so sending normally reports the received fix.
				intent.putExtra("longitude", locData.longitude);
				intent.putExtra("latitude", locData.latitude);
				setResult(RESULT_OK, intent);
				GetMyMapLocationActivity.this.finish();
				GetMyMapLocationActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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
	}

	@Override
	protected void onPause() {
		/**
		 * MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		 */
		mapView.onPause();
		super.onPause();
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

		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.removeNotifyEvent(mNotifyer);
		mapView.destroy();
		
		super.onDestroy();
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
			// The client stops after the first fix, so the map recenters once and later movement
			// of the device is not tracked.
			mLocClient.stop();
			
			btnsend.setVisibility(View.VISIBLE);
			myLocationOverlay.setData(locData);
			mapView.getOverlays().add(myLocationOverlay);
			mapView.refresh();
			// 移动地图到定位点
			 mMapController.animateTo(new GeoPoint((int) (locData.latitude*1E6), (int) (locData.longitude* 1E6)), mHandler.obtainMessage(1));  
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public class NotifyLister extends BDNotifyListener {
		public void onNotify(BDLocation mlocation, float distance) {
		}
	}
	
	Handler mHandler = new Handler(){
	    
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is delivered when the animateTo call in onReceiveLocation finishes. The
			// stop is repeated, and the received fix is persisted only after the map has moved to
			// it.
			if (msg.what == 1) {
				mLocClient.stop();
				MeetiUtil.saveMyLocation(GetMyMapLocationActivity.this.getBaseContext(), locData.longitude, locData.latitude);
			}
		}
	};
}
