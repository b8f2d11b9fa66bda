package com.sydelix.sajiao.bean;

/**
 * The "visible" row that tells whether app promotion is shown.
 */
public class AdsVisible {

	private boolean visible;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
