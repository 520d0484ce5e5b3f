/*
 * A started, not bound, service (onBind returns null) that controls the shared Baidu
 * LocationClient held by MyApplication. onStart takes that client, gives the system vibrator to
 * the application for its notify listener, applies default options and starts location. onDestroy
 * stops the client.
 */
package com.pellebex.meeti;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class NewLocationService extends Service {
    private LocationClient mLocClient;//实例化定位服务
	private Vibrator mVibrator01=null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {// 服务创建时调用
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {//开始服务调用，服务停止调用onDestroy()；服务绑定调用onUnbind(),onBind()
		super.onStart(intent, startId);
		// This cast requires the app's Application class to be MyApplication, whose onCreate has
		// already created this client.
		mLocClient =((MyApplication)getApplication()).mLocationClient;//获取定位服务的实例
		mVibrator01 = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);//振动，实例化系统自带的振动类
		((MyApplication)getApplication()).mVibrator01 =mVibrator01;
		setLocationOption();//设置定位参数
        mLocClient.start();
    }
	
	@Override
	public void onDestroy() {
		// This stops the same client that MyApplication registered its listener on, so location
		// callbacks stop once this service is destroyed.
		mLocClient.stop();// 停止定位
		super.onDestroy();
	}
	/** 
     * 设置相关定位参数
     */
    private void setLocationOption(){
        LocationClientOption option = new LocationClientOption();
        // The option object is applied without calling any of its setters, so the library's
        // defaults take effect.
        mLocClient.setLocOption(option);
    }

}
