/*
 * Data holder with three public string fields and no behavior, read and written directly.
 */
package com.meldatia.ireward.tv.entity;

public class LuckyPersonModel {

	public String luckyName;
	public String userName;
	public String actionTime;

}
