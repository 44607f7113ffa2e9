/*
 * Response body for a book: the bookname, cover and docs strings plus two DocumentInfo lists,
 * oendocu and document. Each field starts empty rather than null.
 */
package com.dorlevel.idujing.cloud.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.playutil.service.DocumentInfo;

import java.util.ArrayList;
import java.util.List;

public class Book  extends ResponseBody{
	@Expose
	public String bookname = "";
	@Expose
	public String cover = "";
	@Expose
	public String docs = "";
	@Expose
	public List<DocumentInfo> oendocu = new ArrayList<DocumentInfo>();
	@Expose
	public List<DocumentInfo> document = new ArrayList<DocumentInfo>();
}
