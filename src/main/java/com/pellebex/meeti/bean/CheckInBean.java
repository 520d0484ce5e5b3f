/*
 * Holder with one string getter and setter per field; nothing is parsed or checked, so unset
 * fields stay null.
 */
package com.pellebex.meeti.bean;

/**
 * One member signed up for a group activity (the "baoming" list).
 */
public class CheckInBean {

	private String member_id;
	private String photo;
	private String role;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
