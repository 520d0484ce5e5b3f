/*
 * Groups one comment, held as a CommentItemBean, with the list of CommentItemBean replies under
 * it; both stay null until their setters run.
 */
package com.pellebex.meeti.bean;

import java.io.Serializable;
import java.util.List;

public class CommentBean implements Serializable {
	private static final long serialVersionUID = 5039491839876632779L;
	private CommentItemBean info;
	private List<CommentItemBean> replyList;

	public CommentItemBean getInfo() {
		return info;
	}

	public void setInfo(CommentItemBean info) {
		this.info = info;
	}

	public List<CommentItemBean> getReplyList() {
		return replyList;
	}

	public void setReplyList(List<CommentItemBean> replyList) {
		this.replyList = replyList;
	}

}
