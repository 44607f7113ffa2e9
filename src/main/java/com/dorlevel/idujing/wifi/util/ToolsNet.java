/*
 * Sends HTTP requests asynchronously through one shared OkHttpClient, so every call reuses its
 * connection pool and dispatcher.
 */
package com.dorlevel.idujing.wifi.util;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

/**
 * 共用一个OkHttpClient发送异步请求
 */
public class ToolsNet {

    private static final OkHttpClient client = new OkHttpClient();

    public static void enqueue(Request request, Callback callback) {
        // The callback runs on an OkHttp worker thread, not the main thread.
        client.newCall(request).enqueue(callback);
    }
}
