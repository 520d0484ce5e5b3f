/*
 * Holds one message record as a Serializable bean: int message, sender and recipient ids, type and
 * text strings, and a send time, each read and written only through its own getter and setter with
 * no checks.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;
import java.util.Date;

public class AppMessageBean implements Serializable{
	private int MsgId;
	private int FromId;
	private int ToId;
	private String MsgType;
	private String MsgText;
	private Date MsgTime;
	public int getMsgId() {
		return MsgId;
	}
	public void setMsgId(int MsgId) {
		this.MsgId = MsgId;
	}
	public int getFromId() {
		return FromId;
	}
	public void setFromId(int FromId) {
		this.FromId = FromId;
	}
	public int getToId() {
		return ToId;
	}
	public void setToId(int ToId) {
		this.ToId = ToId;
	}
	public String getMsgType() {
		return MsgType;
	}
	public void setMsgType(String MsgType) {
		this.MsgType = MsgType;
	}
	public String getMsgText() {
		return MsgText;
	}
	public void setMsgText(String MsgText) {
		this.MsgText = MsgText;
	}
	public Date getMsgTime() {
		return MsgTime;
	}
	/**
	 * Stores the caller's Date object itself, so changing that Date afterward also changes the
	 * time this bean reports.
	 */
	public void setMsgTime(Date MsgTime) {
		this.MsgTime = MsgTime;
	}
	
}
