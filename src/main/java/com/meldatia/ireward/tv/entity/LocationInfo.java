/*
 * Holds one address entry. The name, phone, address and description have getters for display,
 * while id, userId and state are only stored.
 */
package com.meldatia.ireward.tv.entity;

/**
 * One delivery address of the user, as getUserAddress sends it.
 */
public class LocationInfo {
	/**
	 * id and userId are kept as ints, the contact fields as text.
	 */
	private int id;
	private int userId;
	private String realName;
	private String phone;
	private String address;
	private String desc;
	private int state;

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setState(int state) {
		this.state = state;
	}
}
