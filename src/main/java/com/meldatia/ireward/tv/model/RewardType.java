package com.meldatia.ireward.tv.model;

/**
 * Maps one entry of a reward list; index is the cell a win lands on.
 */
public class RewardType {
    public int index;       // "luckyIndex": 1,    //奖品位序
    public int luckyType;   //"luckyType":2,      //奖品类型（功能）
    public long luckyId;    //"luckyId":4         //奖品ID
    public int probability ;//概率
}
