/*
 * Pairs a UserInfoBean with a GiftInfoBean in one Serializable bean; both references are null
 * until set, and getters return the stored objects themselves.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;

public class GiftToMeBean implements Serializable {
	private UserInfoBean usrinfo;
	private GiftInfoBean giftinfo;

	public UserInfoBean getUsrinfo() {
		return usrinfo;
	}

	public void setUsrinfo(UserInfoBean usrinfo) {
		this.usrinfo = usrinfo;
	}

	public GiftInfoBean getGiftinfo() {
		return giftinfo;
	}

	public void setGiftinfo(GiftInfoBean giftinfo) {
		this.giftinfo = giftinfo;
	}

}
