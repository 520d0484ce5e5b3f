// Meeti backend replacement: the coin (meidou) and Sina Weibo binding paths.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Coins (meidou) and Sina Weibo binding. */
public class CoinHandlers extends Handlers {

	CoinHandlers(State state) {
		super(state);
	}

	String[][] routes() {
		return new String[][] { { "api/user/meidou.php", "balance" }, { "api/meidou/loginday3.php", "reward" },
				{ "api/user/bind.php", "bind" }, { "api/user/bind_cancel.php", "unbind" },
				{ "api/user/bind_check.php", "bindCheck" } };
	}

	/** user/meidou.php: using. */
	public Object balance(Http.Request r) {
		State.User me = me(r);
		return Http.obj("MeiDou", me == null ? null : Integer.valueOf(me.coins));
	}

	/**
	 * meidou/loginday3.php: using, s, r = rule code (B0005 three login days, B0006 an SMS invite).
	 * Gives the coins of that settings rule (a MeiDou rule of type Add), once a day for each rule.
	 */
	public Object reward(Http.Request r) {
		if (!authorized(r))
			return Http.obj("success", "0", "error", "验证失败");
		State.User me = me(r);
		String code = r.param("r");
		JsonObject rule = coinRule(code);
		if (rule == null)
			return Http.obj("success", "0", "error", "无效的奖励");
		if (State.today().equals(me.rewardDays.get(code)))
			return Http.obj("success", "0", "error", "今天已经领取过奖励");
		me.rewardDays.put(code, State.today());
		state.addCoins(me, rule.get("RuleValue").getAsInt(), "c", rule.get("RuleDescription").getAsString());
		return Http.obj("success", "1", "error", "", "MeiDou", me.coins);
	}

	/** The settings rule of that code that gives coins (RuleCategory MeiDou, RuleType Add), or null. */
	private JsonObject coinRule(String code) {
		for (int i = 0; i < state.rules.size(); i++) {
			JsonObject rule = state.rules.get(i).getAsJsonObject();
			if (rule.get("RuleCode").getAsString().equals(code) && rule.get("RuleCategory").getAsString().equals("MeiDou")
					&& rule.get("RuleType").getAsString().equals("Add"))
				return rule;
		}
		return null;
	}

	/** user/bind.php: using, sid (Sina UID), type=1. */
	public Object bind(Http.Request r) {
		State.User me = me(r);
		String sid = r.param("sid");
		if (me == null || sid.length() == 0)
			return Http.obj("status", "0", "msg", "绑定失败");
		for (State.User user : state.users.values()) {
			if (user.id != me.id && user.sinaUid.equals(sid))
				return Http.obj("status", "0", "msg", "该微博已被其他用户绑定");
		}
		me.sinaUid = sid;
		return Http.obj("status", "1", "msg", "绑定成功");
	}

	/** user/bind_cancel.php: using, sid, type=1. */
	public Object unbind(Http.Request r) {
		State.User me = me(r);
		if (me == null)
			return Http.obj("status", "0", "msg", "用户不存在");
		me.sinaUid = "";
		return Http.obj("status", "1", "msg", "已解除绑定");
	}

	/**
	 * user/bind_check.php: using, ids (Sina UIDs, "1,2,"), type=1, flag. flag 1 = the ids bound to
	 * no user (flag 0); flag 2 = the ids bound to users (flag 1, uid, isfriend = I follow them).
	 */
	public Object bindCheck(Http.Request r) {
		State.User me = me(r);
		boolean bound = r.param("flag").equals("2");
		JsonArray rows = new JsonArray();
		for (String sid : r.param("ids").split(",")) {
			sid = sid.trim();
			if (sid.length() == 0)
				continue;
			State.User owner = null;
			for (State.User user : state.users.values()) {
				if (user.sinaUid.equals(sid))
					owner = user;
			}
			if ((owner != null) != bound)
				continue;
			rows.add(Http.obj("sid", sid, "flag", owner == null ? 0 : 1, "uid", owner == null ? 0 : owner.id,
					"isfriend", state.follows(me, owner) ? 1 : 0));
		}
		return Http.obj("status", 1, "msg", "", "data", rows);
	}
}
