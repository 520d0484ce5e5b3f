/*
 * Collects counters and lookup lists in one Serializable bean: three message counters that
 * getMsgTotal sums, group and user counts, and lists of AppRule and QinMiDuBean entries.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigBean implements Serializable {
	private long msgGroup = 0;
	private long msgChat = 0;
	private long msgGift = 0;
	private long Groups = 0;

	public long getMsgGroup() {
		return msgGroup;
	}

	public void setMsgGroup(long msgGroup) {
		this.msgGroup = msgGroup;
	}

	public long getMsgChat() {
		return msgChat;
	}

	public void setMsgChat(long msgChat) {
		this.msgChat = msgChat;
	}

	public long getMsgGift() {
		return msgGift;
	}

	public void setMsgGift(long msgGift) {
		this.msgGift = msgGift;
	}
	private long VUsers=0;
	public long getUsers() {
		return Users;
	}

	public void setUsers(long users) {
		Users = users;
	}

	public long getVUsers() {
		return VUsers;
	}

	public void setVUsers(long vUsers) {
		VUsers = vUsers;
	}

	private long Users=0;


	
	
	/**
	 * Computed on each call rather than stored; with msgGift 2, msgChat 5 and msgGroup 3 it
	 * returns 10.
	 */
	public long getMsgTotal() {
		return msgGift + msgChat + msgGroup;
	}

	public long getGroups() {
		return Groups;
	}

	public void setGroups(long groups) {
		Groups = groups;
	}
	
	/**
	 * Starts as an empty list so the getter does not return null before setRules; the setter
	 * replaces it with the caller's list object itself, not a copy.
	 */
	private ArrayList<AppRule> rules=new ArrayList<AppRule>();
	public ArrayList<AppRule> getRules() {
		return rules;
	}

	public void setRules(ArrayList<AppRule> rules) {
		this.rules = rules;
	}
	private ArrayList<QinMiDuBean> chenghu=new ArrayList<QinMiDuBean>();

	public ArrayList<QinMiDuBean> getChenghu() {
		return chenghu;
	}

	public void setChenghu(ArrayList<QinMiDuBean> chenghu) {
		this.chenghu = chenghu;
	}
}
