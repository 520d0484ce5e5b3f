package com.pellebex.meeti.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared. All fields, Number included, are Strings, so callers parse and
 * null-check them.
 */
public class HomePageGiftsBean implements Serializable {
	private String GiftId;
	private String Name;
	private String ImageUrl;
	private String People;
	private String Number;
	private String DanWei;

	public String getGiftId() {
		return GiftId;
	}

	public void setGiftId(String giftId) {
		GiftId = giftId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getPeople() {
		return People;
	}

	public void setPeople(String people) {
		People = people;
	}

	public String getNumber() {
		return Number;
	}

	public void setNumber(String number) {
		Number = number;
	}

	public String getDanWei() {
		return DanWei;
	}

	public void setDanWei(String danWei) {
		DanWei = danWei;
	}

}
