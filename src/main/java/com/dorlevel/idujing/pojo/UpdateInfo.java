/*
 * Response body with an album_id that defaults to an empty string, not null.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

public class UpdateInfo extends ResponseBody{
    @Expose public String album_id = "";
}
