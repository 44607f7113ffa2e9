/*
 * Wraps one form-encoded POST carrying a code field and an info field. The constructor builds the
 * request and a callback once, execute passes both to ToolsNet.enqueue, and the callback forwards
 * the outcome to the subclass's OnSuccess or OnFailure.
 */
package com.dorlevel.idujing.wifi.util;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public abstract class HttpNameValue {
	private Request request;
	private Callback callback;

	/**
	 * 
	 * @param code
	 *            动作代码
	 * @param info
	 *            json字符串
	 * @param url
	 *            请求路径
	 */
	public HttpNameValue(String code, String info, String url) {
		RequestBody formBody = new FormEncodingBuilder().add("code", code).add("info", info).build();
		request = new Request.Builder().post(formBody).url(url).build();

		// The anonymous Callback calls back into this instance, so subclasses get the raw Response
		// and must read its body themselves.
		callback = new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				HttpNameValue.this.OnSuccess(response);
			}

			@Override
			public void onFailure(Request request, IOException e) {
				HttpNameValue.this.OnFailure(request, e);
			}
		};
	}

	/**
	 * 执行操作
	 */
	public void execute() {
		ToolsNet.enqueue(request, callback);
	}

	/**
	 * 请求成功
	 * 
	 * @param response
	 */
	public abstract void OnSuccess(Response response);

	/**
	 * 请求失败
	 * 
	 * @param request
	 * @param e
	 */
	public abstract void OnFailure(Request request, IOException e);
}
