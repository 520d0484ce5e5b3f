/*
 * Holder for one city's name and index; the index can be set but has no getter.
 */
package com.pellebex.meeti.bean;

public class CityBean {

	/** Position within its province in city.json. */
	private int cityId;
	private String cityName;

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
