/*
 * Loads the bundled "city.json" asset and turns it into a list of province beans, each holding its
 * city beans. getProvinces opens the asset, hands the stream to readTextFile to get the whole
 * text, then walks the JSON's "List" array, reading each entry's "Province" name and "Cities"
 * array.
 */
package com.pellebex.meeti.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.pellebex.meeti.bean.CityBean;
import com.pellebex.meeti.bean.ProvinceBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceUtil {

	/**
	 * 读取流，返回字符串
	 */
	public static String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		try {
			// read returns -1 at end of stream; only len bytes are copied because the last chunk
			// may not fill the buffer.
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
		}
		// After an IOException, whatever was read before the failure is still returned, decoded
		// with the platform default charset.
		return outputStream.toString();
	}

	/**
	 * 从Json中解析出省市bean
	 */
	public static List<ProvinceBean> getProvinces(Context context) {
		AssetManager assetManager = context.getAssets();
		InputStream inputStream = null;
		try {
			inputStream = assetManager.open("city.json");
		} catch (IOException e) {
			Log.e("tag", e.getMessage());
		}
		String provinceString = readTextFile(inputStream);
		List<ProvinceBean> ProvincesList = new ArrayList<ProvinceBean>();
		try {
			JSONObject jsonObject = new JSONObject(provinceString);
			JSONArray jsonEvents = jsonObject.getJSONArray("List");
			for (int i = 0; i < jsonEvents.length(); i++) {
				JSONObject event = jsonEvents.getJSONObject(i);
				ProvinceBean province = new ProvinceBean();
				// Ids are array positions, so the third province gets 2; city ids restart at 0 in
				// each province.
				province.setProvinceId(i);
				province.setProvinceName(event.getString("Province"));
				JSONArray cities = event.getJSONArray("Cities");
				List<CityBean> citiesList = new ArrayList<CityBean>();
				for (int j= 0 ;j<cities.length();j++) {
					CityBean city = new CityBean();
					city.setCityId(j);
					city.setCityName(cities.opt(j).toString());
					citiesList.add(city);
				}
				province.setCities(citiesList);
				ProvincesList.add(province);
			}
		} catch (JSONException e) {
			// A parse error ends the loop, but provinces already added stay in the returned list.
			e.printStackTrace();
		}

		return ProvincesList;
	}

}
