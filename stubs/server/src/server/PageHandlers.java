// Meeti backend replacement: the web pages and the Alipay notify address.
package server;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.TreeSet;

/**
 * The web pages the app opens in its WebView (plain HTML from the state) and the Alipay notify
 * address.
 */
public class PageHandlers extends Handlers {

	/** Alipay packages of GetMeiDouActivity: coins by package number 1-4. */
	static final int[] PACKAGE_COINS = { 0, 400, 1700, 6800, 70000 };

	PageHandlers(State state) {
		super(state);
	}

	String[][] routes() {
		return new String[][] { { "html/feedback/index.php", "feedback" }, { "html/about/index.html", "about" },
				{ "html/user/gift.php", "giftList" }, { "html/user/shop2.php", "giftShop" },
				{ "api/user/record.php", "coinRecords" }, { "api/system_message/index.html", "systemMessages" },
				{ "api/alipay/notify_url.php", "alipayNotify" } };
	}

	/**
	 * html/feedback/index.php?using=..: a form, under the feedback the user sent before; posting
	 * `content` stores the feedback.
	 */
	public Object feedback(Http.Request r) {
		String using = r.param("using");
		String content = r.param("content");
		if (content.length() > 0) {
			State.Note note = new State.Note();
			note.from = Http.toInt(using, 0);
			note.text = content;
			note.time = State.now();
			state.feedback.add(note);
			return Http.Reply.html("意见反馈", "<p>感谢你的反馈，我们会尽快处理。</p>");
		}
		StringBuilder sent = new StringBuilder();
		State.User me = me(r);
		for (int i = state.feedback.size() - 1; me != null && i >= 0; i--) {
			State.Note note = state.feedback.get(i);
			if (note.from == me.id)
				sent.append("<li>").append(note.time).append(" ").append(Http.escape(note.text)).append("</li>");
		}
		return Http.Reply.html("意见反馈", "<form method=\"post\" action=\"index.php?using=" + Http.escape(Http.urlEncode(using))
				+ "\"><textarea name=\"content\" rows=\"6\" style=\"width:100%\"></textarea>"
				+ "<p><input type=\"submit\" value=\"提交\"></p></form>"
				+ (sent.length() == 0 ? "" : "<p>" + Http.escape(me.name) + "的反馈：</p><ul>" + sent + "</ul>"));
	}

	/** html/about/index.html */
	public Object about(Http.Request r) {
		return Http.Reply.html("关于美遇", "<p>美遇：结识身边有趣的人。</p><p>已有 " + people().size() + " 位用户、"
				+ state.groups.size() + " 个圈子。</p>");
	}

	private boolean pageAuthorized(Http.Request r) {
		return state.user(r.param("using")) != null && State.authKey(r.param("using")).equalsIgnoreCase(r.param("s"));
	}

	/** html/user/gift.php?uid&using&s: the gifts a user received. */
	public Object giftList(Http.Request r) {
		State.User user = state.user(r.param("uid"));
		if (!pageAuthorized(r) || user == null)
			return Http.Reply.html("礼物列表", "<p>验证失败，请重新登录。</p>");
		StringBuilder body = new StringBuilder("<ul>");
		int count = 0;
		for (int i = state.giftsSent.size() - 1; i >= 0; i--) {
			State.GiftSent sent = state.giftsSent.get(i);
			State.Gift gift = state.gift(sent.gift);
			State.User from = state.user(sent.from);
			if (sent.to != user.id || gift == null || from == null)
				continue;
			count++;
			body.append("<li><img src=\"").append(r.image(gift.image)).append("\" width=\"32\" height=\"32\"> ")
					.append(Http.escape(from.name)).append(" 送出 ").append(Http.escape(gift.name)).append(" 1")
					.append(Http.escape(gift.danwei)).append(" <small>").append(sent.time).append("</small></li>");
		}
		body.append("</ul>");
		if (count == 0)
			body = new StringBuilder("<p>还没有收到礼物。</p>");
		return Http.Reply.html(user.name + "的礼物", body.toString());
	}

	/**
	 * html/user/shop2.php?uid&using&s (POST gift=id): the gift shop; choosing a gift spends the
	 * sender's coins, records it and sends "[Gift]<sender>|text" to the receiver.
	 */
	public Object giftShop(Http.Request r) {
		State.User me = state.user(r.param("using"));
		State.User user = state.user(r.param("uid"));
		if (!pageAuthorized(r) || user == null)
			return Http.Reply.html("礼物商店", "<p>验证失败，请重新登录。</p>");
		String query = "uid=" + user.id + "&amp;using=" + me.id + "&amp;s=" + Http.escape(r.param("s"));
		String notice = "";
		if (r.exchange.getRequestMethod().equals("POST") && r.param("gift").length() > 0) {
			State.Gift gift = state.gift(r.intParam("gift"));
			if (gift == null) {
				notice = "<p>礼物不存在。</p>";
			} else if (me.id == user.id) {
				notice = "<p>不能给自己送礼物。</p>";
			} else if (me.coins < gift.price) {
				notice = "<p>美豆不足，请先充值。</p>";
			} else {
				state.addCoins(me, gift.price, "x", "送给" + user.name + "的" + gift.name);
				State.GiftSent sent = new State.GiftSent();
				sent.gift = gift.id;
				sent.from = me.id;
				sent.to = user.id;
				sent.time = State.now();
				state.giftsSent.add(sent);
				sendAdmin(r, user.id, "[Gift]" + me.id + "|" + me.name + "送给你1" + gift.danwei + gift.name);
				notice = "<p>已送给" + Http.escape(user.name) + " 1" + Http.escape(gift.danwei) + Http.escape(gift.name) + "。</p>";
			}
		}
		StringBuilder body = new StringBuilder(notice);
		body.append("<p>送给：").append(Http.escape(user.name)).append("　我的美豆：").append(me.coins).append("</p><ul>");
		for (State.Gift gift : state.gifts) {
			body.append("<li><img src=\"").append(r.image(gift.image)).append("\" width=\"32\" height=\"32\"> ")
					.append(Http.escape(gift.name)).append(" ").append(gift.price).append("美豆 <form method=\"post\" action=\"shop2.php?")
					.append(query).append("\" style=\"display:inline\"><input type=\"hidden\" name=\"gift\" value=\"")
					.append(gift.id).append("\"><input type=\"submit\" value=\"赠送\"></form></li>");
		}
		body.append("</ul>");
		return Http.Reply.html("礼物商店", body.toString());
	}

	/** api/user/record.php?using&type=c|x: top-up (c) or spending (x) records. */
	public Object coinRecords(Http.Request r) {
		State.User me = state.user(r.param("using"));
		String type = r.param("type").equals("x") ? "x" : "c";
		String title = type.equals("c") ? "充值记录" : "消费记录";
		StringBuilder body = new StringBuilder("<ul>");
		int count = 0;
		for (int i = state.coinRecords.size() - 1; me != null && i >= 0; i--) {
			State.CoinRecord record = state.coinRecords.get(i);
			if (record.user != me.id || !record.type.equals(type))
				continue;
			count++;
			body.append("<li>").append(record.time).append(" ").append(Http.escape(record.text)).append(" ")
					.append(type.equals("c") ? "+" : "-").append(record.amount).append("美豆</li>");
		}
		body.append("</ul>");
		if (count == 0)
			body = new StringBuilder("<p>暂无记录。</p>");
		return Http.Reply.html(title, body.toString());
	}

	/** api/system_message/index.html */
	public Object systemMessages(Http.Request r) {
		StringBuilder body = new StringBuilder();
		for (int i = state.systemMessages.size() - 1; i >= 0; i--) {
			State.SystemMessage message = state.systemMessages.get(i);
			body.append("<h4>").append(Http.escape(message.title)).append("</h4><p>").append(Http.escape(message.body))
					.append("</p><p><small>").append(message.time).append("</small></p>");
		}
		return Http.Reply.html("系统消息", body.length() == 0 ? "<p>暂无系统消息。</p>" : body.toString());
	}

	/**
	 * api/alipay/notify_url.php: Alipay's server-to-server notice. A paid order
	 * (out_trade_no = yyyyMMddHHmmss-<package>-<uid>, trade_status TRADE_SUCCESS or
	 * TRADE_FINISHED) credits its package once. The notice must carry Alipay's RSA signature
	 * (sign_type RSA, sign = SHA1withRSA over the other non-empty params sorted by name, as
	 * name=value joined by &), checked with Alipay's public key; no other notice credits anything.
	 */
	public Object alipayNotify(Http.Request r) {
		if (!signedByAlipay(r))
			return Http.Reply.text("fail");
		String order = r.param("out_trade_no");
		String status = r.param("trade_status");
		String[] parts = order.split("-");
		if (parts.length != 3 || !parts[0].matches("\\d{14}"))
			return Http.Reply.text("fail");
		int pack = Http.toInt(parts[1], 0);
		State.User user = state.user(parts[2]);
		if (user == null || pack < 1 || pack >= PACKAGE_COINS.length)
			return Http.Reply.text("fail");
		if (!status.equals("TRADE_SUCCESS") && !status.equals("TRADE_FINISHED"))
			return Http.Reply.text("success");
		if (state.paidOrders.add(order))
			state.addCoins(user, PACKAGE_COINS[pack], "c", "支付宝充值" + PACKAGE_COINS[pack] + "美豆");
		return Http.Reply.text("success");
	}

	/** Alipay's RSA public key (the one the app checks pay results with, PartnerConfig.RSA_ALIPAY_PUBLIC). */
	private static final String ALIPAY_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCW0Ag8Iz1rmDYrQQ0Q+Ng/40uBpAZvk4vUj7kL3ICBwszNAPllmZWcgWJ55NwPGiI0ZAMa90DufHQXkCku0C8e9v3dowLMtvwPYVRpX5kC7dgKGW4WstnATgP9yzaNTDi+zZA9uuhhgD73YqQ6/5aDNxYddKXjcH0h5Nak/CusPQIDAQAB";

	private static boolean signedByAlipay(Http.Request r) {
		if (!r.param("sign_type").equals("RSA") || r.param("sign").length() == 0)
			return false;
		StringBuilder content = new StringBuilder();
		for (String name : new TreeSet<String>(r.params.keySet())) {
			if (name.equals("sign") || name.equals("sign_type") || r.param(name).length() == 0)
				continue;
			content.append(content.length() == 0 ? "" : "&").append(name).append('=').append(r.param(name));
		}
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.getDecoder().decode(ALIPAY_PUBLIC_KEY))));
			signature.update(Http.utf8(content.toString()));
			return signature.verify(Base64.getDecoder().decode(r.param("sign")));
		} catch (Exception e) {
			return false;
		}
	}
}
