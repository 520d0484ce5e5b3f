// Stand-in for the Tencent Weibo SDK's TAPI (bundled in the app's weibo.tencent package): posting
// text with a picture answers the posted text as JSON; it needs a signed-in OAuth and a readable
// picture file.
package com.pellebex.meeti.weibo.tencent.api;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

import com.pellebex.meeti.weibo.tencent.beans.OAuth;

public class TAPI {

	/**
	 * The oauthVersion argument is ignored; addPic reads only the status of the OAuth it is given.
	 */
	public TAPI(String oauthVersion) {
	}

	/** The answer is JSON whatever the format asked. */
	public String addPic(OAuth oAuth, String format, String content, String clientIp, String picPath) throws Exception {
		if (oAuth.getStatus() != 0)
			throw new Exception("not signed in to Tencent Weibo");
		if (picPath == null || !new File(picPath).canRead())
			throw new FileNotFoundException(String.valueOf(picPath));
		long now = System.currentTimeMillis();
		return "{\"ret\":0,\"errcode\":0,\"msg\":\"ok\",\"data\":{\"id\":\"" + now + "\",\"time\":" + now / 1000
				+ ",\"text\":" + JSONObject.quote(content) + "}}";
	}

	/** No connection is held between calls. */
	public void shutdownConnection() {
	}
}
