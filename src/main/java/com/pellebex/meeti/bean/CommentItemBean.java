/*
 * Serializable holder for one comment, so it can be put into an Intent or Bundle whole. All fields
 * are strings, kept exactly as received.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;

/**
 * A comment or reply on a group activity (group/Wenwen.php).
 */
public class CommentItemBean implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable after field changes that Java serialization
	 * treats as compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String comment_id;
	/**
	 * Set only; no getter reads it back in this class.
	 */
	private String reply_id;
	private String member_id;
	private String username;
	private String user_photo;
	private String role;
	private String comment_body;
	/**
	 * Stored as the text received; nothing here parses it.
	 */
	private String create_time;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	/**
	 * Any text, null included, is stored as given.
	 */
	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getComment_body() {
		return comment_body;
	}

	public void setComment_body(String comment_body) {
		this.comment_body = comment_body;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
