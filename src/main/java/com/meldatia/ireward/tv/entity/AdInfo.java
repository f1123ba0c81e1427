/*
 * Holds one ad's id, title, link and image path; only the image path can be read back, the other
 * three fields are just set and kept.
 */
package com.meldatia.ireward.tv.entity;

/**
 * One advertisement of the home carousel.
 */
public class AdInfo {
	private int id;
	private String title;
	private String adUrl;
	private String adImgPath;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getAdImgPath() {
		return adImgPath;
	}

	public void setAdImgPath(String adImgPath) {
		this.adImgPath = adImgPath;
	}
}
