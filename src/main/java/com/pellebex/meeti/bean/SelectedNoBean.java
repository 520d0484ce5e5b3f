/*
 * Holds three Strings, nums, is_good and is_used, behind plain accessors. All three stay null
 * until set, and callers must compare any flag value as text.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;

public class SelectedNoBean implements Serializable {

    private String nums;
    private String is_good;
    private String is_used;
    
	public String getNums() {
		return nums;
	}
	public void setNums(String nums) {
		this.nums = nums;
	}
	public String getIs_good() {
		return is_good;
	}
	public void setIs_good(String is_good) {
		this.is_good = is_good;
	}
	public String getIs_used() {
		return is_used;
	}
	public void setIs_used(String is_used) {
		this.is_used = is_used;
	}
	
}
