/*
 * A Bmob object holding one feedback text field, read and written through its getter and setter.
 */
package com.sydelix.sajiao.bean;

import cn.bmob.v3.BmobObject;

public class FeedBackInfo extends BmobObject {

	private String feedContent;



	public String getFeedContent() {
		return feedContent;
	}


	public void setFeedContent(String feedContent) {
		this.feedContent = feedContent;
	}

}
