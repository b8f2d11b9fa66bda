/*
 * A Bmob record for one clip, holding its title, text, audio and thumbnail file paths and a like
 * count. It also holds two flags, isSelect and isPlay. The constructor fixes the table name, so
 * saves and queries go to the sajiaoShengying table. The adapter sets isSelect on one item at a
 * time to mark the row whose button shows pause.
 */
package com.sydelix.sajiao.bean;

import cn.bmob.v3.BmobObject;

public class sajiaoShengying extends BmobObject{
	
	
	private String title;
			
			
	private String objectIdtemp;
			
	/**
	 * The adapter reads its filename to find the local copy and its URL to build the download
	 * address.
	 */
	private FilePath ShengyingPath;
			
	private FilePath thumbImage;
	
	private String content;
	
	/**
	 * Starts false and is changed only through setSelect.
	 */
	private boolean isSelect = false;
	
	private boolean isPlay = false;
	
	private int zanNumber;
	
	

	
	public boolean isPlay() {
		return isPlay;
	}


	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}


	/**
	 * Each instance is bound to this table from the moment it is created.
	 */
	public sajiaoShengying() {
		setTableName("sajiaoShengying");
	}


	public int getZanNumber() {
		return zanNumber;
	}


	public void setZanNumber(int zanNumber) {
		this.zanNumber = zanNumber;
	}


	public boolean isSelect() {
		return isSelect;
	}


	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getObjectIdtemp() {
		return objectIdtemp;
	}


	public void setObjectIdtemp(String objectIdtemp) {
		this.objectIdtemp = objectIdtemp;
	}



	public FilePath getShengyingPath() {
		return ShengyingPath;
	}

	public void setShengyingPath(FilePath ShengyingPath) {
		this.ShengyingPath = ShengyingPath;
	}

	public FilePath getThumbImage() {
		return thumbImage;
	}


	public void setThumbImage(FilePath thumbImage) {
		this.thumbImage = thumbImage;
	}


	
}
