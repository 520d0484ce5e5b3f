/*
 * Carries one entry of a user ranking: the user's identity, the position paiming, and the display
 * details and review flags needed to render that row. It is a passive serializable holder, and
 * each getter returns exactly what its setter last stored. Nothing ties paiming to the order of
 * other instances.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the fields; changing them
 * breaks reading back instances serialized earlier.
 */
public class MyUserRankBean implements Serializable {
	
    /** 
    * @Fields user_id : 用户id
    */ 
    private String user_id;
    /** 
    * @Fields beizhuming : 用户备注名
    */ 
    private String beizhuming;
    /** 
    * @Fields user_name : 用户名
    */ 
    private String user_name;
    /** 
    * @Fields paiming : 用户排名
    */ 
    private int paiming;
    /** 
    * @Fields gender : 用户性别
    */ 
    private String gender;
    /** 
    * @Fields level : 用户等级
    */ 
    private int level;
    /** 
    * @Fields province : 用户省份
    */ 
    private String province;
    
    /** 
    * @Fields city : 用户城市
    */ 
    private String city;
   
    /** 
    * @Fields shenjia : 用户身价
    */ 
    private String shenjia;
    
    /** 
    * @Fields touxiang : 用户头像
    */ 
    private String touxiang;
    
    /** 
    * @Fields code : 用户code
    */ 
    private String code;
    
    /** 
    * @Fields credits_check : 用户角色表演审核：1表示表演审核，0表示未通过
    */ 
    private String credits_check;
    /** 
    * @Fields xingming_check : 用户真实姓名审核：1表示通过，0显示注册登录名
    */ 
    private String xingming_check;
    /** 
    * @Fields touxiang_check : 用户头像审核：1表示审核通过，0显示小默认头像
    */ 
    private String touxiang_check;

	
	/**
	 * beizhuming and user_name are stored independently, and this class never falls back from one
	 * to the other, so the caller chooses which to show.
	 */
	public String getBeizhuming() {
		return beizhuming;
	}

	public void setBeizhuming(String beizhuming) {
		this.beizhuming = beizhuming;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getXingming_check() {
		return xingming_check;
	}

	public void setXingming_check(String xingming_check) {
		this.xingming_check = xingming_check;
	}

	public String getCredits_check() {
		return credits_check;
	}

	public void setCredits_check(String credits_check) {
		this.credits_check = credits_check;
	}

	/**
	 * paiming is an int and defaults to 0 when never set, so a 0 cannot be told apart from a
	 * missing position.
	 */
	public int getPaiming() {
		return paiming;
	}

	public void setPaiming(int paiming) {
		this.paiming = paiming;
	}

	/**
	 * user_id is a String here, while RankListBean keeps UserId as an int, so moving a value
	 * between the two needs parsing.
	 */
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

}
