/*
 * Turns a list of search-result user beans into list rows, one freshly inflated row per getView
 * call. For each row it reads the bean's strings, parses the coordinates and star level, picks the
 * gender icon, hides the surplus star images, starts the avatar download and sets the distance
 * label. The label comes from the static distance method, which compares the user's coordinates
 * with the viewer's own longitude and latitude stored in the "login" preferences. A tap on a row
 * opens UserDetailPageActivity with that user's numeric id, so the adapter relies on its context
 * being an Activity.
 */
package com.pellebex.meeti.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellebex.meeti.R;
import com.pellebex.meeti.bean.NewSearchUsersBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索结果列表适配器
 */
public class NewSearchResultAdapter extends BaseAdapter {
	private Context context;

	ArrayList<HashMap<String, String>> itemParame;
	private LayoutInflater inflater;
	private int onClickPositionId;
	/**
	 * Equatorial Earth radius in metres, so both distance helpers return metres.
	 */
	private final static double EARTH_RADIUS = 6378137.0;

	/**
	 * Held as passed in, not copied; getCount and every getView read this same list.
	 */
	private ArrayList<NewSearchUsersBean> arrayParam;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param arrayparam
	 */
	public NewSearchResultAdapter(Context context,
			ArrayList<NewSearchUsersBean> arrayparam

	) {
		this.context = context;
		this.arrayParam = arrayparam;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return arrayParam.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean; code wanting the user must index the list it
		// passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Each row is inflated and bound for its position, so a recycled row never keeps another user.
		{
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.new_search_item, null);

			TextView name = (TextView) convertView.findViewById(R.id.textview11);// 姓名1
			TextView tv_value = (TextView) convertView
					.findViewById(R.id.tv_value);// 描述
			TextView tv_location1 = (TextView) convertView
					.findViewById(R.id.tv_location1);// 地点1
			ImageView imageview_head = (ImageView) convertView
					.findViewById(R.id.imageview_head);//  头像
			ImageView imageview22 = (ImageView) convertView
					.findViewById(R.id.imageview22);//  性别
			TextView tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);//  距离
			ImageView imageviewlevel1 = (ImageView) convertView
					.findViewById(R.id.imageviewlevel1);//  星级图片1
			ImageView imageviewlevel2 = (ImageView) convertView
					.findViewById(R.id.imageviewlevel2);//  星级图片2
			ImageView imageviewlevel3 = (ImageView) convertView
					.findViewById(R.id.imageviewlevel3);//  星级图片3
			ImageView imageviewlevel4 = (ImageView) convertView
					.findViewById(R.id.imageviewlevel4);//  星级图片4
			ImageView imageviewlevel5 = (ImageView) convertView
					.findViewById(R.id.imageviewlevel5);//  星级图片5

			ImageView iv_search_head = (ImageView) convertView
					.findViewById(R.id.iv_search_head);//头像加载时显示的图标

			LinearLayout linlayou_item = (LinearLayout) convertView
					.findViewById(R.id.linlayou_item);//  整个条目的布局


			// 性别
			String gender=arrayParam.get(position).getGender();
			// 头像
			String touxiang = arrayParam.get(position).getTouxiang();
            // 姓名
			String user_name = arrayParam.get(position).getUser_name();
			// 城市
			String city = arrayParam.get(position).getCity();
			// 身价
			String shenjia = arrayParam.get(position).getShenjia();
			// 经度
			String longitude=arrayParam.get(position).getLongitude();
			// 纬度
			String latitude=arrayParam.get(position).getLatitude();
			// 星级
			String level=arrayParam.get(position).getLevel();

			// 获取登录时本地经度和纬度 (0 before the first fix: the distance shows 未知)
			String fmyNativeLongitude = context.getSharedPreferences("login",
					Context.MODE_PRIVATE)
					.getString("longitude", "0");
			String fmyNativeLatitude = context.getSharedPreferences("login",
					Context.MODE_PRIVATE).getString("latitude", "0");		
		    
			// parseDouble throws on null or non-numeric text, so the bean coordinates must be numeric.
			double fLongitude = Double.parseDouble(longitude);
			double fLatitude = Double.parseDouble(latitude);
			double fMyLongitude = Double.parseDouble(fmyNativeLongitude);
			double fMyLatitude = Double.parseDouble(fmyNativeLatitude);
			// 求两点之间的长度
			double distances = getDistance(fLatitude, fLongitude, fMyLatitude,
					fMyLongitude);		
			 // Passes longitude before latitude, matching the (lo, la) parameter order of
			 // distance.
			 String distance = distance(context,fLongitude, fLatitude);	
			
			 tv_distance.setText(distance);
			
			 // parseInt throws on a null or non-numeric level. Level n hides the star images after
			 // the n-th, e.g. 2 hides stars 3 to 5; any value outside 1 to 4, such as 5, 0 or 7,
			 // hides none.
			 int levels=Integer.parseInt(level);
			if (levels==1) {			
				
				imageviewlevel2.setVisibility(View.GONE);
				imageviewlevel3.setVisibility(View.GONE);
				imageviewlevel4.setVisibility(View.GONE);
				imageviewlevel5.setVisibility(View.GONE);
				
			} else if (levels==2) {
				imageviewlevel3.setVisibility(View.GONE);
				imageviewlevel4.setVisibility(View.GONE);
				imageviewlevel5.setVisibility(View.GONE);
			} else if (levels==3) {
				imageviewlevel4.setVisibility(View.GONE);
				imageviewlevel5.setVisibility(View.GONE);
				
			} else if (levels==4) {
				imageviewlevel5.setVisibility(View.GONE);
			}
			
			// 判断男女
            if (gender.equalsIgnoreCase("Female")) {
            imageview22.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.img_sex_woman));
            }else { 
            imageview22.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.img_sex_man));
            }

			// 显示头像加载图标
			iv_search_head.setVisibility(View.VISIBLE);
			
			// A new downloader is created for each row that is bound.
			NewImageDownloader imageDownLoader = new NewImageDownloader(context);
			imageDownLoader.download(touxiang, imageview_head);
			// 开始下载后隐藏加载图标
			iv_search_head.setVisibility(View.INVISIBLE);
			
			tv_location1.setText(city);
           			
			// 身价
			tv_value.setText(shenjia);
			name.setText(user_name);
			tv_value.setText(shenjia);
			
			// Overwritten on every getView call, so it holds the id of whichever row was bound
			// last; the click handler below reads the id from the list by position instead.
			onClickPositionId = Integer.parseInt(arrayParam.get(position)
					.getUser_id());
			// 点击显示用户详细信息
			linlayou_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					 Intent intent = new Intent();
					 // position is final so the listener captures it; the user id string must
					 // parse as an int or the tap throws NumberFormatException.
					 intent.putExtra("userid", Integer.parseInt(arrayParam.get(
					 position).getUser_id()));
					 intent.setClass(context, UserDetailPageActivity.class);
					 // The cast on the next statement throws ClassCastException if the adapter was
					 // built with a context that is not an Activity.
					 context.startActivity(intent);
					 ((Activity) context).overridePendingTransition(
					 R.anim.push_left_in, R.anim.push_left_out); 
					
				}
			});
			

			convertView.setTag(holder);

		}
		return convertView;
	}

	public class ViewHolder {
		private ImageView head;
		private TextView name;
		private TextView location;
		private TextView distance;
		private TextView status;

	}

	// 求出两点之间的距离
	private double getDistance(double lat_a, double lng_a, double lat_b,
			double lng_b) {
		// Haversine formula: a and b are the latitude and longitude differences in radians, s the
		// central angle, which the radius scales to metres.
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Math.round gives a long, so dividing by the int 10000 is integer division and the result
		// is whole metres, e.g. 1234.5678 becomes 12345678, then 1234.
		s = Math.round(s * 10000) / 10000;
		return s;
	}
	
	/**
	 * 求距离
	 * */
	public static String distance(Context constant, double lo, double la) {
		
		  String 	fmyNativeLongitude = constant.getSharedPreferences("login",
					Context.MODE_PRIVATE)
					.getString("longitude", "0");
		  String fmyNativeLatitude = constant.getSharedPreferences("login",
					Context.MODE_PRIVATE).getString("latitude", "0");	
		  double	curLo = Double.parseDouble(fmyNativeLongitude);
		  double	curLa = Double.parseDouble(fmyNativeLatitude);
		  
		// Any coordinate exactly 0, such as the "0" default before a location is stored, leaves
		// the label as 未知.
		String dis = "未知";

		if (curLa != 0f && curLo != 0f && lo != 0f && la != 0f) {
			double m = 0;
			m = gps2m(curLa, curLo, la, lo);
			// Values are truncated, not rounded: 850 m gives "850米以内", 2500 m gives "2千米以内" and
			// 1999 m gives "1千米以内".
			if (m < 1000) {
				dis = (long) m + "米以内";
			} else {
				dis = (long) (m / 1000) + "千米以内";
			}
		}
		return dis;
	}
	/**
	 * 求两个经纬度坐标之间的距离(米)
	 * */
      private static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
	    // Same haversine computation and whole-metre truncation as getDistance, made static so
	    // distance can call it without an adapter instance.
	    double radLat1 = (lat_a * Math.PI / 180.0);
	    double radLat2 = (lat_b * Math.PI / 180.0);
	    double a = radLat1 - radLat2;
	    double b = (lng_a - lng_b) * Math.PI / 180.0;
	    double s = 2 * Math.asin(Math.sqrt(
	        Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
	    s = s * EARTH_RADIUS;
	    s = Math.round(s * 10000) / 10000;
	    return s;
	}

}
