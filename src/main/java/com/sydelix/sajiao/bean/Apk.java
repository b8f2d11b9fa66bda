/*
 * A plain data holder for an app version record: download and image URLs, a visibility flag, the
 * name, a thumbnail, the update notes and the size. It also carries the server's createdAt,
 * objectId and updatedAt values. Every value is a String, including the flags, and the getters and
 * setters copy fields with no checks.
 */
package com.sydelix.sajiao.bean;

/*
 * 版本管理
 */
public class Apk{
	
	private String apkUrl;
	private String apkImageUrl;
	/**
	 * A visibility flag held as text, so callers compare strings rather than booleans.
	 */
	private String isVis;
	private String apkName; //新版本
	private String apkthumb;
	private String apkContent; //新版本更新内容
	private String apkSize; //新版本apk的大小
	/**
	 * A second visibility flag, also kept as a string.
	 */
	private String sajiao_xiaomi_visible;
	
	
	public String getSajiao_xiaomi_visible() {
		return sajiao_xiaomi_visible;
	}
	public void setSajiao_xiaomi_visible(String sajiao_xiaomi_visible) {
		this.sajiao_xiaomi_visible = sajiao_xiaomi_visible;
	}
	public String getApkContent() {
		return apkContent;
	}
	public void setApkContent(String apkContent) {
		this.apkContent = apkContent;
	}
	public String getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
	/**
	 * Declared after the methods that use them, which Java allows for fields.
	 */
	private String createdAt;
	private String objectId;
	private String updatedAt;
	public String getIsVis() {
		return isVis;
	}
		
	public void setIsVis(String isVis) {
		this.isVis = isVis;
	}
	public String getApkName() {
		return apkName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public String getApkthumb() {
		return apkthumb;
	}
	public void setApkthumb(String apkthumb) {
		this.apkthumb = apkthumb;
	}

	
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	
	public String getApkUrl() {
		return apkUrl;
	}
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
	public String getApkImageUrl() {
		return apkImageUrl;
	}
	public void setApkImageUrl(String apkImageUrl) {
		this.apkImageUrl = apkImageUrl;
	}
	public String getApkSize() {
		return apkSize;
	}
	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}
}
