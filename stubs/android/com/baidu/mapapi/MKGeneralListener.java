// Stand-in for the Baidu map SDK's MKGeneralListener: BMapManager's state callbacks.
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
