package com.meldatia.ireward.tv.entity;

/**
 * One item of the winners line: its place in the line and the text shown.
 */
public class ExchangeInfo {
	/**
	 * HScrollTextView joins items in list order and never reads this index.
	 */
	private int index;
	private String content;

	public void setIndex(int index) {
		this.index = index;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
