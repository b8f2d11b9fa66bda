package com.sydelix.sajiao.bean;

import cn.bmob.v3.BmobObject;

/**
 * A topic (话题); imagePath is the picture's file URL and user the author's Bmob user.
 */
public class NewHuatiInfo extends BmobObject {

	private String address;
	private String figureurl_qq_2;
	private String gender;
	private boolean hasImage;
	private String imagePath;
	private String nickname;
	private String title;
	private String content;
	private int zanNumber;
	private int commentNumber;
	private NewUserInfo user;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}

	public void setFigureurl_qq_2(String figureurl_qq_2) {
		this.figureurl_qq_2 = figureurl_qq_2;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public boolean isHasImage() {
		return hasImage;
	}

	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getZanNumber() {
		return zanNumber;
	}

	public void setZanNumber(int zanNumber) {
		this.zanNumber = zanNumber;
	}

	public int getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(int commentNumber) {
		this.commentNumber = commentNumber;
	}

	public NewUserInfo getUser() {
		return user;
	}

	public void setUser(NewUserInfo user) {
		this.user = user;
	}
}
