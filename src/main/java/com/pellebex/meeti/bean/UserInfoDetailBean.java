/*
 * Holds one profile as strings, with one getter and setter pair per field and no parsing or
 * checks. A missing key leaves its field null, and every value comes in and goes out as text.
 */
package com.pellebex.meeti.bean;

/**
 * A full profile (user/modify.php, user/user_detail.php). Filled by JsonUtil.json2Object, so the
 * field names are the JSON keys.
 */
public class UserInfoDetailBean {

	/**
	 * Renaming any field changes which JSON key fills it, since the names are the keys.
	 */
	private String nickname;
	/** "yyyy-MM-dd HH:mm:ss". */
	private String birthdate;
	/**
	 * Stored apart from birthdate; nothing here derives one from the other or checks that they
	 * agree.
	 */
	private String xingzuo;
	/**
	 * Province and city are separate free-text fields; this class does not check that the city
	 * belongs to the province.
	 */
	private String province;
	private String city;
	/**
	 * Every field from here to xiehao is text; a caller wanting a number must parse it, and empty
	 * or non-numeric text would fail the parse.
	 */
	private String shengao;
	private String tizhong;
	private String xuexing;
	private String waixing;
	private String xiongwei;
	private String yaowei;
	private String tunwei;
	private String jingwei;
	private String jiankuan;
	private String bichang;
	private String tuichang;
	private String xiaotuiwei;
	private String datuiwei;
	private String xiehao;
	private String fase;
	private String pifu;
	private String tongse;
	private String yiming;
	private String techang;
	private String hobby;
	private String locations;
	/**
	 * The fields from school to nianshouru are plain text, and no fixed set of choices is enforced
	 * here.
	 */
	private String school;
	private String xueli;
	private String company;
	private String zhiye;
	private String gongzuonianxian;
	private String nianshouru;
	/**
	 * The last field; a new profile key needs a field named exactly as the key, plus its getter
	 * and setter.
	 */
	private String jianli;

	/**
	 * Null until set, since no constructor or initializer gives the fields a value.
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * Setters store the value as given, null included, and getters return it unchanged.
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Returns the raw text; a caller parsing it as a date needs the pattern noted on the field.
	 */
	public String getBirthdate() {
		return birthdate;
	}

	/**
	 * Any text is accepted; the format in the field comment is not enforced.
	 */
	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getXingzuo() {
		return xingzuo;
	}

	public void setXingzuo(String xingzuo) {
		this.xingzuo = xingzuo;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * Returns the city text exactly as stored, possibly null.
	 */
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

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

	public String getXuexing() {
		return xuexing;
	}

	public void setXuexing(String xuexing) {
		this.xuexing = xuexing;
	}

	public String getWaixing() {
		return waixing;
	}

	public void setWaixing(String waixing) {
		this.waixing = waixing;
	}

	public String getXiongwei() {
		return xiongwei;
	}

	public void setXiongwei(String xiongwei) {
		this.xiongwei = xiongwei;
	}

	public String getYaowei() {
		return yaowei;
	}

	public void setYaowei(String yaowei) {
		this.yaowei = yaowei;
	}

	public String getTunwei() {
		return tunwei;
	}

	public void setTunwei(String tunwei) {
		this.tunwei = tunwei;
	}

	public String getJingwei() {
		return jingwei;
	}

	public void setJingwei(String jingwei) {
		this.jingwei = jingwei;
	}

	public String getJiankuan() {
		return jiankuan;
	}

	public void setJiankuan(String jiankuan) {
		this.jiankuan = jiankuan;
	}

	public String getBichang() {
		return bichang;
	}

	public void setBichang(String bichang) {
		this.bichang = bichang;
	}

	public String getTuichang() {
		return tuichang;
	}

	public void setTuichang(String tuichang) {
		this.tuichang = tuichang;
	}

	public String getXiaotuiwei() {
		return xiaotuiwei;
	}

	public void setXiaotuiwei(String xiaotuiwei) {
		this.xiaotuiwei = xiaotuiwei;
	}

	public String getDatuiwei() {
		return datuiwei;
	}

	public void setDatuiwei(String datuiwei) {
		this.datuiwei = datuiwei;
	}

	public String getXiehao() {
		return xiehao;
	}

	public void setXiehao(String xiehao) {
		this.xiehao = xiehao;
	}

	public String getFase() {
		return fase;
	}

	public void setFase(String fase) {
		this.fase = fase;
	}

	public String getPifu() {
		return pifu;
	}

	public void setPifu(String pifu) {
		this.pifu = pifu;
	}

	public String getTongse() {
		return tongse;
	}

	public void setTongse(String tongse) {
		this.tongse = tongse;
	}

	public String getYiming() {
		return yiming;
	}

	public void setYiming(String yiming) {
		this.yiming = yiming;
	}

	public String getTechang() {
		return techang;
	}

	public void setTechang(String techang) {
		this.techang = techang;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getLocations() {
		return locations;
	}

	public void setLocations(String locations) {
		this.locations = locations;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getXueli() {
		return xueli;
	}

	public void setXueli(String xueli) {
		this.xueli = xueli;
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

	public String getGongzuonianxian() {
		return gongzuonianxian;
	}

	public void setGongzuonianxian(String gongzuonianxian) {
		this.gongzuonianxian = gongzuonianxian;
	}

	public String getNianshouru() {
		return nianshouru;
	}

	public void setNianshouru(String nianshouru) {
		this.nianshouru = nianshouru;
	}

	public String getJianli() {
		return jianli;
	}

	/**
	 * Like every setter here, it overwrites the previous value without checks.
	 */
	public void setJianli(String jianli) {
		this.jianli = jianli;
	}
}
