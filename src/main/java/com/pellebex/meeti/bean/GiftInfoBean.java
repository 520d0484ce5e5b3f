/*
 * Describes one gift as a Serializable bean whose seven fields, including price, discount and
 * time, are all kept as Strings and passed through setters and getters unchanged.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;

public class GiftInfoBean implements Serializable {
	private String GiftId;
	private String GiftName;
	private String GiftImage;
	/**
	 * Price, discount, GiftQinMiDu and GiftTime are text, so any arithmetic or date handling must
	 * parse them at the caller and cope with null or non-numeric content.
	 */
	private String GiftPrice;
	private String GiftDiscount;
	private String GiftQinMiDu;
	private String GiftTime;
	public String getGiftId() {
		return GiftId;
	}
	public void setGiftId(String giftId) {
		GiftId = giftId;
	}
	public String getGiftImage() {
		return GiftImage;
	}
	public void setGiftImage(String giftImage) {
		GiftImage = giftImage;
	}
	public String getGiftName() {
		return GiftName;
	}
	public void setGiftName(String giftName) {
		GiftName = giftName;
	}
	public String getGiftPrice() {
		return GiftPrice;
	}
	public void setGiftPrice(String giftPrice) {
		GiftPrice = giftPrice;
	}
	public String getGiftDiscount() {
		return GiftDiscount;
	}
	public void setGiftDiscount(String giftDiscount) {
		GiftDiscount = giftDiscount;
	}
	public String getGiftQinMiDu() {
		return GiftQinMiDu;
	}
	public void setGiftQinMiDu(String giftQinMiDu) {
		GiftQinMiDu = giftQinMiDu;
	}
	public String getGiftTime() {
		return GiftTime;
	}
	public void setGiftTime(String giftTime) {
		GiftTime = giftTime;
	}
	
}
