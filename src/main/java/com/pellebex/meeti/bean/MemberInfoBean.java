/*
 * Extends UserInfoBean with one field, the member type, kept as text.
 */
package com.pellebex.meeti.bean;

/**
 * A group member: a user plus the member type.
 */
public class MemberInfoBean extends UserInfoBean {

	/** "1Owner", "3Member" ... */
	private String MemberType;

	public String getMemberType() {
		return MemberType;
	}

	public void setMemberType(String memberType) {
		MemberType = memberType;
	}
}
