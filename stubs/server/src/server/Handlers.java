// Meeti backend replacement: the base of the handler classes.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Base of the handler classes: each names its paths (under the site root) and the public method
 * `Object name(Http.Request)` that answers each; replies are JSON elements or Http.Reply. Also the
 * user/photo shapes that several paths share (api.md 0.4) and the XMPP side effects.
 */
public abstract class Handlers {

	protected final State state;

	Handlers(State state) {
		this.state = state;
	}

	/** { path, method name } pairs. */
	abstract String[][] routes();

	// ----------------------------------------------------------------- who is asking

	State.User me(Http.Request r) {
		return state.user(r.param("using"));
	}

	/** The `s` key matches the `using` user (MeetiUtil.calcAuthKey). */
	boolean authorized(Http.Request r) {
		return me(r) != null && State.authKey(r.param("using")).equalsIgnoreCase(r.param("s"));
	}

	// ----------------------------------------------------------------- shared shapes

	/** U1 (new-UI row) with the U2 keys: the remark is the viewer's. */
	JsonObject userRow(Http.Request r, State.User viewer, State.User user) {
		return Http.obj("user_id", user.id, "user_name", user.name, "touxiang", r.image(user.avatar),
				"touxiang_check", user.touxiangCheck, "province", user.province, "city", user.city,
				"gender", user.gender, "shenjia", String.valueOf(user.shenjia), "level", user.level,
				"beizhuming", remark(viewer, user));
	}

	JsonArray userRows(Http.Request r, State.User viewer, List<State.User> users) {
		JsonArray rows = new JsonArray();
		for (State.User user : users)
			rows.add(userRow(r, viewer, user));
		return rows;
	}

	/** L (legacy PascalCase user) with BeiZhuMing and MemberType. */
	JsonObject legacyUser(Http.Request r, State.User viewer, State.User user) {
		return Http.obj("UserId", user.id, "Nickname", user.name, "Photo", r.image(user.avatar),
				"Gender", user.gender, "Role", user.role, "Longitude", user.longitude,
				"Latitude", user.latitude, "Signature", user.signature,
				"LastLoginTime", user.lastLoginTime, "Birthdate", user.birthdate, "XingZuo", user.xingzuo,
				"BeiZhuMing", remark(viewer, user), "MemberType", "");
	}

	JsonArray legacyUsers(Http.Request r, State.User viewer, List<State.User> users) {
		JsonArray rows = new JsonArray();
		for (State.User user : users)
			rows.add(legacyUser(r, viewer, user));
		return rows;
	}

	/** QMD: the viewer's closeness to each listed user. */
	JsonArray closeness(State.User viewer, List<State.User> users) {
		JsonArray rows = new JsonArray();
		for (State.User user : users)
			rows.add(Http.obj("UserId", user.id, "QinMiDu", state.closeness(viewer, user)));
		return rows;
	}

	/** One body for the new and the legacy list readers: data[U1], QinMiDu and Users[L]. */
	JsonObject userList(Http.Request r, State.User viewer, List<State.User> users) {
		return Http.obj("status", "1", "msg", "", "data", userRows(r, viewer, users),
				"QinMiDu", closeness(viewer, users), "Users", legacyUsers(r, viewer, users));
	}

	/** P (photo item). */
	JsonObject photoItem(Http.Request r, State.Photo photo) {
		return Http.obj("PhotoId", String.valueOf(photo.id), "PhotoImage", r.image(photo.image),
				"Thumbnail", r.image(photo.thumb));
	}

	JsonArray photoItems(Http.Request r, State.User user) {
		JsonArray items = new JsonArray();
		for (State.Photo photo : state.photosOf(user))
			items.add(photoItem(r, photo));
		return items;
	}

	/** R (RankListBean, read by Gson). */
	JsonObject rankRow(Http.Request r, State.User user, int position, double value) {
		return Http.obj("UserId", user.id, "Position", position, "Nickname", user.name,
				"Photo", r.image(user.avatar), "Role", user.role, "Value", value, "WealthHidden", 0);
	}

	String remark(State.User viewer, State.User user) {
		if (viewer == null)
			return "";
		String remark = viewer.remarks.get(String.valueOf(user.id));
		return remark == null ? "" : remark;
	}

	// ----------------------------------------------------------------- rankings

	/** Popularity: visits (renqi) plus 10 per fan plus 1 per like received. */
	int popularity(State.User user) {
		int likes = 0;
		for (State.Photo photo : state.photosOf(user))
			likes += photo.likes.size();
		return user.renqi + 10 * state.fans(user).size() + likes;
	}

	/** Users that appear in rankings and searches: everyone but the system account. */
	List<State.User> people() {
		List<State.User> list = new ArrayList<State.User>();
		for (State.User user : state.users.values()) {
			if (user.id != State.SYSTEM_USER)
				list.add(user);
		}
		return list;
	}

	/** "Popular", "Wealth" or "NewUser" order, best first. */
	List<State.User> ranked(List<State.User> users, final String type) {
		List<State.User> list = new ArrayList<State.User>(users);
		Collections.sort(list, new Comparator<State.User>() {
			public int compare(State.User a, State.User b) {
				if (type.equalsIgnoreCase("Wealth"))
					return b.coins - a.coins;
				if (type.equalsIgnoreCase("NewUser"))
					return b.registerTime.compareTo(a.registerTime) != 0 ? b.registerTime.compareTo(a.registerTime) : b.id - a.id;
				if (type.equalsIgnoreCase("Shenjia"))
					return b.shenjia - a.shenjia;
				return popularity(b) - popularity(a);
			}
		});
		return list;
	}

	double rankValue(State.User user, String type) {
		if (type.equalsIgnoreCase("Wealth"))
			return user.coins;
		if (type.equalsIgnoreCase("NewUser") || type.equalsIgnoreCase("Shenjia"))
			return user.shenjia;
		return popularity(user);
	}

	/** 1-based position of the user in the ranking, 0 when absent. */
	int position(State.User user, String type) {
		return ranked(people(), type).indexOf(user) + 1;
	}

	// ----------------------------------------------------------------- XMPP side effects

	void sendAdmin(Http.Request r, final int to, final String body) {
		r.later(new Runnable() {
			public void run() {
				Xmpp.sendAdmin(String.valueOf(to), body);
			}
		});
	}

	void sendChat(Http.Request r, final int from, final int to, final String text) {
		r.later(new Runnable() {
			public void run() {
				Xmpp.sendChat(String.valueOf(from), String.valueOf(to), text);
			}
		});
	}

	void registerXmpp(Http.Request r, final int user, final String password) {
		r.later(new Runnable() {
			public void run() {
				Xmpp.register(String.valueOf(user), password);
			}
		});
	}

	void changeXmppPassword(Http.Request r, final int user, final String password) {
		r.later(new Runnable() {
			public void run() {
				Xmpp.changePassword(String.valueOf(user), password);
			}
		});
	}

	// ----------------------------------------------------------------- uploads

	/** Stores an uploaded image and a thumbnail; returns {image, thumb, width, height} or null. */
	Object[] storeUpload(byte[] data, int thumbSide) {
		if (data == null || data.length == 0)
			return null;
		java.awt.image.BufferedImage decoded = State.decode(data);
		if (decoded == null)
			return null;
		String image = state.addImage(data);
		String thumb = state.addImage(State.thumbnail(decoded, thumbSide));
		return new Object[] { image, thumb, decoded.getWidth(), decoded.getHeight() };
	}
}
