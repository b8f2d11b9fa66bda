package com.sydelix.sajiao.bean;

import cn.bmob.v3.BmobObject;

/**
 * A recorded clip in the Bmob "SajiaoUser" table. visible marks the apk promotion row and
 * select the playing row; userinfo points to the author's Bmob user.
 */
public class SajiaoUser extends BmobObject {

	private String nickname;
	private String address;
	private String gender;
	private String disc;
	private String sajiaoUrl;
	private String figureurl_qq_2;
	private String filename;
	private int zanNumber;
	private int commentNumber;
	private int previewUrl;
	private boolean visible;
	private boolean select;
	private NewUserInfo userinfo;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDisc() {
		return disc;
	}

	public void setDisc(String disc) {
		this.disc = disc;
	}

	public String getSajiaoUrl() {
		return sajiaoUrl;
	}

	public void setSajiaoUrl(String sajiaoUrl) {
		this.sajiaoUrl = sajiaoUrl;
	}

	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}

	public void setFigureurl_qq_2(String figureurl_qq_2) {
		this.figureurl_qq_2 = figureurl_qq_2;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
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

	public int getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(int previewUrl) {
		this.previewUrl = previewUrl;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public NewUserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(NewUserInfo userinfo) {
		this.userinfo = userinfo;
	}
}
