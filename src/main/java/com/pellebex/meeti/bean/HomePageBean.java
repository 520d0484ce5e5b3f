/*
 * Gathers everything shown for one user's page into a single Serializable bean: identity and
 * avatar strings, coordinates, profile text, int values, linked account strings, and three nested
 * lists of PhotoInfoBean, HomePageGiftsBean and QinMiDuBean. Each field is written and read only
 * through its own setter and getter, with no validation, defaults or derived values, so whatever
 * the filler puts in is exactly what readers get.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;
import java.util.List;

public class HomePageBean implements Serializable {
	/**
	 * Fields start with a capital letter while accessors follow JavaBeans naming, so getUserId
	 * exposes the property userId; anything mapping by field name sees UserId instead.
	 */
	private int UserId;
	private String Nickname;
	private String Gender;
	private String Signature;
	private String TouXiang;
	private String TouXiang_big;
	private String Role;
	private String LastLoginTime;
	/**
	 * Both coordinates default to 0.0 when never set, which is itself a valid point, so an unset
	 * location cannot be told apart from one at 0,0.
	 */
	private double Longitude;
	private double Latitude;

	private String Birthdate;
	private String City;
	private String XingZuo;
	private String XueXing;

	/**
	 * These ints default to 0, so a value never filled reads the same as a real zero.
	 */
	private int LiWu;
	private int RenQi;
	private int CaiFu;
	private int JiaZhi;
	private String Hobby;
	private String Locations;
	private String SinaWeibo;
	private String TWeibo;
	private String Douban;
	private String RenRen;
	/**
	 * These measurement fields and Fensi are Strings, so numeric use needs parsing at the caller
	 * and must allow null or non-numeric text.
	 */
	private String Shengao;
	private String Tizhong;
	private String Xiongwei;
	private String Yaowei;
	private String Tunwei;
	private String Fensi;
	/**
	 * The three lists are null until their setters run, so callers must check before iterating.
	 */
	private List<PhotoInfoBean> Photos;
	private List<HomePageGiftsBean> Gifts;

	private List<QinMiDuBean> QinMiDu;
	private int GuanZhu;
	private String BeiZhuMing;

	private int PopularBang;
	private int ValueBang;
	private int WealthBang;

	private int LaHei;
	private int BeiLaHei;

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

	/**
	 * Introspection derives the property touXiang_big from this getter, keeping the underscore.
	 */
	public String getTouXiang_big() {
		return TouXiang_big;
	}

	public void setTouXiang_big(String touXiang_big) {
		TouXiang_big = touXiang_big;
	}

	public String getRole() {
		return Role;
	}

	public void setRole(String role) {
		Role = role;
	}

	/**
	 * LastLoginTime is a String here, unlike the Date in AppMessageBean, so any time comparison
	 * must parse it first.
	 */
	public String getLastLoginTime() {
		return LastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		LastLoginTime = lastLoginTime;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public String getBirthdate() {
		return Birthdate;
	}

	public void setBirthdate(String birthdate) {
		Birthdate = birthdate;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getXingZuo() {
		return XingZuo;
	}

	public void setXingZuo(String xingZuo) {
		XingZuo = xingZuo;
	}

	public String getXueXing() {
		return XueXing;
	}

	public void setXueXing(String xueXing) {
		XueXing = xueXing;
	}

	public int getLiWu() {
		return LiWu;
	}

	public void setLiWu(int liWu) {
		LiWu = liWu;
	}

	public int getRenQi() {
		return RenQi;
	}

	public void setRenQi(int renQi) {
		RenQi = renQi;
	}

	public int getCaiFu() {
		return CaiFu;
	}

	public void setCaiFu(int caiFu) {
		CaiFu = caiFu;
	}

	public int getJiaZhi() {
		return JiaZhi;
	}

	public void setJiaZhi(int jiaZhi) {
		JiaZhi = jiaZhi;
	}

	public String getHobby() {
		return Hobby;
	}

	public void setHobby(String hobby) {
		Hobby = hobby;
	}

	public String getLocations() {
		return Locations;
	}

	public void setLocations(String locations) {
		Locations = locations;
	}

	public String getSinaWeibo() {
		return SinaWeibo;
	}

	public void setSinaWeibo(String sinaWeibo) {
		SinaWeibo = sinaWeibo;
	}

	/**
	 * Because the name after get starts with two capitals, JavaBeans introspection keeps the
	 * property as TWeibo instead of lowering the first letter.
	 */
	public String getTWeibo() {
		return TWeibo;
	}

	public void setTWeibo(String tWeibo) {
		TWeibo = tWeibo;
	}

	public String getDouban() {
		return Douban;
	}

	public void setDouban(String douban) {
		Douban = douban;
	}

	public String getRenRen() {
		return RenRen;
	}

	public void setRenRen(String renRen) {
		RenRen = renRen;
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

	public String getXiongwei() {
		return Xiongwei;
	}

	public void setXiongwei(String xiongwei) {
		Xiongwei = xiongwei;
	}

	public String getYaowei() {
		return Yaowei;
	}

	public void setYaowei(String yaowei) {
		Yaowei = yaowei;
	}

	public String getTunwei() {
		return Tunwei;
	}

	public void setTunwei(String tunwei) {
		Tunwei = tunwei;
	}

	public String getFensi() {
		return Fensi;
	}

	public void setFensi(String fensi) {
		Fensi = fensi;
	}

	public int getPopularBang() {
		return PopularBang;
	}

	public void setPopularBang(int popularBang) {
		PopularBang = popularBang;
	}

	public int getValueBang() {
		return ValueBang;
	}

	public void setValueBang(int valueBang) {
		ValueBang = valueBang;
	}

	public int getWealthBang() {
		return WealthBang;
	}

	public void setWealthBang(int wealthBang) {
		WealthBang = wealthBang;
	}

	/**
	 * Returns the stored list object itself, so a caller's changes to it show up in this bean.
	 */
	public List<PhotoInfoBean> getPhotos() {
		return Photos;
	}

	public void setPhotos(List<PhotoInfoBean> photos) {
		Photos = photos;
	}

	public List<HomePageGiftsBean> getGifts() {
		return Gifts;
	}

	public void setGifts(List<HomePageGiftsBean> gifts) {
		Gifts = gifts;
	}

	public List<QinMiDuBean> getQinMiDu() {
		return QinMiDu;
	}

	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	public void setQinMiDu(List<QinMiDuBean> qinMiDu) {
		QinMiDu = qinMiDu;
	}

	public int getGuanZhu() {
		return GuanZhu;
	}

	public void setGuanZhu(int guanZhu) {
		GuanZhu = guanZhu;
	}

	public String getBeiZhuMing() {
		return BeiZhuMing;
	}

	public void setBeiZhuMing(String beiZhuMing) {
		BeiZhuMing = beiZhuMing;
	}

	/**
	 * LaHei and BeiLaHei are plain ints; the bean attaches no meaning to particular values, so
	 * callers define which numbers they use.
	 */
	public int getLaHei() {
		return LaHei;
	}

	public void setLaHei(int laHei) {
		LaHei = laHei;
	}

	public int getBeiLaHei() {
		return BeiLaHei;
	}

	public void setBeiLaHei(int beiLaHei) {
		BeiLaHei = beiLaHei;
	}
}
