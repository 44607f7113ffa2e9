/*
 * Id and title of one list row; SearchPresenter hands a list of these to FavoriteListAdapter.
 */
package com.dorlevel.idujing.wifi.pojo;

import java.io.Serializable;

public class ColumnItemInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public String title;
}
