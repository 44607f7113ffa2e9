/*
 * Response body wrapping one user, preset to an empty UserInfo.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

public class UserItem extends ResponseBody{
    @Expose public UserInfo user = new UserInfo();
}
