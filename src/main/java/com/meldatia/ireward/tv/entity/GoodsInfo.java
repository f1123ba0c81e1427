/*
 * Carries one goods entry through plain getters and setters. Because it is Serializable, a whole
 * entry can go into a Bundle with putSerializable, as ExchangeTest does under the key info inside
 * the extra named bundle.
 */
package com.meldatia.ireward.tv.entity;

import java.io.Serializable;

/**
 * One goods entry, from a shop list or a goods detail; travels to ExchangeActivity in a Bundle.
 */
public class GoodsInfo implements Serializable {
	/**
	 * Every field is a primitive or a String, so default serialization covers the whole object.
	 */
	private int id;
	private String goodsName;
	private String goodsDesc;
	/**
	 * endTime and picpath stay as the server's text; nothing here parses them.
	 */
	private String endTime;
	private int lastCount;
	private String picpath;
	/**
	 * Points are kept as text, as the server sends them.
	 */
	private String score;
	/**
	 * type is a plain number here; ExchangeTest opens goods of type 41 and of type 42.
	 */
	private int type;
	private int favorCount;
	private int isfavor;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getLastCount() {
		return lastCount;
	}

	public void setLastCount(int lastCount) {
		this.lastCount = lastCount;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFavorCount() {
		return favorCount;
	}

	public void setFavorCount(int favorCount) {
		this.favorCount = favorCount;
	}

	public int getIsfavor() {
		return isfavor;
	}

	public void setIsfavor(int isfavor) {
		this.isfavor = isfavor;
	}
}
