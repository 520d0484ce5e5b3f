// Meeti backend replacement: the account paths (login, registration, settings, position).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Login, XMPP settings, registration, global settings, position, account fields. */
public class AccountHandlers extends Handlers {

	AccountHandlers(State state) {
		super(state);
	}

	String[][] routes() {
		return new String[][] { { "api/login.php", "login" }, { "api/getConfig.php", "getConfig" },
				{ "api/autologin.php", "autologin" }, { "api/settings.php", "settings" },
				{ "api/location.php", "location" }, { "api/checkReg.php", "checkReg" },
				{ "api/getMeiYuNo.php", "getMeiYuNo" }, { "api/register.php", "register" },
				{ "api/user/manage.php", "manage" } };
	}

	/** The account as typed: phone number, account number (meiyuhao) or user id. */
	private State.User account(String typed) {
		State.User user = state.byPhone(typed);
		if (user == null)
			user = state.byCode(typed);
		if (user == null)
			user = state.user(typed);
		return user;
	}

	/** login.php: user_name, password. */
	public Object login(Http.Request r) {
		State.User user = account(r.param("user_name"));
		if (user == null || !user.password.equals(r.param("password")))
			return Http.obj("status", "0", "msg", Http.arr("账号或密码错误，请重新输入"), "data", new JsonObject());
		user.lastLoginTime = State.now();
		return Http.obj("status", "1", "msg", "登录成功", "data", Http.obj("user_id", String.valueOf(user.id),
				"user_name", user.name, "gender", user.gender, "touxiang", r.image(user.avatar),
				"touxiang_big", r.image(user.avatarBig), "code", user.code));
	}

	/** getConfig.php: using, string = MD5(MD5("yyyy-MM") + using) for the device's month. */
	public Object getConfig(Http.Request r) {
		String using = r.param("using");
		boolean valid = false;
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -1);
		for (int i = 0; i < 3; i++) {
			String key = State.md5(State.md5(new SimpleDateFormat("yyyy-MM").format(month.getTime())) + using);
			valid |= key.equalsIgnoreCase(r.param("string"));
			month.add(Calendar.MONTH, 1);
		}
		if (state.user(using) == null || !valid)
			return Http.obj("status", "0", "msg", "验证失败", "data", new JsonObject());
		return Http.obj("status", "1", "msg", "ok", "data", Http.obj(
				"openfireYu", System.getProperty("meeti.xmpp.domain", "localhost"),
				"openfireHost", System.getProperty("meeti.xmpp.host", "127.0.0.1"),
				"openfirePort", System.getProperty("meeti.xmpp.port", "5222")));
	}

	/** autologin.php: device, using, token (device id); records the login. */
	public Object autologin(Http.Request r) {
		State.User user = me(r);
		if (user == null)
			return Http.obj("success", "0", "error", "用户不存在");
		user.lastLoginTime = State.now();
		user.token = r.param("token");
		return Http.obj("success", "1", "error", "");
	}

	/** settings.php: counters, rules, closeness titles. */
	public Object settings(Http.Request r) {
		int vusers = 0;
		for (State.User user : people()) {
			if (user.role.equals("VUser"))
				vusers++;
		}
		return Http.obj("Users", people().size(), "VUsers", vusers, "Groups", state.groups.size(),
				"Rules", state.rules, "ChengHu", state.chenghu);
	}

	/**
	 * location.php: using, long, la. Moving into another city tells the users already there
	 * ([OuYu]) and the mover ([OuYu0]), and records the encounters for ouyu.php.
	 */
	public Object location(Http.Request r) {
		State.User user = me(r);
		Double longitude = Http.toDouble(r.param("long"));
		Double latitude = Http.toDouble(r.param("la"));
		if (user == null || longitude == null || latitude == null)
			return Http.obj("success", "0", "error", "参数错误");
		user.longitude = longitude.doubleValue();
		user.latitude = latitude.doubleValue();
		String city = Geo.nearest(user.latitude, user.longitude).name;
		if (!city.equals(user.locationCity)) {
			user.locationCity = city;
			List<State.User> met = new ArrayList<State.User>();
			for (State.User other : people()) {
				if (other.id != user.id && city.equals(other.locationCity) && !state.blocked(user, other))
					met.add(other);
			}
			for (State.User other : met) {
				encounter(user, other, "你在" + city + "偶遇了" + other.name);
				encounter(other, user, user.name + "也来到了" + city);
				sendAdmin(r, other.id, "[OuYu]" + user.id + "|" + user.name + "也来到了" + city);
			}
			if (met.size() > 0)
				sendAdmin(r, user.id, "[OuYu0]" + met.size() + "|" + city + "有" + met.size() + "位美遇用户与你同城");
		}
		return Http.obj("success", "1", "error", "");
	}

	private void encounter(State.User user, State.User other, String body) {
		State.Encounter encounter = new State.Encounter();
		encounter.user = user.id;
		encounter.other = other.id;
		encounter.body = body;
		encounter.time = State.now();
		state.encounters.add(encounter);
	}

	/** checkReg.php: phone, type=0 (the SMS code itself is made up by the client). */
	public Object checkReg(Http.Request r) {
		String phone = r.param("phone");
		if (!phone.matches("1\\d{10}"))
			return Http.obj("status", "0", "msg", "请输入正确的手机号码");
		if (state.byPhone(phone) != null)
			return Http.obj("status", "0", "msg", "该手机号已经注册");
		return Http.obj("status", "1", "msg", "验证码已发送");
	}

	/** getMeiYuNo.php: free account numbers and some taken ones. */
	public Object getMeiYuNo(Http.Request r) {
		JsonArray noused = new JsonArray();
		for (int number = state.firstCode; noused.size() < 16; number++) {
			if (state.byCode(String.valueOf(number)) == null)
				noused.add(number(String.valueOf(number), "0"));
		}
		JsonArray used = new JsonArray();
		List<State.User> all = people();
		for (int i = all.size() - 1; i >= 0 && used.size() < 4; i--) {
			if (all.get(i).code.length() > 0)
				used.add(number(all.get(i).code, "1"));
		}
		return Http.obj("status", "1", "msg", "请选择你的美遇号", "data", Http.obj("noused", noused, "used", used));
	}

	/** A number whose last two digits repeat is a "good" one. */
	private JsonObject number(String nums, String isUsed) {
		int length = nums.length();
		boolean good = length >= 2 && nums.charAt(length - 1) == nums.charAt(length - 2);
		return Http.obj("nums", nums, "is_used", isUsed, "is_good", good ? "1" : "0");
	}

	/**
	 * register.php (NewRegister4): phone|phone_number, password, user_name|nickname, gender,
	 * zhiye|profession, province|provinceCurrent, city|currCity, code|meiyuhao.
	 */
	public Object register(Http.Request r) {
		String phone = r.param("phone", "phone_number");
		String password = r.param("password");
		String name = r.param("user_name", "nickname");
		String code = r.param("code", "meiyuhao");
		String gender = r.param("gender").equalsIgnoreCase("Female") ? "Female" : "Male";
		String error = null;
		if (!phone.matches("1\\d{10}"))
			error = "请输入正确的手机号码";
		else if (state.byPhone(phone) != null)
			error = "该手机号已经注册";
		else if (password.length() < 6 || password.length() > 16)
			error = "密码长度应为6-16位";
		else if (name.length() == 0)
			error = "请输入名字";
		else if (code.length() > 0 && (!code.matches("\\d+") || state.byCode(code) != null))
			error = "该美遇号已被使用，请重新选择";
		if (error != null)
			return Http.obj("status", "0", "msg", error, "data", new JsonObject());
		if (code.length() == 0) {
			int number = state.firstCode;
			while (state.byCode(String.valueOf(number)) != null)
				number++;
			code = String.valueOf(number);
		}
		State.User user = new State.User();
		for (Integer id : state.users.keySet())
			user.id = Math.max(user.id, id.intValue() + 1);
		user.phone = phone;
		user.password = password;
		user.name = name;
		user.code = code;
		user.gender = gender;
		user.zhiye = r.param("zhiye", "profession");
		user.province = r.param("province", "provinceCurrent");
		user.city = r.param("city", "currCity");
		user.color = gender.equals("Female") ? "#e8a0b8" : "#90b0e0";
		user.avatarBig = state.addImage(State.solidPng(user.color, 480, 480));
		user.avatar = state.addImage(State.solidPng(user.color, 120, 120));
		user.registerTime = State.now();
		user.lastLoginTime = user.registerTime;
		state.users.put(user.id, user);
		// The system account and each new user follow each other.
		State.User system = state.user(State.SYSTEM_USER);
		if (system != null) {
			user.following.add(system.id);
			system.following.add(user.id);
		}
		registerXmpp(r, user.id, password);
		return Http.obj("status", "1", "msg", "注册成功", "data", Http.obj("user_id", String.valueOf(user.id),
				"user_name", user.name, "code", user.code, "gender", user.gender,
				"touxiang", r.image(user.avatar), "touxiang_big", r.image(user.avatarBig)));
	}

	/** user/manage.php: using, s, f (password, nickname, signature, beizhuming), v, uid. */
	public Object manage(Http.Request r) {
		State.User user = me(r);
		if (!authorized(r))
			return Http.obj("status", "0", "success", "0", "msg", "验证失败");
		String field = r.param("f");
		String value = r.params.containsKey("v") ? r.params.get("v") : "";
		if (field.equals("password")) {
			if (value.length() < 6 || value.length() > 16)
				return Http.obj("status", "0", "success", "0", "msg", "密码长度应为6-16位");
			user.password = value;
			changeXmppPassword(r, user.id, value);
		} else if (field.equals("nickname")) {
			if (value.trim().length() == 0)
				return Http.obj("status", "0", "success", "0", "msg", "昵称不能为空");
			user.name = value.trim();
		} else if (field.equals("signature")) {
			user.signature = value;
		} else if (field.equals("beizhuming")) {
			State.User other = state.user(r.param("uid"));
			if (other == null)
				return Http.obj("status", "0", "success", "0", "msg", "用户不存在");
			if (value.trim().length() == 0)
				user.remarks.remove(String.valueOf(other.id));
			else
				user.remarks.put(String.valueOf(other.id), value.trim());
		} else {
			return Http.obj("status", "0", "success", "0", "msg", "不支持的修改项");
		}
		return Http.obj("status", "1", "success", "1", "msg", "修改成功");
	}
}
