/*
 * A Gson-parsed response with three ranking sections, single, jingdian and album, each an OutName.
 */
package com.dorlevel.idujing.Range;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;

public class Range extends ResponseBody {
        @Expose
        public OutName single;
        @Expose
        public OutName jingdian;
        @Expose
        public OutName album;
}
