// Meeti backend replacement: the search, map and ranking paths.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;

/** Search by number and place, the legacy map, and the rankings. */
public class SearchHandlers extends Handlers {

	static final String[] LEVELS = { "一星级", "二星级", "三星级", "四星级", "五星级", "六星级" };

	SearchHandlers(State state) {
		super(state);
	}

	String[][] routes() {
		return new String[][] { { "api/map2.php", "search" }, { "api/map.php", "map" }, { "api/home.php", "home" },
				{ "api/user/rank/list2.php", "rankList" }, { "api/user/user_ranklist.php", "userRankList" } };
	}

	/** "全部地区", "不限", "" and the like mean no filter. */
	static boolean any(String value) {
		return value.length() == 0 || value.startsWith("全部") || value.equals("不限");
	}

	/**
	 * "<province> <city>" (or one word) against the user's region; unknown text = no filter. The
	 * pickers list districts for 北京, 上海 and the like: a user whose city is the province-level
	 * city itself lies in each of them.
	 */
	boolean inRegion(State.User user, String region) {
		String[] parts = region.trim().split("\\s+");
		String province = plain(parts[0]);
		String city = parts.length > 1 ? plain(parts[1]) : "";
		if (any(province) || !knownProvince(province))
			return true;
		return province.equals(plain(user.province))
				&& (any(city) || city.equals(plain(user.city)) || plain(user.city).equals(province));
	}

	private boolean knownProvince(String province) {
		if (Geo.isProvince(province))
			return true;
		for (State.User user : state.users.values()) {
			if (plain(user.province).equals(province))
				return true;
		}
		return false;
	}

	/** A place name without its 省/市 suffix, as short names go. */
	static String plain(String name) {
		return name.trim().replaceAll("(省|市|特别行政区|自治区)$", "");
	}

	private List<State.User> visibleTo(State.User me) {
		List<State.User> list = new ArrayList<State.User>();
		for (State.User user : people()) {
			if (me == null || (user.id != me.id && !state.blocked(me, user)))
				list.add(user);
		}
		return list;
	}

	private void byDistance(List<State.User> list, final Double latitude, final Double longitude) {
		if (latitude == null || longitude == null)
			return;
		Collections.sort(list, new Comparator<State.User>() {
			public int compare(State.User a, State.User b) {
				return Double.compare(Geo.distanceKm(latitude, longitude, a.latitude, a.longitude),
						Geo.distanceKm(latitude, longitude, b.latitude, b.longitude));
			}
		});
	}

	/**
	 * map2.php: using, long, la, city ("<province> <city>"), code (account number), gender (mine),
	 * level ("三星级"), span, page. A number finds that user; otherwise users of the other gender in
	 * the region and level, nearest first.
	 */
	public Object search(Http.Request r) {
		State.User me = me(r);
		String code = r.param("code");
		List<State.User> found = new ArrayList<State.User>();
		for (State.User user : visibleTo(me)) {
			if (code.length() > 0) {
				if (user.code.equals(code))
					found.add(user);
				continue;
			}
			String gender = r.param("gender");
			if ((gender.equals("Male") || gender.equals("Female")) && user.gender.equals(gender))
				continue;
			int level = java.util.Arrays.asList(LEVELS).indexOf(r.param("level")) + 1;
			if (level > 0 && user.level != level)
				continue;
			if (inRegion(user, r.param("city")))
				found.add(user);
		}
		byDistance(found, Http.toDouble(r.param("la")), Http.toDouble(r.param("long")));
		JsonArray rows = new JsonArray();
		for (State.User user : found) {
			rows.add(Http.obj("user_id", String.valueOf(user.id), "user_name", user.name,
					"touxiang", r.image(user.avatar), "level", String.valueOf(user.level), "province", user.province,
					"city", user.city, "gender", user.gender, "shenjia", String.valueOf(user.shenjia),
					"signature", user.signature, "longitude", String.valueOf(user.longitude),
					"latitude", String.valueOf(user.latitude)));
		}
		return Http.obj("status", "1", "msg", found.isEmpty() ? "没有找到符合条件的用户" : "", "data", rows);
	}

	/**
	 * map.php (legacy): using, long, la, city, xingzuo, shengao, tizhong, span (km radius),
	 * userSearch (name), page (0-based, 20 a page), mode (the filter form's user type: "1" men,
	 * "2" women, "3" all).
	 */
	public Object map(Http.Request r) {
		State.User me = me(r);
		Double latitude = Http.toDouble(r.param("la"));
		Double longitude = Http.toDouble(r.param("long"));
		Double span = Http.toDouble(r.param("span"));
		List<State.User> found = new ArrayList<State.User>();
		for (State.User user : visibleTo(me)) {
			if ((r.param("mode").equals("1") && !user.gender.equals("Male"))
					|| (r.param("mode").equals("2") && !user.gender.equals("Female")))
				continue;
			if (!any(r.param("xingzuo")) && !r.param("xingzuo").equals(user.xingzuo))
				continue;
			if (!inRange(user.shengao, r.param("shengao")) || !inRange(user.tizhong, r.param("tizhong")))
				continue;
			if (r.param("userSearch").length() > 0 && !user.name.contains(r.param("userSearch"))
					&& !user.code.equals(r.param("userSearch")))
				continue;
			if (!any(r.param("city")) && !inRegion(user, r.param("city")) && !r.param("city").equals(user.city))
				continue;
			if (latitude != null && longitude != null && span != null
					&& Geo.distanceKm(latitude, longitude, user.latitude, user.longitude) > span.doubleValue())
				continue;
			found.add(user);
		}
		byDistance(found, latitude, longitude);
		int page = Math.max(0, r.intParam("page"));
		List<State.User> shown = found.subList(Math.min(found.size(), page * 20), Math.min(found.size(), page * 20 + 20));
		shown = new ArrayList<State.User>(shown);
		return Http.obj("QinMiDu", closeness(me, shown), "Users", legacyUsers(r, me, shown));
	}

	/**
	 * A filter as the filter form sends it: "160-170cm", "35－40公斤" (full-width dash), "150cm以下"
	 * (at most), "180cm以上" (at least) or one number, against a numeric profile value.
	 */
	private static boolean inRange(String value, String filter) {
		if (any(filter))
			return true;
		String range = filter.replace('－', '-').replaceAll("[^0-9\\-]", "");
		if (filter.endsWith("以下"))
			range = "-" + range;
		else if (filter.endsWith("以上"))
			range = range + "-";
		String[] bounds = range.split("-", -1);
		Double actual = Http.toDouble(value.replaceAll("[^0-9.]", ""));
		Double low = Http.toDouble(bounds[0]);
		Double high = bounds.length > 1 ? Http.toDouble(bounds[1]) : low;
		if (low == null && high == null)
			return filter.equals(value);
		return actual != null && (low == null || actual >= low) && (high == null || actual <= high);
	}

	private JsonArray rankRows(Http.Request r, List<State.User> users, String type, int limit) {
		JsonArray rows = new JsonArray();
		List<State.User> ranked = ranked(users, type);
		for (int i = 0; i < ranked.size() && i < limit; i++)
			rows.add(rankRow(r, ranked.get(i), i + 1, rankValue(ranked.get(i), type)));
		return rows;
	}

	/** home.php: public top lists (Gson-read). */
	public Object home(Http.Request r) {
		return Http.obj("Popular", rankRows(r, people(), "Popular", 10), "Wealth", rankRows(r, people(), "Wealth", 10),
				"NewUser", rankRows(r, people(), "NewUser", 10));
	}

	/** user/rank/list2.php: type (Popular|Wealth|NewUser), province, city. */
	public Object rankList(Http.Request r) {
		String type = r.param("type");
		List<State.User> users = new ArrayList<State.User>();
		for (State.User user : people()) {
			if (inRegion(user, r.param("province") + " " + r.param("city")))
				users.add(user);
		}
		return Http.obj("Users", rankRows(r, users, type.length() == 0 ? "Popular" : type, 100));
	}

	/**
	 * user/user_ranklist.php: using, type 1 (first screen: top3 and ranks 1-10) or 2 (ranks from
	 * `start`, `limit` rows), ranked by worth (shenjia).
	 */
	public Object userRankList(Http.Request r) {
		List<State.User> ranked = ranked(people(), "Shenjia");
		boolean first = !r.param("type").equals("2");
		int start = first ? 1 : Math.max(1, r.intParam("start"));
		int limit = first ? 10 : Math.max(0, r.intParam("limit"));
		JsonArray top3 = new JsonArray();
		JsonArray data = new JsonArray();
		for (int i = 0; i < ranked.size(); i++) {
			State.User user = ranked.get(i);
			if (first && i < 3)
				top3.add(rankedUser(r, user, i + 1));
			if (i + 1 >= start && i + 1 < start + limit)
				data.add(rankedUser(r, user, i + 1));
		}
		return Http.obj("status", "1", "msg", "", "top3", top3, "data", data);
	}

	private com.google.gson.JsonObject rankedUser(Http.Request r, State.User user, int position) {
		return Http.obj("user_id", String.valueOf(user.id), "user_name", user.name, "touxiang", r.image(user.avatar),
				"touxiang_check", user.touxiangCheck, "gender", user.gender, "shenjia", String.valueOf(user.shenjia),
				"level", user.level, "credits_check", user.creditsCheck, "paiming", position,
				"province", user.province, "city", user.city);
	}
}
