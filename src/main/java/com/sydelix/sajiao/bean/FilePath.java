package com.sydelix.sajiao.bean;

/**
 * A stored file as its JSON holds it: the file name and its url on the file host.
 */
public class FilePath {

	private String filename;
	private String url;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
