package com.dorlevel.idujing;

import com.dorlevel.idujing.net.ResponseBody;

/**
 * 只读取返回状态的结果
 */
public class LoginInfo extends ResponseBody {
}
