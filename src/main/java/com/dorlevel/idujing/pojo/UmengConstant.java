/*
 * String identifiers, each a distinct decimal number, grouped by name prefix. Because they are
 * Strings, compare them with equals rather than ==.
 */
package com.dorlevel.idujing.pojo;

public class UmengConstant {


    /**
     * ZHUANQU takes 1. The groups below take 9 to 39, and the commented constants at the end take
     * 3 to 8.
     */
    public static final String ZHUANQU = "1";
    /**
     * Within a prefix, the codes follow the suffix order PLAY, UPDOWN, TYPE, LIST, MODE, so S2
     * takes 9 to 13, S21 takes 14 to 18 and WANGZHE takes 19 to 23.
     */
    public static final String S2PLAY = "9";
    public static final String S2UPDOWN = "10";
    public static final String S2TYPE = "11";
    public static final String S2LIST = "12";
    public static final String S2MODE = "13";
    public static final String S21PLAY = "14";
    public static final String S21UPDOWN = "15";
    public static final String S21TYPE = "16";
    public static final String S21LIST = "17";
    public static final String S21MODE = "18";
    public static final String WANGZHEPLAY = "19";
    public static final String WANGZHEUPDOWN = "20";
    public static final String WANGZHETYPE = "21";
    public static final String WANGZHELIST = "22";
    public static final String WANGZHEMODE = "23";
    /**
     * The RUGBY and MINI groups have no TYPE entry, so each takes four consecutive values: RUGBY
     * 24 to 27 and MINI 28 to 31.
     */
    public static final String RUGBYPLAY = "24";
    public static final String RUGBYUPDOWN = "25";
    public static final String RUGBYLIST = "26";
    public static final String RUGBYMODE = "27";
    public static final String MINIPLAY = "28";
    public static final String MINIUPDOWN = "29";
    public static final String MINILIST = "30";
    public static final String MINIMODE = "31";
    /**
     * Codes 32 to 39 are single entries outside any suffix group.
     */
    public static final String JINGPIN = "32";
    public static final String PAIHANG = "33";
    public static final String WEININTUIJIAN = "34";
    public static final String ZUIXINSHANGJIA = "35";
    public static final String REMENZHUANJI = "36";
    public static final String FENLEI = "37";
    public static final String LUNBOTU = "38";
    public static final String MENGXUEJINGDIAN = "39";

    /**音频收藏*/
    public static final String COLLECTSONG = "3";
    /**专辑收藏*/
    public static final String COLLECTZHUANJI = "5";
    /**音频下载的*/
    public static final String DOWNLOADSONG = "6";
    /**批量收藏*/
    public static final String BATCHCOLLECTSONG = "4";
    /**批量下载*/
    public static final String BATCHDOWNLOAD = "7";
    /**播放音频时点击次数*/
    public static final String PLAYSONG = "8";


}
