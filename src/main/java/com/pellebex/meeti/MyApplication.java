/*
 * An Application that creates the Baidu LocationClient when the process starts and registers a
 * listener on it; NewLocationService later sets options on that client and starts it. For each
 * location fix, a new thread sends an HTTP GET to a geocoder, parses city and province from the
 * JSON reply, and saves them with the coordinates in the private "login" preferences. The geocoder
 * base comes from the meeti.geocoder system property and falls back to a Google endpoint. The
 * static maps and lists are shared across the whole process, and this file only creates them.
 */
package com.pellebex.meeti;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.widget.TextView;

import com.pellebex.meeti.bean.SelectedNoBean;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    public LocationClient mLocationClient = null;
    public MyLocationListenner myListener = new MyLocationListenner();
    public static Map<String, String> map1 = new HashMap<String, String>(); ;// 积分 mapSearch
    public static Map<String, String> map2 = new HashMap<String, String>();//距离mapSearch
    public static Map<String, String> map3 = new HashMap<String, String>();;//排序mapSearch
    public static List<Map<String, String>> searchList =new ArrayList<Map<String, String>>();   //搜索结果
    public NotifyLister mNotifyer=null;
    /**
     * Assigned by NewLocationService.onStart, so it stays null until that service has started.
     */
    public Vibrator mVibrator01;//震动
    private String mData;
    private double latitude = 0.0;
	private double longitude = 0.0;
	/**
	 * These four are instance fields, not locals, so every lookup thread started by executeHttpGet
	 * writes the same four slots.
	 */
	private URL url = null;
	private HttpURLConnection connection = null;
	private InputStreamReader in = null;
	private String relevant = null;
	/**
	 * Static, so the same collection is seen from every part of the app for the life of the
	 * process.
	 */
	public static HashMap<String,String> meiyu_number = new HashMap<String,String>() ;
    HashMap<String,String> paramterMap =new HashMap<String,String>();
    public static List<String> kexuan =new ArrayList<String>();
    public static List<String> bukexuan =new ArrayList<String>();
    public static List<SelectedNoBean> selectNoList =new ArrayList<SelectedNoBean>();
    public TextView mTv;

	@Override
    public void onCreate() {
        // The client is only created and given the listener here; it is not started, because
        // NewLocationService.onStart does that.
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        super.onCreate();
    }

    /**
     * Vibrates for 1000 ms on each notify callback, using the vibrator the service provides.
     */
    public class NotifyLister extends BDNotifyListener{
    	public void onNotify(BDLocation mlocation, float distance){
    		mVibrator01.vibrate(1000);
    	}
    }
    /**
     * 实现实位回调监听
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {//接收位置信息，设置位置
            // A null fix is dropped, so no geocoder request is made for it.
            if (location == null)
                return ;
            // The coordinates travel as decimal strings, for example 31.2 becomes "31.2", and the
            // same strings are later saved to preferences unchanged.
            executeHttpGet(String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()));
        }
         
        public void onReceivePoi(BDLocation poiLocation) {
        } 
    }
    
    /**

	 * get请求，根据经纬度获取城市和省份并保存

	 */

	public void executeHttpGet(final String latitude, final String longitude) {

		// Each fix starts its own thread, so the network call never runs on the thread that
		// delivered the location.
		new Thread() {

			public void run() {

				try {

					// With latitude "31.2" and longitude "121.5", the query becomes
					// ?latlng=31.2,121.5&sensor=true&language=zh-CN, added to the property value
					// or to the default geocoder URL.
					url = new URL(System.getProperty("meeti.geocoder", "http://maps.google.com/maps/api/geocode/json") + "?latlng="

							+latitude + "," + longitude + "&sensor=true&language=zh-CN");
					// 锁定URL

					// 进行访问，返回的是字符流，所以需要用字符流读取，转为String

					connection = (HttpURLConnection) url.openConnection();// 打开链接

					in = new InputStreamReader(connection.getInputStream());// 读取数据，返回字符流

					BufferedReader bufferedReader = new BufferedReader(in);// 转为缓存类型

					StringBuffer strBuffer = new StringBuffer();// 字符串缓存类型

					String line = null;

					// readLine removes line breaks, so the JSON is joined into one line, which the
					// parser still accepts.
					while ((line = bufferedReader.readLine()) != null) {// 将数据读取，转为字符串

						strBuffer.append(line);

					}

					// This is only reached when the whole response was read without an exception.
					relevant = strBuffer.toString();// 将读取到的字符串聚合

				} catch (Exception e) {

					e.printStackTrace();// 打印错误

				} finally {

					// The finally block disconnects and closes the reader whether or not the read
					// succeeded.
					if (connection != null) {

						connection.disconnect();// 关闭连接

					}

					if (in != null) {

						try {

							in.close();// 关闭输入流

						} catch (IOException e) {

							e.printStackTrace();

						}

					}

				}

				if (relevant != null) {

					try {

						JSONObject json = new JSONObject(relevant);
						JSONArray jsonArray = json.getJSONArray("results");
						// The first result's address_components come out as a string and are
						// parsed again as an array; if results is empty, getJSONObject(0) throws a
						// JSONException, which is caught below.
						String address_components = jsonArray.getJSONObject(0).getString("address_components");
						JSONArray jsonArray2 = new JSONArray(address_components);
	    				// City and province are read from fixed positions 3 and 4. If there are
	    				// fewer than five components, a JSONException is thrown and nothing is
	    				// saved.
	    				String city = jsonArray2.getJSONObject(3).getString("short_name");
	    				String province = jsonArray2.getJSONObject(4).getString("short_name");
	    				SharedPreferences sp  = getApplicationContext().getSharedPreferences("login", Context.MODE_PRIVATE);
	    				SharedPreferences.Editor edit = sp.edit();
	    				edit.putString("province", province);
	    				edit.putString("city", city);
	    				edit.putString("latitude", latitude);
	    				edit.putString("longitude", longitude);
	    				// commit writes synchronously, which is acceptable here because this runs
	    				// on the worker thread.
	    				edit.commit();
	    				System.out.println("com.pellebex.meeti.MyApplication:当然位置:" + city + ":" + province + ":" + longitude + ":" + latitude);

					} catch (JSONException e) {

						e.printStackTrace();

					}

				}

			}

		}.start();

	}

}
