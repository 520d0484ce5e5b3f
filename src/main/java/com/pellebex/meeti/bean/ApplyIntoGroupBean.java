package com.pellebex.meeti.bean;

/**
 * A request to join one of my groups (group/membersapply.php).
 */
public class ApplyIntoGroupBean {

	private int UserId;
	private String GroupId;
	private String GroupName;
	private String Nickname;
	private String Photo;
	private String Role;
	private String Gender;
	private String Signature;
	private double Longitude;
	private double Latitude;
	private String LastLoginTime;
	private String MemberType;

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String groupId) {
		GroupId = groupId;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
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

	public void setGender(String gender) {
		Gender = gender;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public void setLastLoginTime(String lastLoginTime) {
		LastLoginTime = lastLoginTime;
	}

	public void setMemberType(String memberType) {
		MemberType = memberType;
	}
}
