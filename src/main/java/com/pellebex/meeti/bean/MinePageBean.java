/*
 * Holds the data for a user's own profile page as one Serializable bean: identity and avatar
 * strings, counts kept as text, work and education strings, a group of *_check strings, a code,
 * ints behind isCheck and getLevel, a fansList of further MinePageBean entries, and a list of
 * PhotoInfoBean photos. Every accessor is a direct read or write of one field with no validation,
 * and lists are null until set.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;
import java.util.List;

public class MinePageBean implements Serializable {
	private int UserId;
	private String Nickname;
	private String Gender;
	private String Signature;
	private String TouXiang;
	private String TouXiang_big;
	private String LastLoginTime;
	private String Hobby;
	private String Shengao;
	private String Tizhong;
	/**
	 * ShenJia and the three counts are Strings, so numeric sorting or arithmetic must parse them;
	 * as text "10" sorts before "9".
	 */
	private String ShenJia;
	private String FenSiCount;
	private String GuanZhuCount;
	private String FriendCount;
	private String DiQu;
	private String ZhiYe;// 职位
	private String HangYe;// 行业
	private String Company;// 公司
	private String JianLi;// 简历
	private String ChuMo;// 出没
	private String ShanChang;// 擅长
	private String XueXiao;// 学校
	private String XueXing;// 血型
	private String GuanZhuHangYe;// 关注行业

	/**
	 * The five *_check fields are independent Strings; nothing here ties each one to the field it
	 * shares a name with, so keeping them in step is up to the caller.
	 */
	private String touxiang_check;
	private String company_check;
	private String xingming_check;
	private String hangye_check;
	private String school_check;
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCompany_check() {
		return company_check;
	}

	public void setCompany_check(String company_check) {
		this.company_check = company_check;
	}

	public String getXingming_check() {
		return xingming_check;
	}

	public void setXingming_check(String xingming_check) {
		this.xingming_check = xingming_check;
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

	public String getCompany() {
		return Company;
	}

	public void setCompany(String company) {
		Company = company;
	}

	/**
	 * Each entry is another MinePageBean, so serializing this bean writes every nested bean and
	 * its own fansList in turn; Java serialization writes a repeated object once and refers back
	 * to it, so a bean inside its own list does not loop.
	 */
	private List<MinePageBean> fansList;

	public List<MinePageBean> getFansList() {
		return fansList;
	}

	public void setFansList(List<MinePageBean> fansList) {
		this.fansList = fansList;
	}

	public String getTouxiang_check() {
		return touxiang_check;
	}

	public void setTouxiang_check(String touxiang_check) {
		this.touxiang_check = touxiang_check;
	}

	public String getGuanZhuHangYe() {
		return GuanZhuHangYe;
	}

	public void setGuanZhuHangYe(String guanZhuHangYe) {
		GuanZhuHangYe = guanZhuHangYe;
	}

	/**
	 * The property name from getUserId is userId while the field is UserId, so field-based and
	 * accessor-based mappers see different names.
	 */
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

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getSignature() {
		return Signature;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}

	public String getTouXiang() {
		return TouXiang;
	}

	public void setTouXiang(String touXiang) {
		TouXiang = touXiang;
	}

	public String getTouXiang_big() {
		return TouXiang_big;
	}

	public void setTouXiang_big(String touXiang_big) {
		TouXiang_big = touXiang_big;
	}

	public String getLastLoginTime() {
		return LastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		LastLoginTime = lastLoginTime;
	}

	public String getXueXing() {
		return XueXing;
	}

	public void setXueXing(String xueXing) {
		XueXing = xueXing;
	}

	public String getHobby() {
		return Hobby;
	}

	public void setHobby(String hobby) {
		Hobby = hobby;
	}

	public String getShengao() {
		return Shengao;
	}

	public void setShengao(String shengao) {
		Shengao = shengao;
	}

	public String getTizhong() {
		return Tizhong;
	}

	public void setTizhong(String tizhong) {
		Tizhong = tizhong;
	}

	/**
	 * JavaBeans introspection treats an is-prefixed getter as a property reader only when it
	 * returns boolean, so with this int return the bean exposes check as write-only through
	 * setCheck, and getter-based tools will not read it.
	 */
	public int isCheck() {
		return isCheck;
	}

	public void setCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	public String getShenJia() {
		return ShenJia;
	}

	public void setShenJia(String shenJia) {
		ShenJia = shenJia;
	}

	/**
	 * Defaults to 0 until setCheck is called.
	 */
	private int isCheck;

	public int getLevel() {
		return Level;
	}

	public void setLevel(int level) {
		Level = level;
	}

	/**
	 * Level defaults to 0 until setLevel runs, so an unset level reads as 0.
	 */
	private int Level;

	public String getFenSiCount() {
		return FenSiCount;
	}

	public void setFenSiCount(String fenSiCount) {
		FenSiCount = fenSiCount;
	}

	public String getFriendCount() {
		return FriendCount;
	}

	public void setFriendCount(String friendCount) {
		FriendCount = friendCount;
	}

	public String getGuanZhuCount() {
		return GuanZhuCount;
	}

	public void setGuanZhuCount(String guanZhuCount) {
		GuanZhuCount = guanZhuCount;
	}

	/**
	 * @return the 地区
	 */
	public String getDiQu() {
		return DiQu;
	}

	/**
	 * @param diQu
	 *            the 地区 to set
	 */
	public void setDiQu(String diQu) {
		DiQu = diQu;
	}

	/**
	 * @return the 职位
	 */
	public String getZhiYe() {
		return ZhiYe;
	}

	/**
	 * @param zhiYe
	 *            the 职位 to set
	 */
	public void setZhiYe(String zhiYe) {
		ZhiYe = zhiYe;
	}

	/**
	 * @return the 行业
	 */
	public String getHangYe() {
		return HangYe;
	}

	/**
	 * @param hangYe
	 *            the 行业 to set
	 */
	public void setHangYe(String hangYe) {
		HangYe = hangYe;
	}

	/**
	 * @return the 简历
	 */
	public String getJianLi() {
		return JianLi;
	}

	/**
	 * @param jianLi
	 *            the 简历 to set
	 */
	public void setJianLi(String jianLi) {
		JianLi = jianLi;
	}

	/**
	 * @return the 出没
	 */
	public String getChuMo() {
		return ChuMo;
	}

	/**
	 * @param chuMo
	 *            the 出没 to set
	 */
	public void setChuMo(String chuMo) {
		ChuMo = chuMo;
	}

	/**
	 * @return the 擅长
	 */
	public String getShanChang() {
		return ShanChang;
	}

	/**
	 * @param shanChang
	 *            the 擅长 to set
	 */
	public void setShanChang(String shanChang) {
		ShanChang = shanChang;
	}

	/**
	 * @return the 学校
	 */
	public String getXueXiao() {
		return XueXiao;
	}

	/**
	 * @param xueXiao
	 *            the 学校 to set
	 */
	public void setXueXiao(String xueXiao) {
		XueXiao = xueXiao;
	}

	/**
	 * Null until setPhotos; the getter and setter hand over the list reference itself, so edits
	 * through either side show up in the bean.
	 */
	private List<PhotoInfoBean> Photos;

	public List<PhotoInfoBean> getPhotos() {
		return Photos;
	}

	public void setPhotos(List<PhotoInfoBean> photos) {
		Photos = photos;
	}

}
