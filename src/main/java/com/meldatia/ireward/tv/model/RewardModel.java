/*
 * Public-field holder describing one reward: name, level, type, id, file path.
 */
package com.meldatia.ireward.tv.model;

public class RewardModel {
    public String luckyName;
    public String luckyLevel;
    public int    luckyType;
    public long   luckyId;
    public String filePath;//卡包背景图
}
