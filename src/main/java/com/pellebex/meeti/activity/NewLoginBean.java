/*
 * Plain holder for one login's state, with a getter and setter per field and no validation. Every
 * string stays null, and the port stays 0, until its setter is called.
 */
package com.pellebex.meeti.activity;

/**
 * What a login keeps (MeetiUtil.login saves it into the "login" preferences): the login.php
 * "data" object, the typed account and password, and the chat server from getConfig.php.
 */
public class NewLoginBean {

	private String touxiang;
	private String user_name;
	private String gender;
	private String user_id;
	private String code;
	private String touxiang_big;
	/**
	 * Account and password come from the login form, not from the server reply.
	 */
	private String account;
	private String password;
	/** The XMPP domain with a leading "@", appended to the user id to form the chat name. */
	private String openfireYu;
	/**
	 * Used together with openfirePort to reach the chat server.
	 */
	private String openfireHost;
	/**
	 * Stays 0 until setOpenfirePort is called.
	 */
	private int openfirePort;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTouxiang_big() {
		return touxiang_big;
	}

	public void setTouxiang_big(String touxiang_big) {
		this.touxiang_big = touxiang_big;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOpenfireYu() {
		return openfireYu;
	}

	/**
	 * Stores the value exactly as given; the leading "@" described on the field is not added here,
	 * so the caller must include it.
	 */
	public void setOpenfireYu(String openfireYu) {
		this.openfireYu = openfireYu;
	}

	public String getOpenfireHost() {
		return openfireHost;
	}

	public void setOpenfireHost(String openfireHost) {
		this.openfireHost = openfireHost;
	}

	public int getOpenfirePort() {
		return openfirePort;
	}

	/**
	 * No range check; any int is stored.
	 */
	public void setOpenfirePort(int openfirePort) {
		this.openfirePort = openfirePort;
	}
}
