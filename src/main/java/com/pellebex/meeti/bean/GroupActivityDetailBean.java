/*
 * Holder for the full detail of one activity, including its sign-up list as CheckInBean objects.
 * Several fields have only a setter, so they are stored but cannot be read back through this
 * class.
 */
package com.pellebex.meeti.bean;

import java.util.List;

/**
 * A group activity in full (group/activityDetail.php).
 */
public class GroupActivityDetailBean {

	private String activity_id;
	/**
	 * Setter only; no getter reads it back in this class.
	 */
	private String group_id;
	private String publisher_id;
	private String activity_title;
	/**
	 * Start and end times are raw strings; this class neither parses nor compares them.
	 */
	private String activity_start_time;
	private String activity_end_time;
	private String activity_place;
	private String activity_image;
	/** From the JSON key "private". */
	private String isprivate;
	private String description;
	private String geohash;
	/**
	 * Coordinates and geohash are stored as text and, in this class, can only be written.
	 */
	private String longitude;
	private String latitude;
	private String status;
	private String created_time;
	private String members;
	private String nickname;
	/**
	 * Role and area are stored only; neither has a getter.
	 */
	private String role;
	/**
	 * Kept as text apart from baominglist; nothing here keeps the two in step.
	 */
	private String baoming;
	private String area;
	/**
	 * Holds the list reference it is given, so later changes to that list show up here.
	 */
	private List<CheckInBean> baominglist;

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getPublisher_id() {
		return publisher_id;
	}

	public void setPublisher_id(String publisher_id) {
		this.publisher_id = publisher_id;
	}

	public String getActivity_title() {
		return activity_title;
	}

	public void setActivity_title(String activity_title) {
		this.activity_title = activity_title;
	}

	public String getActivity_start_time() {
		return activity_start_time;
	}

	public void setActivity_start_time(String activity_start_time) {
		this.activity_start_time = activity_start_time;
	}

	public String getActivity_end_time() {
		return activity_end_time;
	}

	public void setActivity_end_time(String activity_end_time) {
		this.activity_end_time = activity_end_time;
	}

	public String getActivity_place() {
		return activity_place;
	}

	public void setActivity_place(String activity_place) {
		this.activity_place = activity_place;
	}

	public String getActivity_image() {
		return activity_image;
	}

	public void setActivity_image(String activity_image) {
		this.activity_image = activity_image;
	}

	public void setIsprivate(String isprivate) {
		this.isprivate = isprivate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGeohash(String geohash) {
		this.geohash = geohash;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getBaoming() {
		return baoming;
	}

	public void setBaoming(String baoming) {
		this.baoming = baoming;
	}

	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * Null until setBaominglist is called.
	 */
	public List<CheckInBean> getBaominglist() {
		return baominglist;
	}

	/**
	 * Stores the reference, not a copy; null is accepted.
	 */
	public void setBaominglist(List<CheckInBean> baominglist) {
		this.baominglist = baominglist;
	}
}
