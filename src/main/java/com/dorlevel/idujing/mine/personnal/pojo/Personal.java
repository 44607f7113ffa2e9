/*
 * Profile reply parsed by Gson into ResponseBody: identity fields, a nested avatar, city, province
 * and a list of Babies.
 */
package com.dorlevel.idujing.mine.personnal.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

import java.util.List;

public class Personal extends ResponseBody {
    
    public class Headimg {
        @Expose
        public String id;
        @Expose
        public String url;
    }
    
    @Expose
    public String        id;
    @Expose
    public String        name;
    @Expose
    public String        sex;
    @Expose
    public Headimg       headimg;
    @Expose
    public String        birthday;
    @Expose
    public City          city;
    @Expose
    public Province      province;
    @Expose
    public List<Babies> babies;
    
    public class Province {
        @Expose
        public String id;
        @Expose
        public String title;
    }
    
    public String getSex() {
        // Same mapping as Babies: "1" and "2" give the two labels, while null or any other code
        // gives the unset label.
        return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "未设置";
    }
}
