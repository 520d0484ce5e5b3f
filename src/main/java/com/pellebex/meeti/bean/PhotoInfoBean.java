/*
 * Serializable holder for one photo's id and its two urls, full size and thumbnail.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;

/**
 * One album photo: id, image url and thumbnail url.
 */
public class PhotoInfoBean implements Serializable {

	/**
	 * Fixed at 1, so stored or passed copies match this class while its fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String PhotoId;
	private String PhotoImage;
	private String PhotoThumbnail;

	public String getPhotoId() {
		return PhotoId;
	}

	public void setPhotoId(String photoId) {
		PhotoId = photoId;
	}

	public String getPhotoImage() {
		return PhotoImage;
	}

	public void setPhotoImage(String photoImage) {
		PhotoImage = photoImage;
	}

	public String getPhotoThumbnail() {
		return PhotoThumbnail;
	}

	public void setPhotoThumbnail(String photoThumbnail) {
		PhotoThumbnail = photoThumbnail;
	}
}
