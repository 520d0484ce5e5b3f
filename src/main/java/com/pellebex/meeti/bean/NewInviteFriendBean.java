/*
 * Describes one candidate friend to invite: display data, follow state and where the suggestion
 * came from. It can be built in one step through the eight-argument constructor, or built empty
 * and filled through setters. Either way the values are stored unchecked and returned as given.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;

public class NewInviteFriendBean implements Serializable {

    /** 
    * @Fields user_id  : 排重参数
    */ 
    private String user_id;
    /** 
    * @Fields user_name  : 昵称
    */ 
    private String user_name;
    /** 
    * @Fields touxiang  : 头像链接
    */ 
    private String touxiang;
    /** 
    * @Fields touxiang_check  : 头像是否审核通过：1表示通过审核，0表示未通过，显示默认小头像
    */ 
    private String touxiang_check;
    /** 
    * @Fields gender  : 性别：1是男，2是女
    */ 
    private String gender;
    /** 
    * @Fields level  : 等级
    */ 
    private String level;
    /** 
    * @Fields is_guanzhu  : 是否已经关注 ：0关注，1加关注
    */ 
    private String is_guanzhu;
    /** 
    * @Fields laiyuan  : 来源 ：0公司，1同学，2同行
    */ 
    private String laiyuan;
    
    /**
     * All eight parameters are Strings, so passing them in the wrong order still compiles and
     * silently swaps fields. The order is user_id, user_name, touxiang, touxiang_check, gender,
     * level, is_guanzhu, laiyuan.
     */
    public NewInviteFriendBean(String user_id, String user_name,
			String touxiang, String touxiang_check, String gender,
			String level, String is_guanzhu, String laiyuan) {
		super();
		this.user_id = user_id;
		this.user_name = user_name;
		this.touxiang = touxiang;
		this.touxiang_check = touxiang_check;
		this.gender = gender;
		this.level = level;
		this.is_guanzhu = is_guanzhu;
		this.laiyuan = laiyuan;
	}

	/**
	 * Leaves every field null, so readers must handle null until each setter has run.
	 */
	public NewInviteFriendBean() {
		super();
	}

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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * level is a String here, unlike the int level in MyUserInfoDetailBean and MyUserRankBean.
	 */
	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getIs_guanzhu() {
		return is_guanzhu;
	}

	public void setIs_guanzhu(String is_guanzhu) {
		this.is_guanzhu = is_guanzhu;
	}

	public String getLaiyuan() {
		return laiyuan;
	}

	public void setLaiyuan(String laiyuan) {
		this.laiyuan = laiyuan;
	}

}
