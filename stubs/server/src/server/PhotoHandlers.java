// Meeti backend replacement: the photo, like, chat image and bulk message paths.
package server;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;

/** Album photos, likes, chat images, the legacy bulk message. */
public class PhotoHandlers extends Handlers {

	PhotoHandlers(State state) {
		super(state);
	}

	String[][] routes() {
		return new String[][] { { "api/user/photo/upload.php", "upload" }, { "api/user/photo/delete.php", "delete" },
				{ "api/user/photo_info.php", "photoInfo" }, { "api/user/zan.php", "like" },
				{ "api/chat/photo.php", "chatPhoto" }, { "api/chat/qunfa.php", "bulkMessage" } };
	}

	/** user/photo/upload.php: using, s, multipart "photo". */
	public Object upload(Http.Request r) {
		if (!authorized(r))
			return Http.obj("success", "0", "error", "验证失败，请重新登录");
		Object[] stored = storeUpload(r.files.get("photo"), 240);
		if (stored == null)
			return Http.obj("success", "0", "error", "图片无法识别，请重新选择");
		State.Photo photo = new State.Photo();
		photo.id = state.nextId++;
		photo.user = me(r).id;
		photo.image = (String) stored[0];
		photo.thumb = (String) stored[1];
		photo.time = State.now();
		state.photos.add(photo);
		return Http.obj("success", "1", "error", "", "PhotoId", String.valueOf(photo.id),
				"Photo", r.image(photo.image), "Thumbnail", r.image(photo.thumb));
	}

	/** user/photo/delete.php: using, pid, s. Only the owner's own photo. */
	public Object delete(Http.Request r) {
		State.Photo photo = state.photo(r.intParam("pid"));
		if (!authorized(r) || photo == null || photo.user != me(r).id)
			return Http.obj("success", "0", "error", "无法删除这张照片");
		state.photos.remove(photo);
		return Http.obj("success", "1", "error", "");
	}

	/** user/photo_info.php: using, pid, visit=1 (a visit by someone else is counted). */
	public Object photoInfo(Http.Request r) {
		State.User me = me(r);
		State.Photo photo = state.photo(r.intParam("pid"));
		if (photo == null)
			return Http.obj("success", "0", "error", "照片不存在", "zan", 0, "QinMiDu", "", "zan_users", new JsonArray());
		if (r.param("visit").equals("1") && (me == null || me.id != photo.user))
			photo.visits++;
		List<State.User> likers = new ArrayList<State.User>();
		for (int i = photo.likes.size() - 1; i >= 0; i--) {
			if (state.user(photo.likes.get(i)) != null)
				likers.add(state.user(photo.likes.get(i)));
		}
		JsonArray rows = new JsonArray();
		for (State.User user : likers) {
			rows.add(Http.obj("UserId", user.id, "TouXiang", r.image(user.avatar), "Gender", user.gender,
					"Role", user.role, "Nickname", user.name, "Birthdate", user.birthdate, "XingZuo", user.xingzuo,
					"Longitude", user.longitude, "Latitude", user.latitude, "Signature", user.signature,
					"LastLoginTime", user.lastLoginTime));
		}
		return Http.obj("success", "1", "zan", photo.likes.size(), "visit", photo.visits,
				"QinMiDu", closeness(me, likers), "zan_users", rows);
	}

	/** user/zan.php: using, pid. One like per user; the liker earns the B0007 coins. */
	public Object like(Http.Request r) {
		State.User me = me(r);
		State.Photo photo = state.photo(r.intParam("pid"));
		if (me == null || photo == null)
			return Http.obj("success", 0, "error", "照片不存在");
		if (photo.likes.contains(me.id))
			return Http.obj("success", 0, "error", "你已经赞过这张照片了");
		photo.likes.add(me.id);
		int reward = (int) state.rule("B0007");
		if (reward > 0)
			state.addCoins(me, reward, "c", "赞照片奖励");
		return Http.obj("success", 1, "error", "", "zan", photo.likes.size());
	}

	/** chat/photo.php: multipart "photo" only. Commas would break the [Photo] message, so none. */
	public Object chatPhoto(Http.Request r) {
		Object[] stored = storeUpload(r.files.get("photo"), 240);
		if (stored == null)
			return Http.obj("success", "0", "error", "图片无法识别，请重新选择");
		return Http.obj("success", "1", "error", "", "Photo", r.image((String) stored[0]),
				"Thumbnail", r.image((String) stored[1]), "Width", stored[2], "Height", stored[3]);
	}

	/**
	 * chat/qunfa.php: using, s, msg (the text). Costs the B0011 coins; the message goes to the users
	 * in my city (of my position) as a chat from me, kept in bulkMessages. Plain-text reply "1,..."
	 * or "0,reason".
	 */
	public Object bulkMessage(Http.Request r) {
		if (!authorized(r))
			return Http.Reply.text("0,验证失败，请重新登录");
		State.User me = me(r);
		String text = r.param("msg");
		int cost = (int) state.rule("B0011");
		if (text.length() == 0)
			return Http.Reply.text("0,群发内容不能为空");
		if (me.coins < cost)
			return Http.Reply.text("0,美豆不足，每次群发需要" + cost + "美豆");
		String city = Geo.nearest(me.latitude, me.longitude).name;
		int sent = 0;
		for (State.User user : people()) {
			if (user.id != me.id && !state.blocked(me, user)
					&& Geo.nearest(user.latitude, user.longitude).name.equals(city)) {
				State.Note note = new State.Note();
				note.from = me.id;
				note.to = user.id;
				note.text = text;
				note.time = State.now();
				state.bulkMessages.add(note);
				sendChat(r, me.id, user.id, text);
				sent++;
			}
		}
		state.addCoins(me, cost, "x", "群发消息");
		return Http.Reply.text("1," + sent);
	}
}
