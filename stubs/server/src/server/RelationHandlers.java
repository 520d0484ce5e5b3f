// Meeti backend replacement: the follow, blacklist and relation paths.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Follow, blacklist, report, relation lists, chat headers, recommendations, encounters. */
public class RelationHandlers extends Handlers {

	RelationHandlers(State state) {
		super(state);
	}

	String[][] routes() {
		return new String[][] { { "api/user/guanzhu.php", "follow" }, { "api/user/guanzhu_cancel.php", "unfollow" },
				{ "api/user/guanzhu_push.php", "followPush" }, { "api/user/lahei.php", "blacklist" },
				{ "api/user/lahei_cancel.php", "unblacklist" }, { "api/user/lahei_users.php", "blacklistUsers" },
				{ "api/user/jubao.php", "report" }, { "api/user/friend/guanzhu.php", "relations" },
				{ "api/user/friend/chatusers.php", "chatUsers" }, { "api/user/friend/friend.php", "friends" },
				{ "api/msgcenter/fensi.php", "fans" }, { "api/tuijian.php", "dailyRecommend" },
				{ "api/user/friend/tuijian.php", "recommendFriends" }, { "api/user/ouyu.php", "ouyu" } };
	}

	/** Follows and sends "[GuanZhu]<follower>|text"; null when done, else the error text. */
	private String doFollow(Http.Request r, State.User me, State.User other) {
		if (me == null || other == null)
			return "用户不存在";
		if (me.id == other.id)
			return "不能关注自己";
		if (state.blacklisted(other, me))
			return "对方已将你拉黑，无法关注";
		if (state.follows(me, other))
			return "你已经关注了TA";
		me.blacklist.remove(Integer.valueOf(other.id));
		me.following.add(other.id);
		state.addCloseness(me, other, (int) state.rule("D0001"));
		sendAdmin(r, other.id, "[GuanZhu]" + me.id + "|" + me.name + "关注了你");
		return null;
	}

	/** user/guanzhu.php: using, uid. */
	public Object follow(Http.Request r) {
		String error = doFollow(r, me(r), state.user(r.param("uid")));
		return error == null ? Http.obj("status", "1", "msg", "关注成功") : Http.obj("status", "0", "msg", error);
	}

	/** user/guanzhu_push.php: using, uid (from the daily recommendation). */
	public Object followPush(Http.Request r) {
		String error = doFollow(r, me(r), state.user(r.param("uid")));
		return error == null ? Http.obj("status", "1", "msg", "关注成功，已通知对方") : Http.obj("status", "0", "msg", error);
	}

	/** user/guanzhu_cancel.php: using, uid. */
	public Object unfollow(Http.Request r) {
		State.User me = me(r);
		State.User other = state.user(r.param("uid"));
		if (me == null || other == null || !me.following.remove(Integer.valueOf(other.id)))
			return Http.obj("status", "0", "msg", "你没有关注TA");
		return Http.obj("status", "1", "msg", "已取消关注");
	}

	/** user/lahei.php: using, uid. Ends the follows both ways and sends "[LaHei]<uid>|text". */
	public Object blacklist(Http.Request r) {
		State.User me = me(r);
		State.User other = state.user(r.param("uid"));
		if (me == null || other == null || me.id == other.id)
			return Http.obj("status", "0", "msg", "用户不存在");
		if (state.blacklisted(me, other))
			return Http.obj("status", "0", "msg", "你已经拉黑了TA");
		me.blacklist.add(other.id);
		me.following.remove(Integer.valueOf(other.id));
		other.following.remove(Integer.valueOf(me.id));
		sendAdmin(r, other.id, "[LaHei]" + me.id + "|" + me.name + "把你加入了黑名单");
		return Http.obj("status", "1", "msg", "已加入黑名单");
	}

	/** user/lahei_cancel.php: using, uid. */
	public Object unblacklist(Http.Request r) {
		State.User me = me(r);
		State.User other = state.user(r.param("uid"));
		if (me == null || other == null || !me.blacklist.remove(Integer.valueOf(other.id)))
			return Http.obj("status", "0", "msg", "TA不在你的黑名单中");
		return Http.obj("status", "1", "msg", "已取消拉黑");
	}

	/** user/lahei_users.php: using. data[U1], and QinMiDu + Users[L] for the legacy screen. */
	public Object blacklistUsers(Http.Request r) {
		State.User me = me(r);
		List<State.User> list = new ArrayList<State.User>();
		if (me != null) {
			for (int i = me.blacklist.size() - 1; i >= 0; i--) {
				if (state.user(me.blacklist.get(i)) != null)
					list.add(state.user(me.blacklist.get(i)));
			}
		}
		return userList(r, me, list);
	}

	/** user/jubao.php: using, uid. */
	public Object report(Http.Request r) {
		State.User me = me(r);
		State.User other = state.user(r.param("uid"));
		if (me == null || other == null)
			return Http.obj("status", "0", "msg", "用户不存在");
		State.Note note = new State.Note();
		note.from = me.id;
		note.to = other.id;
		note.time = State.now();
		state.reports.add(note);
		return Http.obj("status", "1", "msg", "举报成功，感谢你的反馈");
	}

	/**
	 * user/friend/guanzhu.php: using, type 1 = mutual, 2 = following, 3 = fans; without type (legacy
	 * FriendActivity) the following list filtered by `name`. Newest first; in the mutual list the
	 * system account comes last (the message tab takes its "GM" row from the last one).
	 */
	public Object relations(Http.Request r) {
		State.User me = me(r);
		List<State.User> list = new ArrayList<State.User>();
		if (me != null) {
			String type = r.param("type");
			if (type.equals("1") || type.equalsIgnoreCase("meiyu"))
				list = state.mutual(me);
			else if (type.equals("3"))
				list = state.fans(me);
			else
				list = state.following(me);
			Collections.reverse(list);
			if (type.equals("1") || type.equalsIgnoreCase("meiyu")) {
				State.User system = state.user(State.SYSTEM_USER);
				if (list.remove(system))
					list.add(system);
			}
			list = named(me, list, r.param("name"));
		}
		return userList(r, me, list);
	}

	private List<State.User> named(State.User viewer, List<State.User> users, String name) {
		if (name.length() == 0)
			return users;
		List<State.User> list = new ArrayList<State.User>();
		for (State.User user : users) {
			if (user.name.contains(name) || remark(viewer, user).contains(name) || user.code.equals(name))
				list.add(user);
		}
		return list;
	}

	/** user/friend/chatusers.php: using, ids (or id), optional name. Only the requested users. */
	public Object chatUsers(Http.Request r) {
		State.User me = me(r);
		List<State.User> list = new ArrayList<State.User>();
		for (Integer id : Http.ids(r.param("ids", "id"))) {
			if (state.user(id) != null)
				list.add(state.user(id));
		}
		return userList(r, me, named(me, list, r.param("name")));
	}

	/** user/friend/friend.php: using, name. Mutual follows. */
	public Object friends(Http.Request r) {
		State.User me = me(r);
		List<State.User> list = me == null ? new ArrayList<State.User>() : state.mutual(me);
		Collections.reverse(list);
		return userList(r, me, named(me, list, r.param("name")));
	}

	/** msgcenter/fensi.php: using. My fans. */
	public Object fans(Http.Request r) {
		State.User me = me(r);
		List<State.User> list = me == null ? new ArrayList<State.User>() : state.fans(me);
		Collections.reverse(list);
		return userList(r, me, list);
	}

	/** Others the user may be shown: not the system account, no blacklist either way. */
	private List<State.User> candidates(State.User me) {
		List<State.User> list = new ArrayList<State.User>();
		for (State.User user : people()) {
			if (me == null || (user.id != me.id && !state.blocked(me, user)))
				list.add(user);
		}
		return list;
	}

	/**
	 * tuijian.php: using. Today's recommendation: up to 3 users I don't follow yet, the other
	 * gender first, then by level and popularity.
	 */
	public Object dailyRecommend(Http.Request r) {
		final State.User me = me(r);
		List<State.User> list = new ArrayList<State.User>();
		if (me != null) {
			for (State.User user : candidates(me)) {
				if (!state.follows(me, user))
					list.add(user);
			}
		}
		Collections.sort(list, new Comparator<State.User>() {
			public int compare(State.User a, State.User b) {
				boolean aOther = !a.gender.equals(me.gender), bOther = !b.gender.equals(me.gender);
				if (aOther != bOther)
					return aOther ? -1 : 1;
				if (a.level != b.level)
					return b.level - a.level;
				return popularity(b) - popularity(a);
			}
		});
		JsonArray rows = new JsonArray();
		for (int i = 0; i < list.size() && i < 3; i++) {
			State.User user = list.get(i);
			rows.add(Http.obj("user_id", user.id, "user_name", user.name, "level", String.valueOf(user.level),
					"shenjia", String.valueOf(user.shenjia), "zhiye", user.zhiye, "city", user.city,
					"gender", user.gender, "touxiang_check", user.touxiangCheck, "touxiang", r.image(user.avatar),
					"touxiang_big", r.image(user.avatarBig)));
		}
		return Http.obj("status", "1", "msg", "", "data", rows);
	}

	/**
	 * user/friend/tuijian.php: using. People who share my company (laiyuan 0), school (1) or trade
	 * (2), with whether I follow them.
	 */
	public Object recommendFriends(Http.Request r) {
		State.User me = me(r);
		JsonArray rows = new JsonArray();
		if (me != null) {
			for (State.User user : candidates(me)) {
				String source = null;
				if (same(me.company, user.company))
					source = "0";
				else if (same(me.school, user.school))
					source = "1";
				else if (same(me.hangye, user.hangye) || same(me.zhiye, user.zhiye) || same(me.zhiye, user.hangye)
						|| same(me.hangye, user.zhiye))
					source = "2";
				if (source == null)
					continue;
				JsonObject row = userRow(r, me, user);
				Http.put(row, "level", String.valueOf(user.level));
				Http.put(row, "laiyuan", source);
				Http.put(row, "is_guanzhu", state.follows(me, user) ? "1" : "0");
				rows.add(row);
			}
		}
		return Http.obj("status", "1", "msg", "", "data", rows);
	}

	private static boolean same(String a, String b) {
		return a.trim().length() > 0 && a.trim().equals(b.trim());
	}

	/** user/ouyu.php: using, type=3. My same-city encounters, newest first. */
	public Object ouyu(Http.Request r) {
		State.User me = me(r);
		JsonArray rows = new JsonArray();
		if (me != null) {
			for (int i = state.encounters.size() - 1; i >= 0; i--) {
				State.Encounter encounter = state.encounters.get(i);
				State.User other = state.user(encounter.other);
				if (encounter.user != me.id || other == null || state.blocked(me, other))
					continue;
				rows.add(Http.obj("body", encounter.body, "touxiang", r.image(other.avatar), "user_name", other.name,
						"level", String.valueOf(other.level), "touxiang_check", other.touxiangCheck,
						"beizhuming", remark(me, other), "shenjia", String.valueOf(other.shenjia),
						"gender", other.gender, "user_id", String.valueOf(other.id), "fuid", String.valueOf(me.id),
						"type", "3", "time", encounter.time));
			}
		}
		return Http.obj("status", "1", "msg", "", "data", rows);
	}
}
