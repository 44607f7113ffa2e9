/*
 * Sends a JSON POST built from a BaseRequest and turns the reply into a typed result. The response
 * body is parsed into Base, its data is parsed into the caller's class, and the outcome reaches
 * DoThing as doOnSuccess or doOnFailure. execute hands the prebuilt request and callback to
 * ToolsNet.enqueue.
 */
package com.dorlevel.idujing.wifi.util;

import com.google.gson.Gson;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.wifi.pojo.Base;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class JsonHttpRequest {
	static final MediaType type = MediaType.parse("application/json; charset=utf-8");
	private Request request;
	private Callback callback;

	public JsonHttpRequest(BaseRequest req, String url, final Class<?> clazz, final DoThing dt) {
		String json = req.getJSONString();
		RequestBody body = RequestBody.create(type, json);

		request = new Request.Builder().post(body).url(url).build();

		final HandleResponse hr = new HandleResponse();

		callback = new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				hr.onSuccess(response, dt, clazz);

			}

			@Override
			public void onFailure(Request req, IOException ex) {
				hr.onFail(ex, dt);
			}
		};
	}

	public void execute() {
		ToolsNet.enqueue(request, callback);
	}

	private class HandleResponse {
		void onSuccess(Response res, DoThing dt, Class<?> clazz) {
			try {
				// An OkHttp response body can be read only once, so this one string serves both
				// the log and the parsing.
				String info = res.body().string();
				CommonTools.log("国学机: " + info);
				//解析到Base对象
				Base base = new Gson().fromJson(info, Base.class);
				// errorCode "0" is a success; a non-zero or missing code, or a read or parse
				// exception, is a failure.
				if (base.getErrorCode().equals("0")) {
					//解析data的值到指定类型对象中
					Object parseObject = new Gson().fromJson(base.getData(), clazz);
					dt.doOnSuccess(parseObject);
				} else {
					dt.doOnFailure();
				}
			} catch (IOException e) {
				CommonTools.log("-------------------->返回信息解析异常!!!"); // 读取响应异常。
				dt.doOnFailure();
			} catch (Exception e) {
				CommonTools.log("-------------------->返回信息解析异常!!!"); // 字符串转对象异常。
				dt.doOnFailure();
			}
		}

		/**
		 * Called for transport failures; error codes from the server fail in onSuccess.
		 */
		void onFail(IOException e, DoThing dt) {
			// The exception is dropped, so DoThing cannot tell a transport failure from a server
			// error code.
			dt.doOnFailure();
		}
	}

	/**
	 * 当请求成功或失败时调用
	 * 
	 */
	public interface DoThing {
		/**
		 * Receives the data value parsed as the clazz given to the constructor; the caller must
		 * cast it.
		 */
		void doOnSuccess(Object obj);

		void doOnFailure();
	}
}
