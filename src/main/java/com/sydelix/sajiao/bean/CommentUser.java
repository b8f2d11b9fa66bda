package com.sydelix.sajiao.bean;

import cn.bmob.v3.BmobObject;

/**
 * A comment; commentid is the objectId of the clip or topic it belongs to.
 */
public class CommentUser extends BmobObject {

	private String commentid;
	private String commentAddress;
	private String commentAvatarUrl;
	private String commentContent;
	private String commentGender;
	private String commentNickname;

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public String getCommentAddress() {
		return commentAddress;
	}

	public void setCommentAddress(String commentAddress) {
		this.commentAddress = commentAddress;
	}

	public String getCommentAvatarUrl() {
		return commentAvatarUrl;
	}

	public void setCommentAvatarUrl(String commentAvatarUrl) {
		this.commentAvatarUrl = commentAvatarUrl;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentGender() {
		return commentGender;
	}

	public void setCommentGender(String commentGender) {
		this.commentGender = commentGender;
	}

	public String getCommentNickname() {
		return commentNickname;
	}

	public void setCommentNickname(String commentNickname) {
		this.commentNickname = commentNickname;
	}
}
