/*
 * Spells a non-negative int of up to five digits in Chinese numerals. It branches on the digit
 * count, writes the leading digit with its place word and recurses on the remainder. Zero digits
 * come out as empty text, so 0 alone gives "" and trailing zeros add nothing, while a gap before
 * the remainder adds one "零".
 */
package com.dorlevel.idujing.util;

public class NumToChinese {

    public static String toCH(int intInput){
        String digits = String.valueOf(intInput);
        String result = "";
        if (digits.length() == 1 ) {// 个
            result += getCh(intInput);
        } else if (digits.length() == 2) {// 十
            // Teen numbers drop the leading "一": 15 gives "十五", while 25 gives "二十五" and 20 gives
            // "二十", since toCH(0) is empty.
            if(digits.substring(0, 1).equals("1")){
                result += "十";
            }else{
                result += (getCh(intInput/ 10) + "十");
            }
            result += toCH(intInput % 10);
        } else if (digits.length() == 3) {// 百
            result += (getCh(intInput / 100) + "百");
            // A remainder with fewer digits than the place needs means a zero gap; for example 105
            // % 100 is 5, so "零" is inserted, giving "一百零五". A zero remainder adds nothing: 100
            // gives "一百".
            if(intInput % 100 != 0 && String.valueOf(intInput % 100).length() < 2){
                result += "零";
            }
            // Inside a larger number 10..19 keep their "一": 110 gives "一百一十".
            if(intInput % 100 / 10 == 1){
                result += "一";
            }
            result += toCH(intInput % 100);
        } else if (digits.length() == 4) {// 千
            result += (getCh(intInput / 1000) + "千");
            // Same zero and teen rules as the hundreds branch, with the remainder needing three
            // digits: 1005 gives "一千零五", and 1015 gives "一千" + "零" + "一" + "十五".
            if(intInput % 1000 != 0 && String.valueOf(intInput % 1000).length() < 3){
                result += "零";
            }
            if(intInput % 1000 / 10 == 1){
                result += "一";
            }
            result += toCH(intInput % 1000);
        } else if (digits.length() == 5) {// 万
            // Ten-thousands use the character "萬"; 10005 gives "一萬零五". Numbers of six or more
            // digits match no branch and return "".
            result += (getCh(intInput / 10000) + "萬");
            if(intInput % 10000 != 0 && String.valueOf(intInput % 10000).length() < 4){
                result += "零";
            }
            if(intInput % 10000 / 10 == 1){
                result += "一";
            }
            result += toCH(intInput % 10000);
        }
        return result;
    }

    /**
     * Any value outside 1 to 9, including 0, maps to "".
     */
    private static String getCh(int digit){
        String ch = "";
        switch (digit) {
            case 1:
                ch = "一";
                break;
            case 2:
                ch = "二";
                break;
            case 3:
                ch = "三";
                break;
            case 4:
                ch = "四";
                break;
            case 5:
                ch = "五";
                break;
            case 6:
                ch = "六";
                break;
            case 7:
                ch = "七";
                break;
            case 8:
                ch = "八";
                break;
            case 9:
                ch = "九";
                break;
        }
        return ch;
    }

}
