package com.sydelix.sajiao.bean;

import cn.bmob.v3.BmobObject;

/**
 * A clip recorded for a jingxuan entry (jingxuanID); play marks the row that is playing.
 */
public class JingxuanPkSajiao extends BmobObject {

	private String address;
	private int commentNumber;
	private String disc;
	private String jingxuanID;
	private String figureurl_qq_2;
	private String gender;
	private String nickname;
	private String sajiaoUrl;
	private int zanNumber;
	private String filename;
	private boolean play;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(int commentNumber) {
		this.commentNumber = commentNumber;
	}

	public String getDisc() {
		return disc;
	}

	public void setDisc(String disc) {
		this.disc = disc;
	}

	public String getJingxuanID() {
		return jingxuanID;
	}

	public void setJingxuanID(String jingxuanID) {
		this.jingxuanID = jingxuanID;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSajiaoUrl() {
		return sajiaoUrl;
	}

	public void setSajiaoUrl(String sajiaoUrl) {
		this.sajiaoUrl = sajiaoUrl;
	}

	public int getZanNumber() {
		return zanNumber;
	}

	public void setZanNumber(int zanNumber) {
		this.zanNumber = zanNumber;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}
}
