/*
 * Holds the closeness record between two users, identified by User1Id and User2Id, together with
 * its level-up count, form of address and audit flag. Field names start with capitals, so the
 * setters assign without this and rely on the lowercase parameter name differing from the field.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;

public class QinMiDuBean implements Serializable {

	/** 
	* @Fields Index : 此人在好友的list索引位置
	*/ 
	private int Index;
	private int User1Id;
	private int User2Id;
	private int QinMiDu;
	/** 
	* @Fields ChengHu : 此人的称呼
	*/ 
	private String ChengHu;
	/** 
	* @Fields NextLevel : 升级到下一个亲密度等级要再使多少次此物品
	*/ 
	private int NextLevel;
	/** 
	* @Fields NeedAudit : 是否需要审核
	*/ 
	private boolean NeedAudit;
	public int getIndex() {
		return Index;
	}
	public void setIndex(int index) {
		Index = index;
	}
	public int getUser1Id() {
		return User1Id;
	}
	public void setUser1Id(int user1Id) {
		User1Id = user1Id;
	}
	public int getUser2Id() {
		return User2Id;
	}
	public void setUser2Id(int user2Id) {
		User2Id = user2Id;
	}
	public int getQinMiDu() {
		return QinMiDu;
	}
	public void setQinMiDu(int qinMiDu) {
		QinMiDu = qinMiDu;
	}
	public String getChengHu() {
		return ChengHu;
	}
	public void setChengHu(String chengHu) {
		ChengHu = chengHu;
	}
	public int getNextLevel() {
		return NextLevel;
	}
	public void setNextLevel(int nextLevel) {
		NextLevel = nextLevel;
	}
	/**
	 * The boolean accessor uses the is prefix, so the bean property reads as needAudit; it is
	 * false until set.
	 */
	public boolean isNeedAudit() {
		return NeedAudit;
	}
	public void setNeedAudit(boolean needAudit) {
		NeedAudit = needAudit;
	}
	
}
