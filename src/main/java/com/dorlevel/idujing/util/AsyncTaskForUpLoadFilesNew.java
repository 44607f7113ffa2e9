/*
 * Uploads form fields and files as one multipart POST with OkHttp. doInBackground builds the body,
 * sends it to the URL returned by HttpUrlConnectionLoader.toServer, and parses the reply into a
 * Base. onPostExecute runs on the main thread, sets msg.obj and sends msg to its target handler.
 * The Message is sent once, so each instance serves one upload.
 */
package com.dorlevel.idujing.util;

import android.os.AsyncTask;
import android.os.Message;

import com.dorlevel.idujing.mine.personnal.pojo.Photo;
import com.dorlevel.idujing.net.Base;
import com.dorlevel.idujing.net.HttpUrlConnectionLoader;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 上传文件：multipart方式提交params的键值和files里的文件（字段名fileField），
 * 返回结果解析成Base放在msg.obj里发给msg的handler；失败时发送的Base没有code
 */
public class AsyncTaskForUpLoadFilesNew extends AsyncTask<Void, Void, Base> {

    private String url;
    private Map<String, String> params;
    private List<Photo> files;
    private String fileField;
    /**
     * Must have a target handler, or sendToTarget cannot deliver it.
     */
    private Message msg;

    public AsyncTaskForUpLoadFilesNew(String url, Map<String, String> params, List<Photo> files,
                                      String fileField, Message msg) {
        this.url = url;
        this.params = params;
        this.files = files;
        this.fileField = fileField;
        this.msg = msg;
    }

    @Override
    protected Base doInBackground(Void... voids) {
        Base base = null;
        try {
            MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
            // A null params or files makes the loop throw inside the try; the catch turns that
            // into a failure Base.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (Photo photo : files) {
                // Every file goes under the same field name with its own file name, sent as
                // application/octet-stream.
                builder.addFormDataPart(fileField, photo.fileName,
                        RequestBody.create(MediaType.parse("application/octet-stream"), new File(photo.filePath)));
            }
            Request request = new Request.Builder()
                    .url(HttpUrlConnectionLoader.toServer(url))
                    .post(builder.build())
                    .build();
            OkHttpClient client = new OkHttpClient();
            // Constant.TIMEOUT counts milliseconds and applies to connecting and reading alike.
            client.setConnectTimeout(Constant.TIMEOUT, TimeUnit.MILLISECONDS);
            client.setReadTimeout(Constant.TIMEOUT, TimeUnit.MILLISECONDS);
            Response response = client.newCall(request).execute();
            // The body is read whatever the HTTP status, so an error page with JSON is parsed too.
            String content = response.body().string();
            CommonTools.log("上传返回数据" + content);
            // Gson returns null for an empty body; the null check below covers that case.
            base = CommonTools.gson.fromJson(content, Base.class);
        } catch (Exception e) {
            CommonTools.log("上传失败", e);
        }
        // A Base is always returned, so the handler never gets null.
        if (base == null) {
            base = new Base();
        }
        return base;
    }

    @Override
    protected void onPostExecute(Base base) {
        super.onPostExecute(base);
        // Runs on the main thread, where the handler receives the result.
        msg.obj = base;
        msg.sendToTarget();
    }
}
