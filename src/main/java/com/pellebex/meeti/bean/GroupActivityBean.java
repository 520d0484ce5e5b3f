/*
 * Serializable holder for one activity row in a group's list. Every value is kept as a string, the
 * coordinates included.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;

/**
 * One activity of a group, as listed for the group.
 */
public class GroupActivityBean implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String activity_id;
	private String activity_title;
	private String activity_image;
	private String activity_place;
	/** "yyyy-MM-dd HH:mm:ss"; "0000-00-00 00:00:00" means unset. */
	private String activity_start_time;
	private String activity_end_time;
	private String publisher;
	/**
	 * Longitude and latitude are kept as text; converting them to numbers is left to the reader,
	 * and non-numeric text would fail a Double parse.
	 */
	private String longitude;
	private String latitude;

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getActivity_title() {
		return activity_title;
	}

	public void setActivity_title(String activity_title) {
		this.activity_title = activity_title;
	}

	public String getActivity_image() {
		return activity_image;
	}

	public void setActivity_image(String activity_image) {
		this.activity_image = activity_image;
	}

	public String getActivity_place() {
		return activity_place;
	}

	public void setActivity_place(String activity_place) {
		this.activity_place = activity_place;
	}

	/**
	 * Returns the raw text, so a caller must test for the all-zero value before parsing it as a
	 * date.
	 */
	public String getActivity_start_time() {
		return activity_start_time;
	}

	/**
	 * No format check; any text is stored.
	 */
	public void setActivity_start_time(String activity_start_time) {
		this.activity_start_time = activity_start_time;
	}

	/**
	 * Returned as stored; this class neither parses it nor compares it with the start time.
	 */
	public String getActivity_end_time() {
		return activity_end_time;
	}

	public void setActivity_end_time(String activity_end_time) {
		this.activity_end_time = activity_end_time;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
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
}
