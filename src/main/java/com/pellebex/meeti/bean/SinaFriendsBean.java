/*
 * Links one Sina account to this system: the Sina user id and nickname, the avatar URL, the
 * matching meetiUID, and int flags for whether that user is in meeti and is already a friend.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;

public class SinaFriendsBean implements Serializable{

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
	 * changes; changing the number makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 7939586633863301274L;


	/**
	 * @Fields sinaUID : 新浪用户id
	 */
	private Long sinaUID;
	
	/** 
	* @Fields sinaNickname : 新浪用户昵称
	*/ 
	private String sinaNickname;
	
	/** 
	* @Fields headURL : 头像URL
	*/ 
	private String headURL;
	
	/** 
	* @Fields meetiUID : 在meeti的UID
	*/ 
	private String meetiUID;
	
	/**
	 * @Fields isInMeeti : 是否在meeti上
	 */
	private int isInMeeti;
	
	/**
	 * @Fields isMyFriend : 是否和自己是好友
	 */
	private int isMyFriend;

	public int getIsMyFriend() {
		return isMyFriend;
	}

	public void setIsMyFriend(int isMyFriend) {
		this.isMyFriend = isMyFriend;
	}

	public int getIsInMeeti() {
		return isInMeeti;
	}

	public void setIsInMeeti(int isInMeeti) {
		this.isInMeeti = isInMeeti;
	}

	/**
	 * sinaUID is a boxed Long, so it can be null, and unboxing a null into a long throws
	 * NullPointerException.
	 */
	public Long getSinaUID() {
		return sinaUID;
	}

	public void setSinaUID(Long sinaUID) {
		this.sinaUID = sinaUID;
	}

	public String getSinaNickname() {
		return sinaNickname;
	}

	public void setSinaNickname(String sinaNickname) {
		this.sinaNickname = sinaNickname;
	}

	public String getHeadURL() {
		return headURL;
	}

	public void setHeadURL(String headURL) {
		this.headURL = headURL;
	}

	public String getMeetiUID() {
		return meetiUID;
	}

	public void setMeetiUID(String meetiUID) {
		this.meetiUID = meetiUID;
	}
	
}
