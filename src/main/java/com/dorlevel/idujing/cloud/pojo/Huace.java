/*
 * Response body holding a DocumentInfo list in album and an int index; album stays null until it
 * is set or parsed.
 */
package com.dorlevel.idujing.cloud.pojo;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.net.ResponseBody;
import com.dorlevel.idujing.playutil.service.DocumentInfo;

import java.util.List;

public class Huace extends ResponseBody{
	@Expose
	public List<DocumentInfo> album;
	@Expose
	public int index;
}
