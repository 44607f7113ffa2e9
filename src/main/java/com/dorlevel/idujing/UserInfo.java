/*
 * User record parsed by Gson from its @Expose fields; because it extends ResponseBody, it also
 * carries the shared base status with its code and message.
 */
package com.dorlevel.idujing;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

public class UserInfo extends ResponseBody {

    @Expose
    public String id;
    @Expose
    public String nick;
    @Expose
    public String headimg;
    @Expose
    public String sex;
    @Expose
    public String level;
    @Expose
    public String username;
    @Expose
    public String password;
    @Expose
    public String phone;
    @Expose
    public String email;
    @Expose
    public String status;
    @Expose
    public String token;

}
