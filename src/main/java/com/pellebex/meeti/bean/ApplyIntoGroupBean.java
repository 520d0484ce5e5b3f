/*
 * Adds the target group's id and name to the inherited member fields; both are plain strings with
 * no checks.
 */
package com.pellebex.meeti.bean;

/**
 * A request to join one of my groups (group/membersapply.php): the applicant as a member, and the
 * group.
 */
public class ApplyIntoGroupBean extends MemberInfoBean {

	private String GroupId;
	private String GroupName;

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String groupId) {
		GroupId = groupId;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}
}
