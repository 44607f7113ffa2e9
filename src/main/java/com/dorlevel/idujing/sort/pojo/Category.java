/*
 * One category; its id and title name a tab and its list fragment.
 */
package com.dorlevel.idujing.sort.pojo;

import com.google.gson.annotations.Expose;

public class Category {
  @Expose
  public String id;
  @Expose
  public String title;
  @Expose
  public String imgurl;
}
