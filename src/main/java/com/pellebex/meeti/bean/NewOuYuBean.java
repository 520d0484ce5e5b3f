/*
 * Holder for one encounter row, with every value a string. Body, beizhuming, fuid and type are
 * stored but have no getter here.
 */
package com.pellebex.meeti.bean;

/**
 * A same-city encounter (user/ouyu.php).
 */
public class NewOuYuBean {

	private String body;
	private String touxiang;
	private String user_name;
	/** "1".."5". */
	private String level;
	private String touxiang_check;
	private String beizhuming;
	private String shenjia;
	private String gender;
	/**
	 * Kept as a string, unlike UserInfoBean's int UserId, so moving a value between the two needs
	 * a parse.
	 */
	private String user_id;
	private String fuid;
	private String type;

	/**
	 * Any text, null included, is stored as given.
	 */
	public void setBody(String body) {
		this.body = body;
	}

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

	/**
	 * Returns the raw text; a caller must parse it before using it as a number from 1 to 5.
	 */
	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getTouxiang_check() {
		return touxiang_check;
	}

	public void setTouxiang_check(String touxiang_check) {
		this.touxiang_check = touxiang_check;
	}

	public void setBeizhuming(String beizhuming) {
		this.beizhuming = beizhuming;
	}

	public String getShenjia() {
		return shenjia;
	}

	public void setShenjia(String shenjia) {
		this.shenjia = shenjia;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
	}

	public void setType(String type) {
		this.type = type;
	}
}
