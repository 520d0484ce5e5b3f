/*
 * Holds one row of a ranking list: the user id, its Position, nickname, photo, role, a double
 * Value and an int WealthHidden, all stored and returned unchanged.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;

public class RankListBean implements Serializable {

	private int UserId;
	private int Position;
	private String Nickname;
	private String Photo;
	private String Role;
	private double Value;
	private int WealthHidden;
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	public int getPosition() {
		return Position;
	}
	public void setPosition(int position) {
		Position = position;
	}
	public String getNickname() {
		return Nickname;
	}
	public void setNickname(String nickname) {
		Nickname = nickname;
	}
	public String getPhoto() {
		return Photo;
	}
	public void setPhoto(String photo) {
		Photo = photo;
	}
	public String getRole() {
		return Role;
	}
	public void setRole(String role) {
		Role = role;
	}
	public double getValue() {
		return Value;
	}
	public void setValue(double value) {
		Value = value;
	}
	/**
	 * WealthHidden is an int rather than a boolean, so callers test its number; it is 0 when never
	 * set.
	 */
	public int getWealthHidden() {
		return WealthHidden;
	}
	public void setWealthHidden(int wealthHidden) {
		WealthHidden = wealthHidden;
	}
	
}
