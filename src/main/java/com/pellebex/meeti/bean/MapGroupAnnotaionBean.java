/*
 * Holder for one group marker, with every value kept as a string. Getters exist for the id, name,
 * gender, image, member type, coordinates and the private flag. Type, owner, creation time,
 * province, city, zan and status have only setters, so they are stored but cannot be read back
 * here.
 */
package com.pellebex.meeti.bean;

/**
 * A group shown as a marker on the map (group/mapGroups.php).
 */
public class MapGroupAnnotaionBean {

	private String group_id;
	private String name;
	private String type;
	private String owner;
	private String gender;
	private String created_time;
	private String group_image;
	/**
	 * Raw member type text, compared as a string when read.
	 */
	private String member_type;
	private String province;
	private String city;
	/**
	 * Longitude and latitude are text; placing the marker means parsing them, and non-numeric text
	 * would fail.
	 */
	private String longitude;
	private String latitude;
	private String zan;
	/** From the JSON key "private". */
	private String isprivate;
	private String status;

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getGroup_image() {
		return group_image;
	}

	public void setGroup_image(String group_image) {
		this.group_image = group_image;
	}

	public String getMember_type() {
		return member_type;
	}

	public void setMember_type(String member_type) {
		this.member_type = member_type;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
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

	public void setZan(String zan) {
		this.zan = zan;
	}

	/**
	 * Returns the raw text of the "private" key; this class does not turn it into a boolean.
	 */
	public String getIsprivate() {
		return isprivate;
	}

	public void setIsprivate(String isprivate) {
		this.isprivate = isprivate;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
