// Meeti backend replacement: the city table, the nearest-city lookup and the geocoder.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A small table of Chinese cities, the nearest-city lookup, and the geocoder JSON that
 * MyApplication reads (results[0].address_components[3] = city, [4] = province, short_name).
 */
public class Geo extends Handlers {

	static class City {
		final String name, province;
		final double latitude, longitude;

		City(String name, String province, double latitude, double longitude) {
			this.name = name;
			this.province = province;
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	/** Short names as the app's region lists use them (province "北京", city "北京"). */
	static final City[] CITIES = {
			new City("北京", "北京", 39.9042, 116.4074),
			new City("上海", "上海", 31.2304, 121.4737),
			new City("天津", "天津", 39.3434, 117.3616),
			new City("重庆", "重庆", 29.5630, 106.5516),
			new City("广州", "广东", 23.1291, 113.2644),
			new City("深圳", "广东", 22.5431, 114.0579),
			new City("杭州", "浙江", 30.2741, 120.1551),
			new City("南京", "江苏", 32.0603, 118.7969),
			new City("苏州", "江苏", 31.2990, 120.5853),
			new City("成都", "四川", 30.5728, 104.0668),
			new City("武汉", "湖北", 30.5928, 114.3055),
			new City("西安", "陕西", 34.3416, 108.9398),
			new City("长沙", "湖南", 28.2282, 112.9388),
			new City("郑州", "河南", 34.7466, 113.6253),
			new City("济南", "山东", 36.6512, 117.1201),
			new City("青岛", "山东", 36.0671, 120.3826),
			new City("沈阳", "辽宁", 41.8057, 123.4315),
			new City("大连", "辽宁", 38.9140, 121.6147),
			new City("哈尔滨", "黑龙江", 45.8038, 126.5350),
			new City("昆明", "云南", 25.0389, 102.7183),
			new City("厦门", "福建", 24.4798, 118.0894),
			new City("福州", "福建", 26.0745, 119.2965),
			new City("合肥", "安徽", 31.8206, 117.2272),
			new City("南宁", "广西", 22.8170, 108.3665),
			new City("乌鲁木齐", "新疆", 43.8256, 87.6168),
			new City("拉萨", "西藏", 29.6520, 91.1721) };

	static final String[] MUNICIPALITIES = { "北京", "上海", "天津", "重庆" };

	Geo(State state) {
		super(state);
	}

	String[][] routes() {
		return new String[][] { { "maps/api/geocode/json", "geocode" } };
	}

	static City nearest(double latitude, double longitude) {
		City best = CITIES[0];
		double bestDistance = Double.MAX_VALUE;
		for (City city : CITIES) {
			double distance = distanceKm(latitude, longitude, city.latitude, city.longitude);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = city;
			}
		}
		return best;
	}

	static boolean isProvince(String name) {
		for (City city : CITIES) {
			if (city.province.equals(name))
				return true;
		}
		return false;
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** GET maps/api/geocode/json?latlng=lat,lng */
	public Object geocode(Http.Request r) {
		String[] parts = r.param("latlng").split(",");
		Double latitude = parts.length == 2 ? Http.toDouble(parts[0]) : null;
		Double longitude = parts.length == 2 ? Http.toDouble(parts[1]) : null;
		if (latitude == null || longitude == null)
			return Http.obj("results", Http.arr(), "status", "INVALID_REQUEST");
		// Unlike Google's reverse geocoder, which resolves the real address, this answers with the
		// nearest city of the table and always gives exactly one result.
		City city = nearest(latitude.doubleValue(), longitude.doubleValue());
		boolean municipality = false;
		for (String name : MUNICIPALITIES)
			municipality |= name.equals(city.province);
		JsonArray components = new JsonArray();
		// Street and neighborhood are fixed placeholders, and there are always these six
		// components in this order, while Google fills them from the real place and varies their
		// number and order.
		components.add(component("未命名道路", "未命名道路", "route"));
		components.add(component("市中心", "市中心", "neighborhood", "political"));
		components.add(component(city.name + "市区", city.name + "市区", "sublocality", "political"));
		components.add(component(city.name + "市", city.name, "locality", "political"));
		components.add(component(city.province + (municipality ? "市" : "省"), city.province,
				"administrative_area_level_1", "political"));
		components.add(component("中国", "CN", "country", "political"));
		JsonObject result = Http.obj("address_components", components,
				"formatted_address", "中国" + city.province + (municipality ? "" : city.name),
				"geometry", Http.obj("location", Http.obj("lat", latitude, "lng", longitude),
						"location_type", "APPROXIMATE"),
				"types", Http.arr("locality", "political"));
		return Http.obj("results", Http.arr(result), "status", "OK");
	}

	private static JsonObject component(String longName, String shortName, String... types) {
		return Http.obj("long_name", longName, "short_name", shortName, "types", Http.arr((Object[]) types));
	}
}
