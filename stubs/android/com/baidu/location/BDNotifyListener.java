// Stand-in for the Baidu location SDK's BDNotifyListener: told by LocationClient when a fix
// falls within the radius of its notify point.
package com.baidu.location;

public class BDNotifyListener {
	double latitude;
	double longitude;
	float radius;

	/** The coordinate type is not used: fixes and notify points are in the same coordinates here. */
	public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public void onNotify(BDLocation location, float distance) {
	}
}
