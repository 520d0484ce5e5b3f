// Stand-in for the Baidu map SDK's BMapManager: the stand-in map needs no engine or key check,
// so init succeeds.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public void destroy() {
	}
}
