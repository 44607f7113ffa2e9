/*
 * Paging data for list responses, held entirely as strings, so counts and flags must be parsed
 * before arithmetic or tests.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;

public class PaginationInfo {
    @Expose public String total;
    @Expose public String page;
    @Expose public String pages;
    @Expose public String per_page;
    @Expose public String has_prev;
    @Expose public String has_next;
}
