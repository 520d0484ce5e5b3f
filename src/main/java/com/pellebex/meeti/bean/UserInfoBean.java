/*
 * Serializable holder that mixes profile data (names, photo, gender, birthdate) with chat state
 * (the last message, its type, the new-message flag and a count). Fields a caller never sets keep
 * Java defaults: null, 0, 0.0 or false.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;

/**
 * A user as lists, the map, chats and the local database hold it.
 */
public class UserInfoBean implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An int here, while several other beans keep the user id as text.
	 */
	private int UserId;
	private String Nickname;
	private String Photo;
	private String Gender;
	/** "User" or "VUser". */
	private String Role;
	/**
	 * Doubles default to 0.0, so an unset position reads as 0,0 rather than as missing.
	 */
	private double Longitude;
	private double Latitude;
	private String Signature;
	private String LastLoginTime;
	/** "yyyy-MM-dd HH:mm:ss". */
	private String Birthdate;
	private String XingZuo;
	private String BeiZhuMing;
	/**
	 * Defaults to 0 when not set.
	 */
	private int QinMiDu;
	/** Last chat message (chat list). */
	private String Message;
	/** "Chat", "guanzhu", "lahei", "ouyu" ... */
	private String MessageType;
	/**
	 * False until set.
	 */
	private boolean NewMessage;
	/** A count, as text. */
	private String Size;
	/**
	 * User_name, Touxiang and Touxiang_check are separate from Nickname and Photo; setting one
	 * pair does not fill the other.
	 */
	private String User_name;
	private String Touxiang;
	private String Touxiang_check;

	public int getUserId() {
		return UserId;
	}

	/**
	 * No check; any int, 0 or negative included, is stored.
	 */
	public void setUserId(int userId) {
		UserId = userId;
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

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getRole() {
		return Role;
	}

	public void setRole(String role) {
		Role = role;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public String getSignature() {
		return Signature;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}

	public String getLastLoginTime() {
		return LastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		LastLoginTime = lastLoginTime;
	}

	/**
	 * Returns the raw text; XingZuo is stored apart and is not derived from it here.
	 */
	public String getBirthdate() {
		return Birthdate;
	}

	public void setBirthdate(String birthdate) {
		Birthdate = birthdate;
	}

	public String getXingZuo() {
		return XingZuo;
	}

	public void setXingZuo(String xingZuo) {
		XingZuo = xingZuo;
	}

	public String getBeiZhuMing() {
		return BeiZhuMing;
	}

	public void setBeiZhuMing(String beiZhuMing) {
		BeiZhuMing = beiZhuMing;
	}

	public int getQinMiDu() {
		return QinMiDu;
	}

	public void setQinMiDu(int qinMiDu) {
		QinMiDu = qinMiDu;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getMessageType() {
		return MessageType;
	}

	public void setMessageType(String messageType) {
		MessageType = messageType;
	}

	public boolean isNewMessage() {
		return NewMessage;
	}

	public void setNewMessage(boolean newMessage) {
		NewMessage = newMessage;
	}

	/**
	 * The count is text, so a caller must parse it before doing arithmetic.
	 */
	public String getSize() {
		return Size;
	}

	public void setSize(String size) {
		Size = size;
	}

	public String getUser_name() {
		return User_name;
	}

	public void setUser_name(String user_name) {
		User_name = user_name;
	}

	public String getTouxiang() {
		return Touxiang;
	}

	public void setTouxiang(String touxiang) {
		Touxiang = touxiang;
	}

	public String getTouxiang_check() {
		return Touxiang_check;
	}

	public void setTouxiang_check(String touxiang_check) {
		Touxiang_check = touxiang_check;
	}
}
