/*
 * Serializable holder that pairs a post's text with its list of image urls.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A group photo post: its text and image urls.
 */
public class GroupPhotoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String photoDescription;
	/**
	 * Keeps the list given to setUrls by reference; null until it is set.
	 */
	private List<String> urls;

	public String getPhotoDescription() {
		return photoDescription;
	}

	public void setPhotoDescription(String photoDescription) {
		this.photoDescription = photoDescription;
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
}
