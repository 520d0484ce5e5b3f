// Meeti backend replacement: the in-memory state, seeded from stubs/server/seed.json.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

/**
 * The backend's state, in memory only. Filled at start from stubs/server/seed.json (system
 * property meeti.seed names another file); the field names below are the seed file's keys.
 */
public class State {

	/** The system account (the app replaces its last login time with "now"). */
	static final int SYSTEM_USER = 1000;

	public static class User {
		public int id;
		public String phone = "", password = "", name = "", gender = "Male", code = "";
		public String province = "", city = "", signature = "";
		public String zhiye = "", hangye = "", company = "", school = "", guanzhuHangye = "", aihao = "";
		public String shanchang = "", shengao = "", tizhong = "", xuexing = "", jianli = "";
		public String birthdate = "1990-01-01 00:00:00", xingzuo = "", role = "User";
		public int level = 1, shenjia, coins, renqi;
		String touxiangCheck = "0", xingmingCheck = "0", companyCheck = "0", schoolCheck = "0",
				hangyeCheck = "0", creditsCheck = "0";
		/** Seed colour of the generated avatar. */
		public String color = "#8899aa";
		/** Image names of the avatar (small) and its full size. */
		public String avatar = "", avatarBig = "";
		public double longitude, latitude;
		/** The city of the last reported position (for same-city encounters). */
		public String locationCity = "";
		public String lastLoginTime = "", registerTime = "";
		public String sinaUid = "", token = "";
		public List<Integer> following = new ArrayList<Integer>();
		public List<Integer> blacklist = new ArrayList<Integer>();
		/** Remark names this user gave others, by user id. */
		public Map<String, String> remarks = new LinkedHashMap<String, String>();
		/** Closeness (qinmidu) of this user towards others, by user id. */
		public Map<String, Integer> closeness = new LinkedHashMap<String, Integer>();
		/** Other legacy profile fields (waixing, xiongwei, locations, xueli ...), by their lowercase key. */
		public Map<String, String> detail = new LinkedHashMap<String, String>();
		/** The day each coin reward was last given, by rule code (meidou/loginday3.php). */
		public Map<String, String> rewardDays = new LinkedHashMap<String, String>();

		String detail(String key) {
			String value = detail.get(key);
			return value == null ? "" : value;
		}
	}

	public static class Photo {
		public int id, user;
		public String color = "#a0a0a0", image = "", thumb = "", time = "";
		public List<Integer> likes = new ArrayList<Integer>();
		public int visits;
	}

	public static class Member {
		public int user;
		/** "1Owner", "2Admin" or "3Member". */
		public String type = "3Member";

		Member() {
		}

		Member(int user, String type) {
			this.user = user;
			this.type = type;
		}
	}

	public static class GroupPhoto {
		public int id, user;
		public String color = "#a0a0a0", image = "", thumb = "", dspt = "", time = "";
	}

	public static class Group {
		public int id, owner, zan;
		public String name = "", type = "1", gender = "", created = "", color = "#70a0c0", image = "";
		public String province = "", city = "", status = "1", intro = "";
		@SerializedName("private")
		public String isPrivate = "0";
		public double longitude, latitude;
		public List<Member> members = new ArrayList<Member>();
		/** Users asking to join. */
		public List<Integer> applicants = new ArrayList<Integer>();
		public List<GroupPhoto> photos = new ArrayList<GroupPhoto>();
	}

	public static class Comment {
		public int id, reply, member;
		public String body = "", time = "";
	}

	public static class Activity {
		public int id, group, publisher;
		public String title = "", start = "", end = "", place = "", color = "#c0a070", image = "";
		public String description = "", area = "", created = "", status = "1";
		@SerializedName("private")
		public String isPrivate = "0";
		public double longitude, latitude;
		public List<Integer> signups = new ArrayList<Integer>();
		public List<Comment> comments = new ArrayList<Comment>();
	}

	public static class Gift {
		public int id, price;
		public String name = "", danwei = "个", color = "#e06080", image = "";
	}

	public static class GiftSent {
		public int gift, from, to;
		public String time = "";
	}

	public static class CoinRecord {
		public int user, amount;
		/** "c" = top-up, "x" = spending. */
		public String type = "c";
		public String text = "", time = "";
	}

	public static class Encounter {
		public int user, other;
		public String body = "", time = "";
	}

	public static class SystemMessage {
		public String title = "", body = "", time = "";
	}

	public static class Note {
		public int from, to;
		public String text = "", time = "";
	}

	// ----------------------------------------------------------------- the state

	public Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public List<Photo> photos = new ArrayList<Photo>();
	public List<Group> groups = new ArrayList<Group>();
	public List<Activity> activities = new ArrayList<Activity>();
	public List<Gift> gifts = new ArrayList<Gift>();
	public List<GiftSent> giftsSent = new ArrayList<GiftSent>();
	public List<CoinRecord> coinRecords = new ArrayList<CoinRecord>();
	public List<Encounter> encounters = new ArrayList<Encounter>();
	public List<SystemMessage> systemMessages = new ArrayList<SystemMessage>();
	/** Reports (jubao) and feedback texts. */
	public List<Note> reports = new ArrayList<Note>();
	public List<Note> feedback = new ArrayList<Note>();
	/** Bulk messages (chat/qunfa.php), one a recipient. */
	public List<Note> bulkMessages = new ArrayList<Note>();
	/** settings.php: Rules and ChengHu as the seed gives them. */
	public JsonArray rules = new JsonArray();
	public JsonArray chenghu = new JsonArray();
	/** First account number (meiyuhao) offered to new users. */
	public int firstCode = 100001;
	/** Alipay orders already credited. */
	public Set<String> paidOrders = new HashSet<String>();
	/** Stored images (PNG or uploaded bytes) by name. */
	public Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
	/** Next id for photos, groups, comments ...; next image number. */
	public int nextId = 1;
	public int nextImage = 1;

	/** The seed file has State's fields, with users as a list. */
	static State load() throws IOException {
		File file = seedFile();
		Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
		JsonObject seed;
		try {
			seed = Http.GSON.fromJson(reader, JsonObject.class);
		} finally {
			reader.close();
		}
		List<User> users = Http.GSON.fromJson(seed.remove("users"), new TypeToken<List<User>>() {
		}.getType());
		State state = Http.GSON.fromJson(seed, State.class);
		for (User user : users) {
			user.avatarBig = state.addImage(solidPng(user.color, 480, 480));
			user.avatar = state.addImage(solidPng(user.color, 120, 120));
			user.locationCity = Geo.nearest(user.latitude, user.longitude).name;
			if (user.lastLoginTime.length() == 0)
				user.lastLoginTime = now();
			if (user.registerTime.length() == 0)
				user.registerTime = user.lastLoginTime;
			state.users.put(user.id, user);
			state.nextId = Math.max(state.nextId, user.id + 1);
		}
		for (Photo photo : state.photos) {
			photo.image = state.addImage(solidPng(photo.color, 640, 960));
			photo.thumb = state.addImage(solidPng(photo.color, 160, 240));
			state.nextId = Math.max(state.nextId, photo.id + 1);
		}
		for (Group group : state.groups) {
			group.image = state.addImage(solidPng(group.color, 240, 240));
			for (GroupPhoto photo : group.photos) {
				photo.image = state.addImage(solidPng(photo.color, 640, 960));
				photo.thumb = state.addImage(solidPng(photo.color, 160, 240));
				state.nextId = Math.max(state.nextId, photo.id + 1);
			}
			state.nextId = Math.max(state.nextId, group.id + 1);
		}
		for (Activity activity : state.activities) {
			activity.image = state.addImage(solidPng(activity.color, 480, 320));
			for (Comment comment : activity.comments)
				state.nextId = Math.max(state.nextId, comment.id + 1);
			state.nextId = Math.max(state.nextId, activity.id + 1);
		}
		for (Gift gift : state.gifts) {
			gift.image = state.addImage(solidPng(gift.color, 96, 96));
			state.nextId = Math.max(state.nextId, gift.id + 1);
		}
		return state;
	}

	/** meeti.seed, else stubs/server/seed.json in the working directory or one above it. */
	static File seedFile() throws IOException {
		String named = System.getProperty("meeti.seed");
		if (named != null && named.length() > 0)
			return new File(named);
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
		while (dir != null) {
			File file = new File(dir, "stubs/server/seed.json");
			if (file.isFile())
				return file;
			dir = dir.getParentFile();
		}
		throw new IOException("stubs/server/seed.json not found (set -Dmeeti.seed)");
	}

	// ----------------------------------------------------------------- lookups

	public User user(int id) {
		return users.get(id);
	}

	public User user(String id) {
		return users.get(Http.toInt(id, -1));
	}

	public boolean follows(User from, User to) {
		return from != null && to != null && from.following.contains(to.id);
	}

	public boolean blacklisted(User by, User who) {
		return by != null && who != null && by.blacklist.contains(who.id);
	}

	/** Either blacklisted the other. */
	public boolean blocked(User a, User b) {
		return blacklisted(a, b) || blacklisted(b, a);
	}

	public List<User> fans(User user) {
		List<User> fans = new ArrayList<User>();
		for (User other : users.values()) {
			if (other.id != user.id && other.following.contains(user.id))
				fans.add(other);
		}
		return fans;
	}

	public List<User> following(User user) {
		List<User> list = new ArrayList<User>();
		for (Integer id : user.following) {
			if (users.containsKey(id))
				list.add(users.get(id));
		}
		return list;
	}

	public List<User> mutual(User user) {
		List<User> list = new ArrayList<User>();
		for (User other : following(user)) {
			if (other.following.contains(user.id))
				list.add(other);
		}
		return list;
	}

	public List<Photo> photosOf(User user) {
		List<Photo> list = new ArrayList<Photo>();
		for (int i = photos.size() - 1; i >= 0; i--) {
			if (photos.get(i).user == user.id)
				list.add(photos.get(i));
		}
		return list;
	}

	public Photo photo(int id) {
		for (Photo photo : photos) {
			if (photo.id == id)
				return photo;
		}
		return null;
	}

	public Group group(int id) {
		for (Group group : groups) {
			if (group.id == id)
				return group;
		}
		return null;
	}

	public Activity activity(int id) {
		for (Activity activity : activities) {
			if (activity.id == id)
				return activity;
		}
		return null;
	}

	public Gift gift(int id) {
		for (Gift gift : gifts) {
			if (gift.id == id)
				return gift;
		}
		return null;
	}

	/** The member's type in the group, "" when not a member. */
	public static String memberType(Group group, int user) {
		for (Member member : group.members) {
			if (member.user == user)
				return member.type;
		}
		return "";
	}

	public int closeness(User from, User to) {
		if (from == null || to == null)
			return 0;
		Integer value = from.closeness.get(String.valueOf(to.id));
		return value == null ? 0 : value.intValue();
	}

	void addCloseness(User from, User to, int amount) {
		from.closeness.put(String.valueOf(to.id), closeness(from, to) + amount);
	}

	/** RuleValue of a settings rule, 0 when absent. */
	double rule(String code) {
		for (int i = 0; i < rules.size(); i++) {
			if (code.equals(rules.get(i).getAsJsonObject().get("RuleCode").getAsString()))
				return rules.get(i).getAsJsonObject().get("RuleValue").getAsDouble();
		}
		return 0;
	}

	void addCoins(User user, int amount, String type, String text) {
		user.coins += type.equals("x") ? -amount : amount;
		CoinRecord record = new CoinRecord();
		record.user = user.id;
		record.amount = amount;
		record.type = type;
		record.text = text;
		record.time = now();
		coinRecords.add(record);
	}

	public User byCode(String code) {
		for (User user : users.values()) {
			if (user.code.equals(code))
				return user;
		}
		return null;
	}

	public User byPhone(String phone) {
		for (User user : users.values()) {
			if (user.phone.length() > 0 && user.phone.equals(phone))
				return user;
		}
		return null;
	}

	// ----------------------------------------------------------------- images

	String addImage(byte[] data) {
		String name = "i" + (nextImage++);
		images.put(name, data);
		return name;
	}

	/** A solid PNG of the colour ("#rrggbb"). */
	static byte[] solidPng(String color, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.decode(color));
		graphics.fillRect(0, 0, width, height);
		graphics.dispose();
		return png(image);
	}

	static byte[] png(BufferedImage image) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The uploaded image, or null when the bytes are not a readable image. */
	static BufferedImage decode(byte[] data) {
		try {
			return data == null || data.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
			return null;
		}
	}

	/** A PNG scaled to fit within maxSide, keeping the ratio. */
	static byte[] thumbnail(BufferedImage source, int maxSide) {
		double scale = Math.min(1.0, maxSide / (double) Math.max(source.getWidth(), source.getHeight()));
		int width = Math.max(1, (int) Math.round(source.getWidth() * scale));
		int height = Math.max(1, (int) Math.round(source.getHeight() * scale));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.drawImage(source, 0, 0, width, height, null);
		graphics.dispose();
		return png(image);
	}

	// ----------------------------------------------------------------- time and keys

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(Http.utf8(text));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02X", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's `s` key for a user id (MeetiUtil.calcAuthKey). */
	static String authKey(String userId) {
		return md5(md5("m" + userId) + md5("y" + userId));
	}
}
