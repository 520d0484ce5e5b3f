package com.pellebex.meeti.bean;

/**
 * A user in my relation lists (user/friend/*.php, lahei_users.php).
 */
public class MyUserInfoBean {

	private String user_id;
	private String user_name;
	private String touxiang;
	private String touxiang_check;
	private String province;
	private String city;
	private String gender;
	private String shenjia;
	private int level;
	private String beizhuming;
	/** Whether the row is ticked in a list. */
	private boolean checked;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getTouxiang() {
		return touxiang;
	}

	public void setTouxiang(String touxiang) {
		this.touxiang = touxiang;
	}

	public String getTouxiang_check() {
		return touxiang_check;
	}

	public void setTouxiang_check(String touxiang_check) {
		this.touxiang_check = touxiang_check;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getShenjia() {
		return shenjia;
	}

	public void setShenjia(String shenjia) {
		this.shenjia = shenjia;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setBeizhuming(String beizhuming) {
		this.beizhuming = beizhuming;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
