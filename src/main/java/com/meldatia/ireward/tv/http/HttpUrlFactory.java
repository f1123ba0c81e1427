/*
 * Holds the endpoint path segments that HttpManager passes to HttpUtils, with an id appended for
 * some requests.
 */
package com.meldatia.ireward.tv.http;

/**
 * Paths ending in a slash take a trailing id. Examples are getUserScore/ plus the login user id in
 * the score query, and goodsInfo/ plus a goods id in getGoodsInfoById. Five paths here have no
 * trailing slash: GET_REWARD_PICS, LUCKY_PERSON, GET_RULE, POST_REWARD_DATA and POST_LOGISTIC.
 */
public class HttpUrlFactory {

    //用户登录接口
    public final static String POST_LOGIN = "loginByBarCode/";
    //用户每日签到接口
    public final static String POST_SIGN = "userSign/";
    //每日签到状态查询
    public final static String POST_SIGN_RECORDS = "signRecord/";
    //每日签到流程描述
    public static final String GET_SIGN_DESC = "signDESC/";
    //根据类型获得商品列表
    public final static String POST_GETGOODSLIST_BY_TYPE = "getGoods/";
    //获得精品推荐商品列表
    public final static String GET_GOODS_SCORE = "getFineGoods/";
    //通过商品ID获得商品信息
    public final static String GET_GOODSINFO_BYID = "goodsInfo/";
    //积分兑换实物商品转换接口
    public final static String POST_EXCHANGE_OBJECT = "exchangeobject/";
    //积分兑换卡类转换接口
    public final static String POST_EXCHANGE_CARDS = "exchangecards/";
    //积分兑换流程描述
    public static final String GET_EXCHANGE_DESC = "exchangeDESC/";
    //具体用户的积分兑换数据
    public static final String POST_EXCHANGE_RECORDS = "exchangeList/";
    //获得积分值
    public static final String GET_REWARD_SCORE= "getUserScore/";
    //获取轮播图片
    public static final String GET_REWARD_PICS = "getLuckyGoods";
    //获得中奖名单记录
    public static final String LUCKY_PERSON = "getLuckydrawRecords";
    //获取广告信息
    public static final String GET_ADINFO_SCORE = "getAdvertisement/";

    /**
     * 以下为抽奖接口
     */

    //获取免费抽奖次数
    public static final String GET_REWARD_NUM = "getFreeLuckydraw/";
    //获取中奖规则
    public static final String GET_RULE = "getLuckyDescription";
    //保存用户抽奖数据（抽奖）
    public static final String POST_REWARD_DATA = "saveLuckydrawRecords";
    //物流信息传输:地址、联系方式等
    public static final String POST_LOGISTIC = "saveUserLuckydraw";
    //查询我的抽奖的兑换状态
    public static final String MY_LUCKY_LIST  = "getMyLuckydrawRecords/";

    //获取用户收货地址
    public static final String  GETUSERADDRESS= "getUserAddress/";
}
