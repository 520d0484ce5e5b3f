/*
 * Holds one user's full profile as a mutable, serializable value object: identity, avatar, review
 * flags, location and personal details, each reached through its own getter and setter. No method
 * derives or checks anything, so whatever is set is returned as is. Every field except level stays
 * null until its setter runs. Callers fill it field by field in any order and read it back later,
 * and the class requires no call order.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID the runtime derives one from the class structure, so adding,
 * removing or retyping a field makes instances serialized before the change fail to deserialize.
 */
public class MyUserInfoDetailBean implements Serializable {
	
    /** 
    * @Fields user_id : 用户id
    */ 
    private String user_id;
    /** 
    * @Fields user_name : 用户角色名称
    */ 
    private String user_name;
    /** 
    * @Fields touxiang : 用户头像
    */ 
    private String touxiang;
    /** 
    * @Fields gender : 用户性别
    */ 
    private String gender;
    /** 
    * @Fields touxiang_big : 用户大头像
    */ 
    private String touxiang_big;
    /** 
    * @Fields code : 用户id加密值
    */ 
    private String code;
    /** 
    * @Fields signature : 用户个人签名
    */ 
    private String signature;
    /** 
    * @Fields shenjia : 用户身价
    */ 
    private String shenjia;
    /** 
    * @Fields level : 用户等级
    */ 
    private int level;
    /** 
    * @Fields credits_check : 用户角色表演审核：1表示通过，不通过表演审核，0表示未通过
    */ 
    private String credits_check;
    /** 
    * @Fields touxiang_check : 用户头像审核：1表示通过，不通过头像审核，0表示未通过，显示默认小头像
    */ 
    private String touxiang_check;
    /** 
    * @Fields xingming_check : 用户姓名审核：1表示真实名字，0表示使用登录时注册的用户名
    */ 
    private String xingming_check;
    /** 
    * @Fields company_check : 用户公司审核：1表示通过，不通过公司审核的字段为空
    */ 
    private String company_check;
    
    /** 
    * @Fields hangye_check : 用户行业审核：1表示通过，不通过行业审核的字段为空
    */ 
    private String hangye_check;
    
    /** 
    * @Fields school_check : 用户学校审核：1表示通过，不通过学校审核的字段为空
    */ 
    private String school_check;
    
    /** 
    * @Fields province : 用户省份
    */ 
    private String province;
    
    /** 
    * @Fields city : 用户城市
    */ 
    private String city;
    
    /** 
    * @Fields aihao : 用户爱好
    */ 
    private String aihao;
    
    /** 
    * @Fields company : 用户公司
    */ 
    private String company;
    
    /** 
    * @Fields zhiye : 用户职业
    */ 
    private String zhiye;
    
    /** 
    * @Fields hangye : 用户行业
    */ 
    private String hangye;
    
    /** 
    * @Fields school : 用户学校
    */ 
    private String school;
    
    /** 
    * @Fields chumo : 与异性触摸
    */ 
    private String chumo;
    
    /** 
    * @Fields guanzhu_hangye : 关注行业配置
    */ 
    private String guanzhu_hangye;

	
	/** 
    * @Fields xuexing : 用户学历
    */ 
    private String xuexing;
    
    /** 
    * @Fields shanchang : 用户擅长
    */ 
    private String shanchang;
    
    /** 
    * @Fields shengao : 用户身高
    */ 
    private String shengao;
    
    /** 
    * @Fields tizhong : 用户体重
    */ 
    private String tizhong;
    
    /** 
    * @Fields jianli : 用户简历
    */ 
    private String jianli;
    
	

	/**
	 * Field and accessor names share the underscore form (user_id, getUser_id), so rename both
	 * together; anything that matches properties by these exact names would otherwise lose the
	 * value.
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
	
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getTouxiang_big() {
		return touxiang_big;
	}

	public void setTouxiang_big(String touxiang_big) {
		this.touxiang_big = touxiang_big;
	}

	/**
	 * code is returned untouched; nothing in this class computes or verifies it from user_id, so
	 * the two can disagree if they are set separately.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getShenjia() {
		return shenjia;
	}

	public void setShenjia(String shenjia) {
		this.shenjia = shenjia;
	}

	/**
	 * level is the only primitive field, so an unset bean reports 0 rather than null;
	 * MyUserRankBean also uses an int, while NewInviteFriendBean keeps level as a String.
	 */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * The review flags are Strings, not booleans, so a caller must compare by string value, for
	 * example "1".equals(getCredits_check()), which is also false when the flag was never set and
	 * is null.
	 */
	public String getCredits_check() {
		return credits_check;
	}

	public void setCredits_check(String credits_check) {
		this.credits_check = credits_check;
	}

	public String getTouxiang_check() {
		return touxiang_check;
	}

	public void setTouxiang_check(String touxiang_check) {
		this.touxiang_check = touxiang_check;
	}

	public String getXingming_check() {
		return xingming_check;
	}

	public void setXingming_check(String xingming_check) {
		this.xingming_check = xingming_check;
	}

	public String getCompany_check() {
		return company_check;
	}

	/**
	 * Setting company_check does not touch company, and setting company does not touch
	 * company_check; keeping a flag consistent with the value it reviews is up to the caller.
	 */
	public void setCompany_check(String company_check) {
		this.company_check = company_check;
	}

	public String getHangye_check() {
		return hangye_check;
	}

	public void setHangye_check(String hangye_check) {
		this.hangye_check = hangye_check;
	}

	public String getSchool_check() {
		return school_check;
	}

	public void setSchool_check(String school_check) {
		this.school_check = school_check;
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

	public String getAihao() {
		return aihao;
	}

	public void setAihao(String aihao) {
		this.aihao = aihao;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getZhiye() {
		return zhiye;
	}

	public void setZhiye(String zhiye) {
		this.zhiye = zhiye;
	}

	public String getHangye() {
		return hangye;
	}

	public void setHangye(String hangye) {
		this.hangye = hangye;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getChumo() {
		return chumo;
	}

	public void setChumo(String chumo) {
		this.chumo = chumo;
	}

	/**
	 * guanzhu_hangye is kept as one opaque String; this class neither splits nor validates it.
	 */
	public String getGuanzhu_hangye() {
		return guanzhu_hangye;
	}

	public void setGuanzhu_hangye(String guanzhu_hangye) {
		this.guanzhu_hangye = guanzhu_hangye;
	}

	public String getXuexing() {
		return xuexing;
	}

	public void setXuexing(String xuexing) {
		this.xuexing = xuexing;
	}
	
	public String getShanchang() {
		return shanchang;
	}

	public void setShanchang(String shanchang) {
		this.shanchang = shanchang;
	}

	/**
	 * shengao and tizhong are Strings, so any numeric use needs parsing by the caller, which must
	 * handle null and non-numeric text.
	 */
	public String getShengao() {
		return shengao;
	}

	public void setShengao(String shengao) {
		this.shengao = shengao;
	}

	public String getTizhong() {
		return tizhong;
	}

	public void setTizhong(String tizhong) {
		this.tizhong = tizhong;
	}

	public String getJianli() {
		return jianli;
	}

	public void setJianli(String jianli) {
		this.jianli = jianli;
	}

}
