/*
 * Holder for one phone contact that keeps the decoded photo as a Bitmap, so ContactAdapter can set
 * it directly on a row.
 */
package com.pellebex.meeti.bean;

import android.graphics.Bitmap;

/**
 * One phone contact.
 */
public class ContactBean {

	/**
	 * The id and photoId can only be written; this class has no getter for them.
	 */
	private long contactId;
	private String contactName;
	private String phoneNumber;
	private long photoId;
	/**
	 * May be null; ContactAdapter then shows no picture.
	 */
	private Bitmap contactPhoto;

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public Bitmap getContactPhoto() {
		return contactPhoto;
	}

	public void setContactPhoto(Bitmap contactPhoto) {
		this.contactPhoto = contactPhoto;
	}
}
