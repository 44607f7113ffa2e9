/*
 * Response body wrapping one ZhuanjiItem album, preset to an empty instance so it is never null
 * when the key is missing.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

/**
 * 描述：自建专辑
 */
public class ZiJianZhuanJiItem extends ResponseBody {
    @Expose public ZhuanjiItem album = new ZhuanjiItem();
}
