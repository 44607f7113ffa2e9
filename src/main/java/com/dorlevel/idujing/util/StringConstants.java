/*
 * Holds shared string keys as public constants.
 */
package com.dorlevel.idujing.util;

public class StringConstants {

    /* id */
    public static final String LISTID = "listid";

    public static final String CESHI = "ceshi";

}
