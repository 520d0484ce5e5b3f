// Meeti backend replacement: the profile paths.
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Profile pages, verification status, profile editing, avatar upload. */
public class ProfileHandlers extends Handlers {

	/** Legacy profile keys (modify.php) stored in User.detail. */
	static final String[] DETAIL_KEYS = { "waixing", "xiongwei", "yaowei", "tunwei", "jingwei", "jiankuan",
			"bichang", "tuichang", "xiaotuiwei", "datuiwei", "xiehao", "fase", "pifu", "tongse", "yiming",
			"locations", "xueli", "gongzuonianxian", "nianshouru" };

	ProfileHandlers(State state) {
		super(state);
	}

	String[][] routes() {
		return new String[][] { { "api/user/homepage.php", "homepage" }, { "api/user/user_check.php", "userCheck" },
				{ "api/user/user_data.php", "userData" }, { "api/user/modify.php", "modify" },
				{ "api/user/user_detail.php", "userDetail" }, { "api/user/touxiang.php", "touxiang" } };
	}

	/**
	 * user/homepage.php: using, uid, type (1 = mine, 2 = someone's page, none = legacy). One body
	 * for all readers: status, msg, data with every new-UI field, and the legacy fields at the
	 * top level. A visit to someone else's page counts towards their popularity.
	 */
	public Object homepage(Http.Request r) {
		State.User viewer = me(r);
		State.User user = state.user(r.param("uid"));
		if (user == null)
			return Http.obj("status", "0", "msg", "用户不存在", "data", new JsonObject());
		boolean other = viewer != null && viewer.id != user.id;
		if (other)
			user.renqi++;
		List<State.User> fans = state.fans(user);
		JsonArray fanRows = new JsonArray();
		for (int i = fans.size() - 1; i >= 0 && fanRows.size() < 10; i--) {
			State.User fan = fans.get(i);
			fanRows.add(Http.obj("user_id", fan.id, "touxiang", r.image(fan.avatar), "dengji", fan.level,
					"touxiang_check", fan.touxiangCheck));
		}
		JsonObject data = Http.obj("user_id", user.id, "code", user.code, "user_name", user.name,
				"diqu", user.province + user.city, "shenjia", String.valueOf(user.shenjia), "level", user.level,
				"touxiang", r.image(user.avatar), "touxiang_big", r.image(user.avatarBig), "gender", user.gender,
				"signature", user.signature, "friend_count", String.valueOf(state.mutual(user).size()),
				"fensi_count", String.valueOf(fans.size()),
				"guanzhu_count", String.valueOf(state.following(user).size()),
				"touxiang_check", user.touxiangCheck, "zhiye", user.zhiye, "hangye", user.hangye,
				"school", user.school, "guanzhuhangye", user.guanzhuHangye, "aihao", user.aihao,
				"shengao", user.shengao, "tizhong", user.tizhong, "xuexing", user.xuexing,
				"shanchang", user.shanchang, "jianli", user.jianli, "company", user.company,
				"company_check", user.companyCheck, "school_check", user.schoolCheck,
				"xingming_check", user.xingmingCheck, "hangye_check", user.hangyeCheck,
				"lahei", state.blacklisted(viewer, user) ? "1" : "0",
				"guanzhu", state.follows(viewer, user) ? "1" : "0",
				"beilahei", state.blacklisted(user, viewer) ? "1" : "0",
				"photos", photoItems(r, user), "fensi", fanRows);
		JsonObject reply = Http.obj("status", "1", "msg", "", "data", data);
		// Legacy MyUserHomePageActivity reads these at the top level.
		Map<Integer, Integer[]> received = new LinkedHashMap<Integer, Integer[]>();
		Map<Integer, java.util.Set<Integer>> senders = new LinkedHashMap<Integer, java.util.Set<Integer>>();
		for (State.GiftSent sent : state.giftsSent) {
			if (sent.to != user.id || state.gift(sent.gift) == null)
				continue;
			if (!received.containsKey(sent.gift)) {
				received.put(sent.gift, new Integer[] { 0 });
				senders.put(sent.gift, new java.util.HashSet<Integer>());
			}
			received.get(sent.gift)[0]++;
			senders.get(sent.gift).add(sent.from);
		}
		JsonArray gifts = new JsonArray();
		int giftCount = 0;
		for (Map.Entry<Integer, Integer[]> entry : received.entrySet()) {
			State.Gift gift = state.gift(entry.getKey());
			giftCount += entry.getValue()[0];
			gifts.add(Http.obj("GiftId", String.valueOf(gift.id), "Name", gift.name, "ImageUrl", r.image(gift.image),
					"People", String.valueOf(senders.get(gift.id).size()),
					"Number", String.valueOf(entry.getValue()[0]), "DanWei", gift.danwei));
		}
		// the photo screen (MyPhotoActivity) reads it for my own page too: closeness 0 to myself
		Object closeness = "";
		if (viewer != null) {
			int value = state.closeness(viewer, user);
			String title = "";
			int next = value;
			for (int i = 0; i < state.chenghu.size(); i++) {
				JsonObject level = state.chenghu.get(i).getAsJsonObject();
				int needed = level.get("QinMiDu").getAsInt();
				if (needed <= value) {
					title = level.get("ChengHu").getAsString();
				} else {
					next = needed;
					break;
				}
			}
			closeness = Http.obj("Value", value, "ChengHu", title, "NextLevel", next);
		}
		Object[] legacy = { "UserId", user.id, "Nickname", user.name, "Gender", user.gender,
				"Signature", user.signature, "TouXiang", r.image(user.avatar), "TouXiang_big", r.image(user.avatarBig),
				"Role", user.role, "LastLoginTime", user.lastLoginTime, "Longitude", user.longitude,
				"Latitude", user.latitude, "Birthdate", user.birthdate, "City", user.city, "XingZuo", user.xingzuo,
				"XueXing", user.xuexing, "LiWu", giftCount, "RenQi", popularity(user), "CaiFu", user.coins,
				"JiaZhi", user.shenjia, "Hobby", user.aihao, "Locations", user.detail("locations"),
				"SinaWeibo", user.sinaUid, "TWeibo", user.detail("tweibo"), "Douban", user.detail("douban"),
				"RenRen", user.detail("renren"), "Shengao", user.shengao, "Tizhong", user.tizhong,
				"Xiongwei", user.detail("xiongwei"), "Yaowei", user.detail("yaowei"), "Tunwei", user.detail("tunwei"),
				"Fensi", String.valueOf(fans.size()), "PopularBang", position(user, "Popular"),
				"ValueBang", position(user, "Shenjia"), "WealthBang", position(user, "Wealth"),
				"GuanZhu", state.follows(viewer, user) ? 1 : 0, "BeiZhuMing", remark(viewer, user),
				"LaHei", state.blacklisted(viewer, user) ? 1 : 0, "BeiLaHei", state.blacklisted(user, viewer) ? 1 : 0,
				"Photos", photoItems(r, user), "Gifts", gifts, "QinMiDu", closeness };
		for (int i = 0; i < legacy.length; i += 2)
			Http.put(reply, (String) legacy[i], legacy[i + 1]);
		return reply;
	}

	/** user/user_check.php: using. Verification status; "weitianxie_null" = company not filled in. */
	public Object userCheck(Http.Request r) {
		State.User user = me(r);
		if (user == null)
			return Http.obj("status", "0", "msg", "用户不存在", "data", new JsonObject());
		return Http.obj("status", "1", "msg", "", "data", Http.obj("user_id", user.id, "user_name", user.name,
				"xingming_check", user.xingmingCheck, "touxiang", r.image(user.avatar),
				"touxiang_check", user.touxiangCheck, "gender", user.gender,
				"company", user.company.length() == 0 ? "weitianxie_null" : user.company,
				"company_check", user.companyCheck, "school", user.school, "school_check", user.schoolCheck,
				"zhiye", user.zhiye, "hangye", user.hangye, "hangye_check", user.hangyeCheck));
	}

	/** user/user_data.php: using (load), or type=update with s and the fields (save). */
	public Object userData(Http.Request r) {
		State.User user = me(r);
		if (r.param("type").equals("update")) {
			if (!authorized(r))
				return Http.obj("status", 0, "msg", "验证失败，请重新登录");
			if (r.param("user_name").length() == 0)
				return Http.obj("status", 0, "msg", "昵称不能为空");
			user.name = r.param("user_name");
			user.signature = r.param("signature");
			user.province = r.param("province");
			user.city = r.param("city");
			user.aihao = r.param("aihao");
			user.company = r.param("company");
			user.zhiye = r.param("zhiye");
			user.hangye = r.param("hangye");
			user.school = r.param("school");
			user.guanzhuHangye = r.param("guanzhu_hangye");
			user.shanchang = r.param("shanchang");
			user.shengao = r.param("shengao");
			user.tizhong = r.param("tizhong");
			user.xuexing = r.param("xuexing");
			user.jianli = r.param("jianli");
			return Http.obj("status", 1, "msg", "保存成功");
		}
		if (user == null)
			return Http.obj("status", 0, "msg", "用户不存在", "data", new JsonObject());
		return Http.obj("status", 1, "msg", "", "data", Http.obj("user_id", user.id, "code", user.code,
				"user_name", user.name, "level", user.level, "shenjia", String.valueOf(user.shenjia),
				"gender", user.gender, "touxiang", r.image(user.avatar), "signature", user.signature,
				"province", user.province, "city", user.city, "aihao", user.aihao, "company", user.company,
				"zhiye", user.zhiye, "hangye", user.hangye, "school", user.school,
				"guanzhu_hangye", user.guanzhuHangye, "shanchang", user.shanchang, "shengao", user.shengao,
				"tizhong", user.tizhong, "xuexing", user.xuexing, "jianli", user.jianli,
				"touxiang_check", user.touxiangCheck));
	}

	/** user/modify.php: using (load), or type=edit with s and the legacy fields (save). */
	public Object modify(Http.Request r) {
		State.User user = me(r);
		if (r.param("type").equals("edit")) {
			if (!authorized(r))
				return Http.obj("success", "false", "error", Http.arr("验证失败，请重新登录"));
			if (r.param("nickname").length() == 0)
				return Http.obj("success", "false", "error", Http.arr("昵称不能为空"));
			String birthdate = user.birthdate;
			if (r.param("birthdate").length() > 0) {
				try {
					birthdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new SimpleDateFormat("yyyy/MM/dd").parse(r.param("birthdate")));
				} catch (ParseException e) {
					return Http.obj("success", "false", "error", Http.arr("生日格式错误"));
				}
			}
			user.name = r.param("nickname");
			user.birthdate = birthdate;
			user.xingzuo = r.param("xingzuo");
			user.province = r.param("province");
			user.city = r.param("city");
			user.shengao = r.param("shengao");
			user.tizhong = r.param("tizhong");
			user.xuexing = r.param("xuexing");
			user.shanchang = r.param("techang");
			user.aihao = r.param("hobby");
			user.school = r.param("school");
			user.company = r.param("company");
			user.zhiye = r.param("zhiye");
			user.jianli = r.param("jianli");
			for (String key : DETAIL_KEYS)
				user.detail.put(key, r.param(key));
			return Http.obj("success", "true", "error", Http.arr());
		}
		if (user == null)
			return Http.obj("success", "false", "error", Http.arr("用户不存在"));
		return detail(user);
	}

	/** user/user_detail.php: uid. The same flat profile as a modify.php load. */
	public Object userDetail(Http.Request r) {
		State.User user = state.user(r.param("uid"));
		if (user == null)
			return Http.obj("success", "false", "error", Http.arr("用户不存在"));
		return detail(user);
	}

	/** Flat legacy profile, keys lowercase as posted back, and capitalised as the bean's properties. */
	private JsonObject detail(State.User user) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("nickname", user.name);
		fields.put("birthdate", user.birthdate);
		fields.put("xingzuo", user.xingzuo);
		fields.put("province", user.province);
		fields.put("city", user.city);
		fields.put("shengao", user.shengao);
		fields.put("tizhong", user.tizhong);
		fields.put("xuexing", user.xuexing);
		fields.put("techang", user.shanchang);
		fields.put("hobby", user.aihao);
		fields.put("school", user.school);
		fields.put("company", user.company);
		fields.put("zhiye", user.zhiye);
		fields.put("jianli", user.jianli);
		for (String key : DETAIL_KEYS)
			fields.put(key, user.detail(key));
		JsonObject object = new JsonObject();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			object.addProperty(field.getKey(), field.getValue());
			object.addProperty(Character.toUpperCase(field.getKey().charAt(0)) + field.getKey().substring(1),
					field.getValue());
		}
		return object;
	}

	/** user/touxiang.php: using, s, multipart "photo". A new avatar waits for verification. */
	public Object touxiang(Http.Request r) {
		if (!authorized(r))
			return Http.obj("success", "0", "status", "0", "error", "验证失败", "msg", "验证失败");
		Object[] stored = storeUpload(r.files.get("photo"), 120);
		if (stored == null)
			return Http.obj("success", "0", "status", "0", "error", "图片无法识别", "msg", "图片无法识别");
		State.User user = me(r);
		user.avatarBig = (String) stored[0];
		user.avatar = (String) stored[1];
		user.touxiangCheck = "0";
		String small = r.image(user.avatar);
		String big = r.image(user.avatarBig);
		return Http.obj("success", "1", "status", "1", "error", "", "msg", "头像上传成功", "touxiang", small,
				"touxiang_big", big, "data", Http.obj("touxiang", small, "touxiang_big", big));
	}
}
