// Stand-in for the Baidu location SDK's LocationClientOption: the options LocationClient reads.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Fixes are passed on in the coordinates the device gives, whatever the type asked. */
	public void setCoorType(String coorType) {
	}

	/** 1000 ms or more: a fix at that interval; less: one fix per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
