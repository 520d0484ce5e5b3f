/*
 * Holder for one province: its name, its index and the list of its CityBean entries.
 */
package com.pellebex.meeti.bean;

import java.util.List;

public class ProvinceBean {

	/** Position in city.json. */
	private int provinceId;
	private String provinceName;
	/**
	 * Stored by reference; null until setCities is called.
	 */
	private List<CityBean> cities;

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public List<CityBean> getCities() {
		return cities;
	}

	public void setCities(List<CityBean> cities) {
		this.cities = cities;
	}
}
