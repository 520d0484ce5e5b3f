/*
 * Adds one tick flag to the fields of MyUserRankBean.
 */
package com.pellebex.meeti.bean;

/**
 * A user in my relation lists (user/friend/*.php, lahei_users.php): the ranking row's user, which a
 * list can tick.
 */
public class MyUserInfoBean extends MyUserRankBean {

	/** Whether the row is ticked in a list. */
	private boolean checked;

	/**
	 * False until set, since boolean fields default to false.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
