/*
 * Serializable holder for one search result, so a result can be put into an Intent whole. All
 * values are strings, the coordinates and level included.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;

/**
 * A user found by a search (map2.php).
 */
public class NewSearchUsersBean implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String touxiang;
	private String user_name;
	private String city;
	private String gender;
	private String shenjia;
	/**
	 * Coordinates are text and need parsing before any map or distance use.
	 */
	private String longitude;
	private String latitude;
	/**
	 * Level is text, not a number.
	 */
	private String level;
	private String province;
	/**
	 * A string here, while UserInfoBean keeps the id as an int.
	 */
	private String user_id;
	/**
	 * Write-only here; there is no getter.
	 */
	private String signature;

	public String getTouxiang() {
		return touxiang;
	}

	public void setTouxiang(String touxiang) {
		this.touxiang = touxiang;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getShenjia() {
		return shenjia;
	}

	public void setShenjia(String shenjia) {
		this.shenjia = shenjia;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * Raw level text with no range check.
	 */
	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
