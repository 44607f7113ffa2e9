/*
 * City entry parsed from a server reply: Gson-exposed id and title on top of ResponseBody.
 */
package com.dorlevel.idujing.mine.personnal.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

public class City extends ResponseBody {
    
    @Expose
    public String id;
    
    @Expose
    public String title;
}
