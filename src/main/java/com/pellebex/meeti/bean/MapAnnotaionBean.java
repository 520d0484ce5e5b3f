package com.pellebex.meeti.bean;

/**
 * A user shown as a marker on the map (map.php).
 */
public class MapAnnotaionBean {

	private int UserId;
	private String Nickname;
	private String Photo;
	private String Gender;
	private String Role;
	private double Longitude;
	private double Latitude;
	private String Signature;
	private String LastLoginTime;
	private String Birthdate;
	private String XingZuo;
	private int QinMiDu;

	public int getUserId() {
		return UserId;
	}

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

	public void setSignature(String signature) {
		Signature = signature;
	}

	public void setLastLoginTime(String lastLoginTime) {
		LastLoginTime = lastLoginTime;
	}

	public void setBirthdate(String birthdate) {
		Birthdate = birthdate;
	}

	public void setXingZuo(String xingZuo) {
		XingZuo = xingZuo;
	}

	public void setQinMiDu(int qinMiDu) {
		QinMiDu = qinMiDu;
	}
}
