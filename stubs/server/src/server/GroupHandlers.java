// Meeti backend replacement: the group (circle) paths.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Groups (circles): members, requests, photos, activities, sign-ups and Q&A. */
public class GroupHandlers extends Handlers {

	GroupHandlers(State state) {
		super(state);
	}

	String[][] routes() {
		return new String[][] { { "api/group/membersapply.php", "applications" },
				{ "api/group/enrollmembers.php", "enroll" }, { "api/group/members2invited.php", "invitable" },
				{ "api/group/invitemembers_new.php", "invite" }, { "api/group/members.php", "members" },
				{ "api/group/adminmembers.php", "toggleAdmins" }, { "api/group/removemembers.php", "remove" },
				{ "api/group/mapGroups.php", "mapGroups" }, { "api/group/photo/upload.php", "uploadPhoto" },
				{ "api/group/activityDetail.php", "activityDetail" }, { "api/group/Wenwen.php", "questions" },
				{ "api/group/Baoming.php", "signUp" }, { "api/group/getGroups.php", "myGroups" },
				{ "api/group/groupInfo.php", "groupInfo" }, { "api/group/joinGroup.php", "join" },
				{ "api/group/quitGroup.php", "quit" } };
	}

	static boolean manager(State.Group group, int user) {
		String type = State.memberType(group, user);
		return type.equals("1Owner") || type.equals("2Admin");
	}

	/** The group row of mapGroups.php (MapGroupAnnotaionBean keys), also used by getGroups/groupInfo. */
	JsonObject groupRow(Http.Request r, State.Group group, State.User viewer) {
		return Http.obj("group_id", String.valueOf(group.id), "name", group.name, "type", group.type,
				"owner", String.valueOf(group.owner), "gender", group.gender, "created_time", group.created,
				"group_image", r.image(group.image),
				"member_type", viewer == null ? "" : State.memberType(group, viewer.id), "province", group.province,
				"city", group.city, "longitude", String.valueOf(group.longitude),
				"latitude", String.valueOf(group.latitude), "zan", String.valueOf(group.zan),
				"private", group.isPrivate, "status", group.status, "intro", group.intro,
				"member_count", String.valueOf(group.members.size()));
	}

	/** A member row (MemberInfoBean): L plus MemberType. */
	JsonObject memberRow(Http.Request r, State.User viewer, State.User user, String type) {
		JsonObject row = legacyUser(r, viewer, user);
		Http.put(row, "MemberType", type);
		return row;
	}

	JsonArray memberRows(Http.Request r, State.User viewer, State.Group group) {
		List<State.Member> members = new ArrayList<State.Member>(group.members);
		Collections.sort(members, new Comparator<State.Member>() {
			public int compare(State.Member a, State.Member b) {
				return a.type.compareTo(b.type);
			}
		});
		JsonArray rows = new JsonArray();
		for (State.Member member : members) {
			if (state.user(member.user) != null)
				rows.add(memberRow(r, viewer, state.user(member.user), member.type));
		}
		return rows;
	}

	/** The activity row (GroupActivityBean keys). */
	JsonObject activityRow(Http.Request r, State.Activity activity, State.User viewer) {
		State.User publisher = state.user(activity.publisher);
		return Http.obj("activity_id", String.valueOf(activity.id), "group_id", String.valueOf(activity.group),
				"activity_title", activity.title, "activity_image", r.image(activity.image),
				"activity_place", activity.place, "activity_start_time", activity.start,
				"activity_end_time", activity.end, "publisher_id", String.valueOf(activity.publisher),
				"publisher", publisher == null ? "" : publisher.name, "longitude", String.valueOf(activity.longitude),
				"latitude", String.valueOf(activity.latitude), "private", activity.isPrivate,
				"members", String.valueOf(activity.signups.size()),
				"baoming", viewer != null && activity.signups.contains(viewer.id) ? "1" : "0");
	}

	// ----------------------------------------------------------------- membership

	/** group/membersapply.php: using. Requests to join the groups I manage. */
	public Object applications(Http.Request r) {
		State.User me = me(r);
		JsonArray rows = new JsonArray();
		for (State.Group group : state.groups) {
			if (me == null || !manager(group, me.id))
				continue;
			for (Integer id : group.applicants) {
				State.User user = state.user(id);
				if (user == null)
					continue;
				JsonObject row = memberRow(r, me, user, "");
				Http.put(row, "GroupId", String.valueOf(group.id));
				Http.put(row, "GroupName", group.name);
				rows.add(row);
			}
		}
		return Http.obj("Users", rows);
	}

	/** group/enrollmembers.php: using, s, ids = "uid:gid,...", action = Pass | Deny. */
	public Object enroll(Http.Request r) {
		if (!authorized(r))
			return Http.obj("success", "0", "error", "验证失败");
		State.User me = me(r);
		boolean pass = r.param("action").equalsIgnoreCase("Pass");
		for (String pair : r.param("ids").split(",")) {
			String[] parts = pair.split(":");
			if (parts.length != 2)
				continue;
			State.User user = state.user(parts[0].trim());
			State.Group group = state.group(Http.toInt(parts[1], -1));
			if (user == null || group == null || !manager(group, me.id) || !group.applicants.contains(user.id))
				continue;
			group.applicants.remove(Integer.valueOf(user.id));
			if (pass && State.memberType(group, user.id).length() == 0) {
				group.members.add(new State.Member(user.id, "3Member"));
				sendAdmin(r, user.id, "[GroupPass]" + group.id + "|你已加入圈子" + group.name);
			}
		}
		return Http.obj("success", "1", "error", "");
	}

	/** group/members2invited.php: gid, using, name. My mutual friends not yet in the group. */
	public Object invitable(Http.Request r) {
		State.User me = me(r);
		State.Group group = state.group(r.intParam("gid"));
		List<State.User> list = new ArrayList<State.User>();
		if (me != null && group != null) {
			for (State.User user : state.mutual(me)) {
				if (user.id == State.SYSTEM_USER || State.memberType(group, user.id).length() > 0)
					continue;
				String name = r.param("name");
				if (name.length() == 0 || user.name.contains(name) || remark(me, user).contains(name))
					list.add(user);
			}
		}
		return Http.obj("QinMiDu", closeness(me, list), "Users", legacyUsers(r, me, list));
	}

	/** group/invitemembers_new.php: using, gid, ids = "12,30,". Adds them (owner or admin only). */
	public Object invite(Http.Request r) {
		State.User me = me(r);
		State.Group group = state.group(r.intParam("gid"));
		if (me == null || group == null || !manager(group, me.id))
			return Http.obj("success", "0", "error", "只有圈主和管理员可以邀请成员");
		for (Integer id : Http.ids(r.param("ids"))) {
			State.User user = state.user(id);
			if (user == null || State.memberType(group, id).length() > 0 || state.blocked(me, user))
				continue;
			group.members.add(new State.Member(id, "3Member"));
			group.applicants.remove(id);
			sendAdmin(r, id, "[InviteMembers]" + group.id + "|" + me.name + "邀请你加入了圈子" + group.name);
		}
		return Http.obj("success", "1", "error", "");
	}

	/** group/members.php: gid, using. */
	public Object members(Http.Request r) {
		State.Group group = state.group(r.intParam("gid"));
		return Http.obj("Users", group == null ? new JsonArray() : memberRows(r, me(r), group));
	}

	/** group/adminmembers.php: using, gid, ids = "uid:MemberType,...". The owner toggles admins. */
	public Object toggleAdmins(Http.Request r) {
		State.User me = me(r);
		State.Group group = state.group(r.intParam("gid"));
		if (me == null || group == null || !State.memberType(group, me.id).equals("1Owner"))
			return Http.obj("success", "0", "error", "只有圈主可以设置管理员");
		for (String pair : r.param("ids").split(",")) {
			int id = Http.toInt(pair.split(":")[0], -1);
			for (State.Member member : group.members) {
				if (member.user != id)
					continue;
				if (member.type.equals("3Member"))
					member.type = "2Admin";
				else if (member.type.equals("2Admin"))
					member.type = "3Member";
			}
		}
		return Http.obj("success", "1", "error", "");
	}

	/** group/removemembers.php: using, gid, ids = "uid,uid,". Owner: anyone else; admin: members. */
	public Object remove(Http.Request r) {
		State.User me = me(r);
		State.Group group = state.group(r.intParam("gid"));
		if (me == null || group == null || !manager(group, me.id))
			return Http.obj("success", "0", "error", "没有权限");
		boolean owner = State.memberType(group, me.id).equals("1Owner");
		for (Integer id : Http.ids(r.param("ids"))) {
			for (int i = group.members.size() - 1; i >= 0; i--) {
				State.Member member = group.members.get(i);
				if (member.user == id && member.user != me.id && !member.type.equals("1Owner")
						&& (owner || member.type.equals("3Member")))
					group.members.remove(i);
			}
		}
		return Http.obj("success", "1", "error", "");
	}

	/** group/joinGroup.php: gid, using. Public groups take the user in; private ones get a request. */
	public Object join(Http.Request r) {
		State.User me = me(r);
		State.Group group = state.group(r.intParam("gid"));
		if (me == null || group == null)
			return Http.obj("status", "0", "success", "0", "msg", "圈子不存在", "error", "圈子不存在");
		if (State.memberType(group, me.id).length() > 0)
			return Http.obj("status", "0", "success", "0", "msg", "你已经是圈子成员", "error", "你已经是圈子成员");
		if (group.isPrivate.equals("1")) {
			if (!group.applicants.contains(me.id))
				group.applicants.add(me.id);
			for (State.Member member : group.members) {
				if (!member.type.equals("3Member"))
					sendAdmin(r, member.user, "[GroupApply]" + group.id + "|" + me.name + "申请加入圈子" + group.name);
			}
			return Http.obj("status", "1", "success", "1", "msg", "已提交申请，请等待审核", "error", "",
					"member_type", "");
		}
		group.members.add(new State.Member(me.id, "3Member"));
		return Http.obj("status", "1", "success", "1", "msg", "加入成功", "error", "", "member_type", "3Member");
	}

	/** group/quitGroup.php: gid, using. The owner cannot leave. */
	public Object quit(Http.Request r) {
		State.User me = me(r);
		State.Group group = state.group(r.intParam("gid"));
		if (me == null || group == null || State.memberType(group, me.id).length() == 0)
			return Http.obj("status", "0", "success", "0", "msg", "你不是圈子成员", "error", "你不是圈子成员");
		if (State.memberType(group, me.id).equals("1Owner"))
			return Http.obj("status", "0", "success", "0", "msg", "圈主不能退出圈子", "error", "圈主不能退出圈子");
		for (int i = group.members.size() - 1; i >= 0; i--) {
			if (group.members.get(i).user == me.id)
				group.members.remove(i);
		}
		return Http.obj("status", "1", "success", "1", "msg", "已退出圈子", "error", "");
	}

	// ----------------------------------------------------------------- lists and details

	/**
	 * group/mapGroups.php: user_id, longitude, lagitude (sic), province, city, text, group_type
	 * ("0" = all). Nearest first.
	 */
	public Object mapGroups(Http.Request r) {
		final State.User me = state.user(r.param("user_id"));
		final Double longitude = Http.toDouble(r.param("longitude"));
		final Double latitude = Http.toDouble(r.param("lagitude", "latitude"));
		List<State.Group> found = new ArrayList<State.Group>();
		for (State.Group group : state.groups) {
			String type = r.param("group_type");
			if (type.length() > 0 && !type.equals("0") && !type.equals(group.type))
				continue;
			if (r.param("text").length() > 0 && !group.name.contains(r.param("text")))
				continue;
			String province = SearchHandlers.plain(r.param("province"));
			String city = SearchHandlers.plain(r.param("city"));
			if (!SearchHandlers.any(province) && !province.equals(SearchHandlers.plain(group.province)))
				continue;
			if (!SearchHandlers.any(city) && !city.equals(SearchHandlers.plain(group.city)))
				continue;
			found.add(group);
		}
		if (longitude != null && latitude != null) {
			Collections.sort(found, new Comparator<State.Group>() {
				public int compare(State.Group a, State.Group b) {
					return Double.compare(Geo.distanceKm(latitude, longitude, a.latitude, a.longitude),
							Geo.distanceKm(latitude, longitude, b.latitude, b.longitude));
				}
			});
		}
		JsonArray rows = new JsonArray();
		for (State.Group group : found)
			rows.add(groupRow(r, group, me));
		return Http.obj("groups", rows);
	}

	/** group/getGroups.php: using. The groups I belong to (rows as mapGroups.php gives them). */
	public Object myGroups(Http.Request r) {
		State.User me = me(r);
		JsonArray rows = new JsonArray();
		for (State.Group group : state.groups) {
			if (me != null && State.memberType(group, me.id).length() > 0)
				rows.add(groupRow(r, group, me));
		}
		return Http.obj("status", "1", "msg", "", "data", rows, "groups", rows);
	}

	/** group/groupInfo.php: gid, using. The group with its members, photos and activities. */
	public Object groupInfo(Http.Request r) {
		State.User me = me(r);
		State.Group group = state.group(r.intParam("gid"));
		if (group == null)
			return Http.obj("status", "0", "msg", "圈子不存在", "data", new JsonObject());
		JsonObject data = groupRow(r, group, me);
		State.User owner = state.user(group.owner);
		Http.put(data, "owner_name", owner == null ? "" : owner.name);
		Http.put(data, "members", memberRows(r, me, group));
		JsonArray photos = new JsonArray();
		for (int i = group.photos.size() - 1; i >= 0; i--) {
			State.GroupPhoto photo = group.photos.get(i);
			photos.add(Http.obj("photo_id", String.valueOf(photo.id), "photo", r.image(photo.image),
					"thumbnail", r.image(photo.thumb), "dspt", photo.dspt, "user_id", String.valueOf(photo.user),
					"created_time", photo.time));
		}
		Http.put(data, "photos", photos);
		JsonArray activities = new JsonArray();
		for (int i = state.activities.size() - 1; i >= 0; i--) {
			if (state.activities.get(i).group == group.id)
				activities.add(activityRow(r, state.activities.get(i), me));
		}
		Http.put(data, "activities", activities);
		return Http.obj("status", "1", "msg", "", "data", data);
	}

	/** group/photo/upload.php: multipart "photo", s, using, gid, dspt. Members only. */
	public Object uploadPhoto(Http.Request r) {
		State.User me = me(r);
		State.Group group = state.group(r.intParam("gid"));
		if (!authorized(r))
			return Http.obj("success", 0, "error", "验证失败，请重新登录");
		if (group == null || State.memberType(group, me.id).length() == 0)
			return Http.obj("success", 0, "error", "只有圈子成员可以上传照片");
		Object[] stored = storeUpload(r.files.get("photo"), 240);
		if (stored == null)
			return Http.obj("success", 0, "error", "图片无法识别，请重新选择");
		State.GroupPhoto photo = new State.GroupPhoto();
		photo.id = state.nextId++;
		photo.user = me.id;
		photo.image = (String) stored[0];
		photo.thumb = (String) stored[1];
		photo.dspt = r.param("dspt");
		photo.time = State.now();
		group.photos.add(photo);
		for (State.Member member : group.members) {
			if (member.user != me.id)
				sendAdmin(r, member.user, "[GroupPhoto]" + group.id + "|" + me.name + "在圈子" + group.name + "上传了新照片");
		}
		return Http.obj("success", 1, "error", "", "photo", r.image(photo.image), "thumbnail", r.image(photo.thumb));
	}

	/** group/activityDetail.php: activity_id, user_id. */
	public Object activityDetail(Http.Request r) {
		State.Activity activity = state.activity(r.intParam("activity_id"));
		State.User me = state.user(r.param("user_id"));
		if (activity == null)
			return Http.obj("info", "", "baoming", "", "comment", "");
		State.User publisher = state.user(activity.publisher);
		JsonObject info = Http.obj("activity_id", String.valueOf(activity.id), "group_id", String.valueOf(activity.group),
				"publisher_id", String.valueOf(activity.publisher), "activity_title", activity.title,
				"activity_start_time", activity.start, "activity_end_time", activity.end,
				"activity_place", activity.place, "activity_image", r.image(activity.image),
				"private", activity.isPrivate, "description", activity.description,
				"geohash", geohash(activity.latitude, activity.longitude), "longitude", String.valueOf(activity.longitude),
				"latitude", String.valueOf(activity.latitude), "status", activity.status,
				"created_time", activity.created, "members", String.valueOf(activity.signups.size()),
				"nickname", publisher == null ? "" : publisher.name, "role", publisher == null ? "User" : publisher.role,
				"baoming", me != null && activity.signups.contains(me.id) ? "1" : "0", "area", activity.area);
		JsonArray signups = new JsonArray();
		for (Integer id : activity.signups) {
			State.User user = state.user(id);
			if (user != null)
				signups.add(Http.obj("member_id", String.valueOf(user.id), "photo", r.image(user.avatar), "role", user.role));
		}
		return Http.obj("info", info, "baoming", signups, "comment", String.valueOf(activity.comments.size()));
	}

	/** group/Baoming.php: activity_id, user_id, action = baoming | quxiao. */
	public Object signUp(Http.Request r) {
		State.Activity activity = state.activity(r.intParam("activity_id"));
		State.User me = state.user(r.param("user_id"));
		if (activity == null || me == null)
			return Http.obj("success", "0", "error", "活动不存在");
		State.Group group = state.group(activity.group);
		if (r.param("action").equals("quxiao")) {
			if (!activity.signups.remove(Integer.valueOf(me.id)))
				return Http.obj("success", "0", "error", "你还没有报名");
			return Http.obj("success", "1", "error", "", "tips", "已取消报名");
		}
		if (activity.end.compareTo(State.now()) < 0)
			return Http.obj("success", "0", "error", "活动已经结束");
		if (activity.isPrivate.equals("1") && (group == null || State.memberType(group, me.id).length() == 0))
			return Http.obj("success", "0", "error", "只有圈子成员可以报名");
		if (activity.signups.contains(me.id))
			return Http.obj("success", "0", "error", "你已经报过名了");
		activity.signups.add(me.id);
		return Http.obj("success", "1", "error", "", "tips", "报名成功");
	}

	/**
	 * group/Wenwen.php: activity_id, user_id, action = list | ask (comment_body) | reply
	 * (comment_body, reply_id) | delete (comment_id). The list is keyed "1", "2", ...
	 */
	public Object questions(Http.Request r) {
		State.Activity activity = state.activity(r.intParam("activity_id"));
		State.User me = state.user(r.param("user_id"));
		String action = r.param("action");
		if (action.equals("list")) {
			JsonObject list = new JsonObject();
			if (activity != null) {
				for (State.Comment comment : activity.comments) {
					if (comment.reply != 0)
						continue;
					JsonArray replies = new JsonArray();
					for (State.Comment reply : activity.comments) {
						if (reply.reply == comment.id)
							replies.add(commentRow(r, reply));
					}
					list.add(String.valueOf(list.size() + 1), Http.obj("info", commentRow(r, comment), "reply", replies));
				}
			}
			// none: {} rather than null, which the client takes as "keep the questions shown"
			return list;
		}
		if (activity == null || me == null)
			return Http.obj("success", "0", "error", "活动不存在");
		State.Group group = state.group(activity.group);
		if (action.equals("delete")) {
			State.Comment target = null;
			for (State.Comment comment : activity.comments) {
				if (comment.id == r.intParam("comment_id"))
					target = comment;
			}
			if (target == null)
				return Http.obj("success", "0", "error", "该问题不存在");
			if (target.member != me.id && activity.publisher != me.id && (group == null || !manager(group, me.id)))
				return Http.obj("success", "0", "error", "没有权限删除");
			for (int i = activity.comments.size() - 1; i >= 0; i--) {
				State.Comment comment = activity.comments.get(i);
				if (comment == target || comment.reply == target.id)
					activity.comments.remove(i);
			}
			return Http.obj("success", "1", "error", "");
		}
		if (!action.equals("ask") && !action.equals("reply"))
			return Http.obj("success", "0", "error", "未知操作");
		if (group == null || State.memberType(group, me.id).length() == 0)
			return Http.obj("success", "0", "error", "只有圈子成员可以提问");
		if (r.param("comment_body").length() == 0)
			return Http.obj("success", "0", "error", "内容不能为空");
		State.Comment comment = new State.Comment();
		comment.id = state.nextId++;
		comment.member = me.id;
		comment.body = r.param("comment_body");
		comment.time = State.now();
		if (action.equals("reply")) {
			comment.reply = r.intParam("reply_id");
			boolean found = false;
			for (State.Comment question : activity.comments)
				found |= question.id == comment.reply && question.reply == 0;
			if (!found)
				return Http.obj("success", "0", "error", "该问题不存在");
		}
		activity.comments.add(comment);
		return Http.obj("success", "1", "error", "", "comment_id", String.valueOf(comment.id));
	}

	private JsonObject commentRow(Http.Request r, State.Comment comment) {
		State.User user = state.user(comment.member);
		return Http.obj("comment_id", String.valueOf(comment.id), "reply_id", String.valueOf(comment.reply),
				"member_id", String.valueOf(comment.member), "username", user == null ? "" : user.name,
				"user_photo", user == null ? "" : r.image(user.avatar), "role", user == null ? "User" : user.role,
				"comment_body", comment.body, "create_time", comment.time);
	}

	/** Standard geohash, 8 characters. */
	static String geohash(double latitude, double longitude) {
		String base32 = "0123456789bcdefghjkmnpqrstuvwxyz";
		double[] lat = { -90, 90 }, lng = { -180, 180 };
		StringBuilder hash = new StringBuilder();
		boolean even = true;
		int bit = 0, ch = 0;
		while (hash.length() < 8) {
			double[] range = even ? lng : lat;
			double value = even ? longitude : latitude;
			double mid = (range[0] + range[1]) / 2;
			if (value >= mid) {
				ch |= 16 >> bit;
				range[0] = mid;
			} else {
				range[1] = mid;
			}
			even = !even;
			if (++bit == 5) {
				hash.append(base32.charAt(ch));
				bit = 0;
				ch = 0;
			}
		}
		return hash.toString();
	}
}
