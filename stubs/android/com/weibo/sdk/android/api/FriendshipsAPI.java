// Stand-in for the Sina Weibo SDK's FriendshipsAPI: the friend list comes from the stand-in data
// file friends.json beside this class (the same friends for every account), a page of count
// users from cursor, with next_cursor (0 after the last page) and total_number. A relative
// profile_image_url is resolved against the app's server setting (system property meeti.server).
package com.weibo.sdk.android.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI extends WeiboAPI {

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** trimStatus changes nothing here: the data file holds no statuses. */
	public void friends(long uid, final int count, final int cursor, boolean trimStatus, RequestListener listener) {
		request(new Answer() {
			public String build() throws WeiboException, IOException {
				try {
					JSONArray all = new JSONObject(readDataFile()).getJSONArray("users");
					String server = System.getProperty("meeti.server", "http://127.0.0.1:8080/");
					JSONArray page = new JSONArray();
					for (int i = cursor; i < all.length() && i < cursor + count; i++) {
						JSONObject user = new JSONObject(all.getJSONObject(i).toString());
						String image = user.getString("profile_image_url");
						if (!image.startsWith("http"))
							user.put("profile_image_url", server + image);
						page.put(user);
					}
					int next = cursor + count < all.length() ? cursor + count : 0;
					JSONObject answer = new JSONObject();
					answer.put("users", page);
					answer.put("next_cursor", next);
					answer.put("previous_cursor", cursor);
					answer.put("total_number", all.length());
					return answer.toString();
				} catch (JSONException e) {
					throw new WeiboException(e.getMessage());
				}
			}
		}, listener);
	}

	private static String readDataFile() throws IOException {
		InputStream in = FriendshipsAPI.class.getResourceAsStream("friends.json");
		if (in == null)
			throw new IOException("friends.json is not on the class path");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
