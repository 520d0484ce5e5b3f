/*
 * Static helpers that keep the signed-in user's state in the private "login" SharedPreferences and
 * drive the app's session life cycle. login() writes the account fields and then connects XMPP,
 * open() loads settings, auto-logs-in, records the login day and connects, and logout() clears the
 * whole preference file and disconnects. The shared static config is filled first from the bundled
 * settings.json and then replaced piece by piece by the server's settings.php reply, and the rule
 * and ChengHu lookups read from it. The rest are formatters for relative time, distance, age and
 * zodiac sign, plus small getters and setters over the same preference file.
 */
package com.pellebex.meeti.util;

import android.app.Activity;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.pellebex.meeti.activity.NewLoginBean;
import com.pellebex.meeti.bean.AppRule;
import com.pellebex.meeti.bean.ConfigBean;
import com.pellebex.meeti.bean.QinMiDuBean;
import com.pellebex.meeti.weibo.sina.SinaWeiboHelper;
import com.pellebex.meeti.weibo.tencent.TencentWeiboHelper;
import com.pellebex.meeti.xmpp.XmppConnectCallBack;
import com.pellebex.meeti.xmpp.XmppTool;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetiUtil {

	/**
	 * Radius in meters used by gps2m, so distances come out in meters.
	 */
	private static final double EARTH_RADIUS = 6378137;

	/**
	 * Shared, mutable settings. loadOffLineSettings and the loadSettings callback overwrite its
	 * fields, and findRuleByCode, getChenghuItem and findChengHu read them without locking.
	 */
	public static ConfigBean config = new ConfigBean();

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label measured against the device
	 * clock. For example, 90 s gives "1分钟前", exactly 3600 s gives "60分钟前" because that branch uses
	 * <=, 7200 s gives "2小时前", and 40 days gives "1个月前" (one month is counted as 30 days).
	 */
	public static String timeInterval(String dateString) {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date startDate = null;
		try {
			startDate = df.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable string yields an empty label rather than an exception.
			return "";
		}

		long nowtime = new Date().getTime();
		long givetime = startDate.getTime();
		long interval = (nowtime - givetime) / 1000;

		String value = "";
	
		// A timestamp in the future gives a negative interval, which also lands here.
		if (interval < 60) {
			value = "1分钟前";
		} else if (interval <= 3600) {
			value = interval / 60 + "分钟前";
		} else if (interval < 86400) {
			value = interval / 3600 + "小时前";
		} else if (interval < 86400 * 30) {
			value = interval / 86400 + "天前";
		} else {
			value = interval / (86400 * 30) + "个月前";
		}

		return value;

	}

	/**
	 * 转化为米
	 */
	private static double gps2m(double lat_a, double lng_a, double lat_b,
			double lng_b) {

		// Haversine distance: the latitudes and both deltas are converted to radians, then s =
		// 2R·asin(√(sin²(Δlat/2) + cos·cos·sin²(Δlng/2))).
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;

		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
                Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2))) * EARTH_RADIUS;
		
		// Math.round returns a long, so dividing by the int 10000 is integer division and leaves
		// whole meters. For points 0.01° of latitude apart, s ≈ 6378137 × 0.00017453 ≈ 1113.19,
		// which becomes 1113.
		s = Math.round(s * 10000) / 10000;
		return s;
	}

	/**
	 * Distance from the stored own position (written by saveMyLocation) to the given point, shown
	 * as whole meters below 1000 and otherwise as truncated kilometers. For example, 850 m gives
	 * "850m" and 2500 m gives "2km". A stored value that isn't numeric makes parseDouble throw.
	 */
	public static String distance(Context cxt, double longitude, double latitude) {
		SharedPreferences sharedPreferences = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);

		double myLongitude = Double.parseDouble(sharedPreferences.getString(
				"AppUserLongitude", "0"));

		double myLatitude = Double.parseDouble(sharedPreferences.getString(
				"AppUserLatitude", "0"));

		String s="";
		
		// A zero in any coordinate is treated as "no fix". This covers the "0" default when
		// nothing is stored yet, and the result is "未知".
		if(myLatitude == 0 || myLongitude == 0 || longitude==0 || latitude==0){
			s="未知";
		}else{
			// gps2m takes latitude before longitude, so the arguments are swapped relative to this
			// method's own parameters.
			double meter = gps2m(myLatitude, myLongitude, latitude, longitude);//米
			
			if(meter < 1000){
				s=(long)meter+"m";
			}else{
				s=(long)(meter/1000)+"km";
			}
			
		}
		
		
		return s;

	}

	/**
	 * Age in whole 365-day years, computed from elapsed milliseconds and truncated. Returns 0 when
	 * the date can't be parsed with the full "yyyy-MM-dd HH:mm:ss" pattern, so a bare date gives
	 * 0.
	 */
	public static long age(String birthday) {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date startDate = null;
		try {
			startDate = df.parse(birthday);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}

		long nowtime = new Date().getTime();
		long givetime = startDate.getTime();
		long age = (nowtime - givetime) / 1000 / 86400 / 365;

		return age;

	}

	/**
	 * Each entry of Constellations is the first day of the month on which the sign at the same
	 * index begins. Earlier days fall back to the previous month's sign, and January wraps to
	 * index 11. For example, month 1 day 19 gives 19 < 20, so index -1 becomes 11, which is "摩羯座".
	 * Month 3 day 21 gives index 2, "白羊座". monthOfYear must be 1..12 or the array access throws.
	 */
	public static String constellation(int year, int monthOfYear, int dayOfMonth) {

		int Constellations[] = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 22, 22 };
		String Constellation[] = { "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
				"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

		String constellation = "";

		if (dayOfMonth >= Constellations[monthOfYear - 1]) {
			constellation = Constellation[monthOfYear - 1];
		} else {
			int monthindex = monthOfYear - 2;
			if (monthindex < 0) {
				monthindex = 11;
			}
			constellation = Constellation[monthindex];
		}

		return constellation;

	}

	/**
	 * The key is the uppercased MD5Util.Md5 of the uppercased hash of "m"+userid concatenated with
	 * the uppercased hash of "y"+userid. The same userid therefore always yields the same key.
	 */
	public static String calcAuthKey(String userid) {
		return MD5Util.Md5(
				MD5Util.Md5("m" + userid).toUpperCase()
						+ MD5Util.Md5("y" + userid).toUpperCase()).toUpperCase();
	}

	/**
	 * Returns 0 when no user_id is stored, and callers treat any value <= 0 as "not logged in". A
	 * stored value that isn't an integer makes parseInt throw.
	 */
	public static int getLoginUserid(Context cxt) {
		int userid = 0;
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null && shared.getString("user_id", "0") != null)
			userid = Integer
					.parseInt(shared.getString("user_id", "0"));
		return userid;
	}

	public static String getLoginEmail(Context cxt) {
		String account = "";
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null && shared.getString("account", "") != null)
			account = shared.getString("account", "");
		return account;
	}
	
	public static String getOpenfireYu(Context cxt) {
		String openfireYu = "";
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null && shared.getString("openfireYu", "") != null)
			openfireYu = shared.getString("openfireYu", "");
		return openfireYu;
	}
	
	public static String getOpenfireHost(Context cxt) {
		String openfireHost = "";
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null && shared.getString("openfireHost", "") != null)
			openfireHost = shared.getString("openfireHost", "");
		return openfireHost;
	}
	
	/**
	 * Falls back to 5222 both when the key is missing and when 0 was stored.
	 */
	public static int getOpenfirePort(Context cxt) {
		int openfirePort = 5222;
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null && shared.getInt("openfirePort", 0) != 0)
			openfirePort = shared.getInt("openfirePort", 0);
		return openfirePort;
	}

	public static String getLoginPassword(Context cxt) {
		String password = "";
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null && shared.getString("password", "") != null)
			password = shared.getString("password", "");
		return password;
	}
	
	/**
	 * Defaults to "User" when no role has been stored.
	 */
	public static String getLoginUserRole(Context cxt) {
		String userRole = "User";
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null && shared.getString("AppUserRole", "") != null)
			userRole = shared.getString("AppUserRole","User");
		return userRole;
	}

	public static String getLoginPhoto(Context cxt) {
		String touxiang = "";
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null && shared.getString("touxiang", "") != null)
			touxiang = shared.getString("touxiang", "");
		return touxiang;
	}

	public static String getLoginUserNickname(Context cxt) {
		String user_name = "";
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null && shared.getString("user_name", "") != null)
			user_name = shared.getString("user_name", "");
		return user_name;
	}

	public static String getLoginUserGender(Context cxt) {
		String gender = "";
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null && shared.getString("gender", "") != null)
			gender = shared.getString("gender", "");
		return gender;
	}

	/**
	 * Same as open() except that it neither reloads settings nor records today's login date.
	 */
	public static void updateLastLoginTime(Context cxt) {
		if (MeetiUtil.getLoginUserid(cxt) > 0) {
			autoLogin(cxt, MeetiUtil.getLoginUserid(cxt));
		}
		MeetiUtil.connectXMPP(cxt, null);
	}

	/**
	 * Start-up sequence. Settings are loaded first, the server auto-login runs only for a stored
	 * user id, today is added to the login-day list, and XMPP is connected last. connectXMPP
	 * itself does nothing when nobody is logged in.
	 */
	public static void open(Context cxt) {
		loadSettings(cxt);
		
		if (MeetiUtil.getLoginUserid(cxt) > 0) {
			autoLogin(cxt, MeetiUtil.getLoginUserid(cxt));
		}

		recordLoginDate(cxt);

		MeetiUtil.connectXMPP(cxt, null);
	}

	/**
	 * The XMPP connection is closed on the background thread, and the process is killed with
	 * System.exit(0) only after that finishes, back on the UI thread.
	 */
	public static void exit(final Context cxt) {
		new MyAsyncTask(cxt, "", "", false) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... param) {
				super.doInBackground(param);
				disconnectXMPP(cxt);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				System.exit(0);
			}

		}.execute();

	}

	/**
	 * Returns false without connecting when no user is stored. Otherwise it passes the user id
	 * concatenated with openfireYu as the login name and returns true as soon as
	 * XmppTool.openConnection returns.
	 */
	public static boolean connectXMPP(Context cxt, XmppConnectCallBack callBack) {
		if (MeetiUtil.getLoginUserid(cxt) <= 0)
			return false;

		// Locks on the Context object itself, so calls with the same Context instance can't open
		// connections at the same time. Calls with different Context objects are not serialized.
		synchronized (cxt) {
			XmppTool.openConnection(cxt, MeetiUtil.getLoginUserid(cxt)+MeetiUtil.getOpenfireYu(cxt), MeetiUtil.getLoginPassword(cxt), callBack);
		}
		return true;
	}

	public static void disconnectXMPP(Context cxt) {
		
		Log.i("xmpp", "xmpp is closed~~~~~~~~~~~~~~~~~~~~~");

		XmppTool.closeConnection(cxt);
	}

	/**
	 * Fills config from assets/settings.json so that rules and ChengHu exist before the network
	 * reply arrives. A JSONException part-way through leaves config with the fields set before the
	 * failure and the rest untouched.
	 */
	private static void loadOffLineSettings(Context cxt) {

		AssetManager assetManager = cxt.getAssets();
		InputStream inputStream = null;
		try {
			inputStream = assetManager.open("settings.json");
		} catch (IOException e) {
			Log.e("tag", e.getMessage());
		}

		String response = ProvinceUtil.readTextFile(inputStream);

		if (response != null && response.length() > 0) {
			try {

				JSONObject jsonObj = new JSONObject(response);

				config.setUsers(jsonObj.getLong("Users"));
				config.setVUsers(jsonObj.getLong("VUsers"));
				config.setGroups(jsonObj.getLong("Groups"));

				ArrayList<AppRule> rolesList = new ArrayList<AppRule>();
				// Each list is built fresh and then swapped into config whole, so readers never
				// see a half-filled list.
				JSONArray jsonRulesEvents = jsonObj.getJSONArray("Rules");
				for (int i = 0; i < jsonRulesEvents.length(); i++) {
					JSONObject events = jsonRulesEvents.getJSONObject(i);
					AppRule rule = new AppRule();
					rule.setRuleId(events.getInt("RuleId"));
					rule.setRuleCode(events.getString("RuleCode"));
					rule.setRuleCategory(events.getString("RuleCategory"));
					rule.setRuleType(events.getString("RuleType"));
					rule.setRuleValue(events.getDouble("RuleValue"));
					rule.setRuleDescription(events.getString("RuleDescription"));
					rolesList.add(rule);
				}
				config.setRules(rolesList);

				ArrayList<QinMiDuBean> chenghuList = new ArrayList<QinMiDuBean>();
				JSONArray jsonChengHuEvents = jsonObj.getJSONArray("ChengHu");
				for (int i = 0; i < jsonChengHuEvents.length(); i++) {
					JSONObject events = jsonChengHuEvents.getJSONObject(i);
					QinMiDuBean qinMiDuBean = new QinMiDuBean();
					qinMiDuBean.setQinMiDu(events.getInt("QinMiDu"));
					qinMiDuBean.setChengHu(events.getString("ChengHu"));
					qinMiDuBean.setNeedAudit(events.getInt("NeedAudit") == 1);
					// The index is the item's position in the JSON array, which is the same
					// position that getChenghuItem and findChengHu use.
					qinMiDuBean.setIndex(i);
					chenghuList.add(qinMiDuBean);
				}
				config.setChenghu(chenghuList);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {

			Toast.makeText(cxt, "Parse Settings Error", Toast.LENGTH_SHORT)
					.show();

		}

	}

	/**
	 * The bundled settings are applied at once and synchronously. The settings.php reply later
	 * overwrites the same config fields on the UI thread in onPostExecute, and an empty reply
	 * leaves the offline values in place and shows a toast.
	 */
	public static void loadSettings(final Context cxt) {

		loadOffLineSettings(cxt);

		new MyAsyncTask(cxt, "", "", false) {

			// Sent empty: settings.php receives no parameters.
			HashMap<String, String> paramMap = new HashMap<String, String>();

			String response = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Void doInBackground(Void... param) {
				super.doInBackground(param);
				response = HttpUtils.doPost("settings.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (response != null && response.length() > 0) {
					try {

						JSONObject jsonObj = new JSONObject(response);

						config.setUsers(jsonObj.getLong("Users"));
						config.setVUsers(jsonObj.getLong("VUsers"));
						config.setGroups(jsonObj.getLong("Groups"));

						ArrayList<AppRule> rolesList = new ArrayList<AppRule>();
						JSONArray jsonRulesEvents = jsonObj
								.getJSONArray("Rules");
						for (int i = 0; i < jsonRulesEvents.length(); i++) {
							JSONObject events = jsonRulesEvents.getJSONObject(i);
							AppRule rule = new AppRule();
							rule.setRuleId(events.getInt("RuleId"));
							rule.setRuleCode(events.getString("RuleCode"));
							rule.setRuleCategory(events
									.getString("RuleCategory"));
							rule.setRuleType(events.getString("RuleType"));
							rule.setRuleValue(events.getDouble("RuleValue"));
							rule.setRuleDescription(events
									.getString("RuleDescription"));
							rolesList.add(rule);
						}
						config.setRules(rolesList);

						ArrayList<QinMiDuBean> chenghuList = new ArrayList<QinMiDuBean>();
						JSONArray jsonChengHuEvents = jsonObj
								.getJSONArray("ChengHu");
						for (int i = 0; i < jsonChengHuEvents.length(); i++) {
							JSONObject events = jsonChengHuEvents
									.getJSONObject(i);
							QinMiDuBean qinMiDuBean = new QinMiDuBean();
							qinMiDuBean.setQinMiDu(events.getInt("QinMiDu"));
							qinMiDuBean.setChengHu(events.getString("ChengHu"));
							qinMiDuBean.setNeedAudit(events.getInt("NeedAudit") == 1);
							qinMiDuBean.setIndex(i);
							chenghuList.add(qinMiDuBean);
						}
						config.setChenghu(chenghuList);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					Toast.makeText(cxt, "Parse Settings Error",
							Toast.LENGTH_SHORT).show();

				}

			}

		}.execute();

	}

	/**
	 * Case-insensitive linear search that returns the first rule whose code matches. Returns null
	 * when there is no match or when config or its rule list is null.
	 */
	public static AppRule findRuleByCode(String ruleCode) {
		AppRule rule = null;
		for (int i = 0; config != null && config.getRules()!=null && i < config.getRules().size(); i++) {
			if (config.getRules().get(i).getRuleCode()
					.equalsIgnoreCase(ruleCode)) {
				rule = config.getRules().get(i);
				break;
			}
		}
		return rule;
	}

	/**
	 * Returns 0 both for a missing rule and for a rule whose value is 0, so callers can't tell
	 * these cases apart.
	 */
	public static double findRuleValue(String ruleCode) {
		double value = 0;
		AppRule rule = findRuleByCode(ruleCode);
		if (rule != null) {
			value = rule.getRuleValue();
		}
		return value;
	}

	/**
	 * Returns null for an index outside the list instead of throwing.
	 */
	public static QinMiDuBean getChenghuItem(int index) {
		QinMiDuBean item = null;
		if (index >= 0 && index < config.getChenghu().size())
			item = config.getChenghu().get(index);
		return item;
	}

	/**
	 * Scans from the end and returns the highest index whose QinMiDu threshold is <= the given
	 * value, or -1 when none qualifies. With thresholds [0, 10, 50], a value of 30 gives 1. The
	 * result is a meaningful "highest level reached" only if the list is sorted by ascending
	 * threshold.
	 */
	public static int findChengHu(int qinmidu) {
		int result = -1;
		if (config != null && config.getChenghu() != null) {
			for (int i=config.getChenghu().size()-1;i>=0;i--) {
				
				if(config.getChenghu().get(i).getQinMiDu()<=qinmidu){
					result = i;
					break;
				}
				
			}
		}
		return result;
	}

	/**
	 * Posts device, user id and device id to autologin.php. Only a reply whose "success" is "0"
	 * has a visible effect, a toast of its "error" text, and every other reply, or none, is
	 * ignored.
	 */
	private static void autoLogin(final Context cxt, final int userId) {

		new MyAsyncTask(cxt, "", "", false) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			String response = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				paramMap.put("device", "Android");
				paramMap.put("using", userId + "");
				paramMap.put("token", MeetiUtil.getDeviceId(cxt));

			}

			@Override
			protected Void doInBackground(Void... param) {
				super.doInBackground(param);
				response = HttpUtils.doPost("autologin.php", paramMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (response != null && response.length() > 0) {
					String success = JsonUtil.getJsonStr(response, "success");
					if (success != null && success.equalsIgnoreCase("0")) {
						Toast.makeText(cxt,
								JsonUtil.getJsonStr(response, "error"),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		}.execute();

	}

	/**
	 * Uses TelephonyManager.getDeviceId(), which needs the phone-state permission and can return
	 * null on devices without telephony.
	 */
	public static String getDeviceId(Context cxt) {
		TelephonyManager tm = (TelephonyManager) cxt
				.getSystemService(Context.TELEPHONY_SERVICE);

		return tm.getDeviceId();
	}

	/**
	 * Stored verbatim and read back by getMeidouDate with "" as the default. No format is checked
	 * here.
	 */
	public static void setMeidouDate(Context cxt, String day) {
		SharedPreferences sharedPreferences = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("AppMeidouDate", day);
		editor.commit();
	}

	public static String getMeidouDate(Context cxt) {
		String day = "";
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null) {
			day = shared.getString("AppMeidouDate", "");
		}
		return day;
	}

	public static String getRecordLoginDate(Context cxt) {
		String days = "";
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null) {
			days = shared.getString("AppLoginDate", "");
		}
		return days;
	}

	/**
	 * Keeps a comma-separated list of distinct "yyyy-MM-dd" login days in AppLoginDate, with a
	 * trailing comma after every entry.
	 */
	private static void recordLoginDate(Context cxt) {
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null) {
			String loginDays = shared.getString("AppLoginDate", "");

			// An empty stored string splits into a single "" entry, which the loops below skip.
			String[] days = loginDays.split(",");

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String today = df.format(new Date());

			for (int i = 0; i < days.length; i++) {
				if (days[i].equalsIgnoreCase(today)) {
					// 今天已经记录了登录
					return;
				}
			}

			String newDaysString = "";
			for (int i = 0; i < days.length; i++) {
				if (days[i].equalsIgnoreCase("")) {
					continue;
				}

				// 只保留4天内的登录纪录
				try {
					Date day = df.parse(days[i]);
					long nowtime = new Date().getTime();
					long givetime = day.getTime();
					// Dates parse to local midnight, so the day 3 days back is kept (3 days plus
					// the time since midnight is still under 4 days) while the day 4 days back is
					// dropped. An entry that can't be parsed is also dropped, because nothing is
					// appended for it.
					if ((nowtime - givetime) < 86400 * 4 * 1000L) {
						newDaysString += days[i] + ",";
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			newDaysString += today + ",";

			Editor editor = shared.edit();
			editor.putString("AppLoginDate", newDaysString);

			editor.commit();
		}

	}

	/**
	 * The account fields, including the plain password, are written into the "login" file. The
	 * connection starts only after commit, so connectXMPP sees the new user id, server domain and
	 * password.
	 */
	public static void login(Context cxt, NewLoginBean loginBean,
			boolean hideMe) {
		SharedPreferences sharedPreferences = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString("touxiang", loginBean.getTouxiang());
		editor.putString("user_name", loginBean.getUser_name());
		editor.putString("gender", loginBean.getGender());
		editor.putString("user_id", loginBean.getUser_id());
		editor.putString("code", loginBean.getCode());
		editor.putString("touxiang_big", loginBean.getTouxiang_big());
		editor.putString("account", loginBean.getAccount());
		editor.putString("password", loginBean.getPassword());
		editor.putString("openfireYu", loginBean.getOpenfireYu());
		editor.putString("openfireHost", loginBean.getOpenfireHost());
		editor.putInt("openfirePort", loginBean.getOpenfirePort());

		// Writes AppUserOnlineStatus through a separate editor that commits immediately, so it is
		// saved even before the editor above commits. Passing !hideMe stores true for a visible
		// user.
		setOnlineStatus(cxt, !hideMe);

		editor.commit();

		MeetiUtil.connectXMPP(cxt, null);
	}

	/**
	 * clear() wipes every key in the "login" file, not just the account fields. Sound preference,
	 * saved location, Meidou date and login days all reset to their defaults.
	 */
	public static void logout(final Context cxt) {
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);

		Log.i("xmpp", "MeetiUtil  logout  is called~~~~~~~~~~~~~~~~~~~~~~");

		Editor editor = shared.edit();
		editor.clear();
		editor.commit();

		// Read after the clear, so this logs the defaults ("default" and 0), which confirms the
		// wipe.
		String uid = shared.getString("user_id", "default");
		Log.i("xmpp", "log id :" + uid + "~~~");
		Log.i("xmpp", "uid :::::::::" + getLoginUserid(cxt) + "!!!!!!!!!!!!!!!!!!!!!!!!!");

		
		 // 注销新浪微博
		 SinaWeiboHelper sinaWeiboHelper = new SinaWeiboHelper(cxt);
		 sinaWeiboHelper.clear(cxt);
		
		 // 注销腾讯微博
		 TencentWeiboHelper tencentWeiboHelper =
		 new TencentWeiboHelper(cxt);
		 tencentWeiboHelper.clear(cxt);
				
		 //注销并断线
		 disconnectXMPP(cxt);

	}

	/**
	 * Defaults to true, so a user counts as online until a value is stored.
	 */
	public static boolean getOnlineStatus(Context cxt) {
		boolean online = true;

		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null) {
			online = shared.getBoolean("AppUserOnlineStatus", true);
		}
		return online;
	}

	/**
	 * The argument is stored unchanged, and getOnlineStatus reads true as online. login()
	 * therefore passes !hideMe.
	 */
	public static void setOnlineStatus(Context cxt, boolean hideMe) {
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putBoolean("AppUserOnlineStatus", hideMe);
		editor.commit();
	}

	public static boolean getSoundMessage(Context cxt) {
		boolean remind = false;

		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null) {
			remind = shared.getBoolean("AppUserSoundMessage", false);
		}
		return remind;
	}

	public static void setSoundMessage(Context cxt, boolean remind) {
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putBoolean("AppUserSoundMessage", remind);
		editor.commit();
	}

	/**
	 * Stored string is returned by getMyLocationString, which falls back to "0".
	 */
	public static void saveMyLocationString(Context cxt, String location) {
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString("MyLocationString", location);
		editor.commit();
	}

	public static String getMyLocationString(Context cxt) {
		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		return shared.getString("MyLocationString", "0");
	}

	/**
	 * The coordinates are stored as strings because distance, getLongitude and getLatitude parse
	 * them back with Double.parseDouble.
	 */
	public static void saveMyLocation(final Context cxt, final double longitude,
			final double latitude) {

		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString("AppUserLongitude", Double.toString(longitude));
		editor.putString("AppUserLatitude", Double.toString(latitude));
		editor.commit();

		// The position is uploaded only for a logged-in user whose online status is true, so a
		// hidden user's location stays on the device.
		if (MeetiUtil.getLoginUserid(cxt) > 0 && getOnlineStatus(cxt)) {
			new MyAsyncTask(cxt, "", "", false) {

				HashMap<String, String> paramMap = new HashMap<String, String>();

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					paramMap.put("using", MeetiUtil.getLoginUserid(cxt) + "");

					paramMap.put("long", String.valueOf(longitude));
					paramMap.put("la", String.valueOf(latitude));

				}

				@Override
				protected Void doInBackground(Void... param) {
					super.doInBackground(param);

					// The reply is discarded, so a failed upload goes unnoticed.
					HttpUtils.doPost("location.php", paramMap);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

				}

			}.execute();
		}
	}

	/**
	 * Returns 0 when nothing is stored, which distance treats as "no fix".
	 */
	public static double getLongitude(Context cxt) {
		double Longitude = 0;

		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null) {
			Longitude = Double.parseDouble(shared.getString(
					"AppUserLongitude", "0"));
		}
		return Longitude;
	}

	public static double getLatitude(Context cxt) {
		double Latitude = 0;

		SharedPreferences shared = cxt.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		if (shared != null) {
			Latitude = Double.parseDouble(shared.getString(
					"AppUserLatitude", "0"));
		}
		return Latitude;
	}

	/**
	 * 判断服务是不是开启
	 */
	public static boolean MusicServiceIsStart(
			List<RunningServiceInfo> mServiceList, String className) {
		// Compares the exact fully qualified class name of each running service, case-sensitively,
		// and stops at the first match.
		boolean isStart = false;
		for (int i = 0; i < mServiceList.size(); i++) {
			if (className
					.equals(mServiceList.get(i).service.getClassName()) == true) {
				isStart = true;
				break;
			}
		}
		return isStart;
	}

	/**
	 * 列出所有服务的类名
	 */
	public static String getServiceClassName(List<RunningServiceInfo> mServiceList) {
		// Every name is followed by " \n", so the result ends with a newline, and an empty list
		// gives "".
		String res = "";
		for (int i = 0; i < mServiceList.size(); i++) {
			res += mServiceList.get(i).service.getClassName() + " \n";
		}
		return res;
	}

}
