// Stand-in for the Sina Weibo SDK's StatusesAPI: posting a status with a picture answers the
// posted status as JSON (id, text, created_at); a picture file that cannot be read fails.
package com.weibo.sdk.android.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** lat and lon are not kept by this stand-in. */
	public void upload(final String content, final String filePath, String lat, String lon, RequestListener listener) {
		request(new Answer() {
			public String build() throws IOException {
				if (filePath == null || !new File(filePath).canRead())
					throw new FileNotFoundException(String.valueOf(filePath));
				Date now = new Date();
				return "{\"id\":" + now.getTime() + ",\"text\":" + JSONObject.quote(content) + ",\"created_at\":"
						+ JSONObject.quote(new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(now)) + "}";
			}
		}, listener);
	}
}
