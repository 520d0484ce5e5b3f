package com.pellebex.meeti.bean;

/**
 * The login.php "data" object (old login screen).
 */
public class NewLoginBean {

	private String touxiang;
	private String user_name;
	private String gender;
	private String user_id;
	private String code;
	private String touxiang_big;

	public void setTouxiang(String touxiang) {
		this.touxiang = touxiang;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setTouxiang_big(String touxiang_big) {
		this.touxiang_big = touxiang_big;
	}
}
