/*
 * Mutable data holder for one goods entry: type, description, id, name, points and picture path,
 * each with a plain getter and setter that does no checking or conversion. The points value is
 * kept as a String rather than a number, so any caller that compares or adds points must parse it
 * first.
 */
package com.meldatia.ireward.tv.model;

public class HotGoodsItem {
    private int goodsType;
    private String goodsDESC;
    private int goodsId;
    private String goodsName;
    private String goodsPoint;
    private String picPath;

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public String getGoodsDESC() {
        return goodsDESC;
    }

    public void setGoodsDESC(String goodsDESC) {
        this.goodsDESC = goodsDESC;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPoint() {
        return goodsPoint;
    }

    public void setGoodsPoint(String goodsPoint) {
        this.goodsPoint = goodsPoint;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }
}
