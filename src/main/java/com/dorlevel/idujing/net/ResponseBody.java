/*
 * Holds a reply's base status, with its code and message, and an untyped list filled by the
 * parser.
 */
package com.dorlevel.idujing.net;

import java.util.List;

/**
 * 请求结果：base为返回的状态，list为按typeToken解析的列表；子类为按clazz解析的对象
 */
public class ResponseBody {

    public Base base;

    public List list;
}
