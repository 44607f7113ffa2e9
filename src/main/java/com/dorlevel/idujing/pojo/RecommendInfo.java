/*
 * Response body with a single document, which stays null when the response lacks it.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

public class RecommendInfo extends ResponseBody {
    @Expose public RecommendSinglesInfo document;
}
