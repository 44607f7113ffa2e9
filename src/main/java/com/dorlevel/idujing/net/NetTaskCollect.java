/*
 * Same AsyncTask flow as NetTask: runs HttpUrlConnectionLoader in the background and delivers a
 * ResponseBody through msg.obj. The difference is the clazz case, where info is not parsed into
 * that class and the body keeps only the raw Base, so callers read base.info themselves. With a
 * typeToken, info is still parsed into body.list.
 */
package com.dorlevel.idujing.net;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;

import com.google.gson.Gson;
import com.dorlevel.idujing.util.CommonTools;

import java.lang.reflect.Type;

public class NetTaskCollect extends AsyncTask<Void, Void, ResponseBody> {
    
    private Class<?>      clazz;
    private Type          typeToken;
    private ClientParams  params;
    private Message       msg;
    /**
     * Filled by the listener callbacks during doInBackground and returned as the task result.
     */
    private ResponseBody body;

    private OnEntityLoadCompleteListener<Base> listener = new OnEntityLoadCompleteListener<Base>() {
        @Override
        public void onError() {
            if (body == null) {
                body = new ResponseBody();
            }
            if (body.base == null) {
                body.base = new Base();
            }
        }

        @Override
        public void onEntityLoadComplete(Base base) {
            if (base == null) {
                base = new Base();
            }

            // A missing or JSON-null info skips both branches and yields an empty body holding
            // base.
            if (base.info != null && !base.info.isJsonNull()) {
                try {
                    // 按typeToken将info解析为列表
                    if (typeToken != null) {
                        body = new ResponseBody();
                        body.list = CommonTools.gson.fromJson(base.info, typeToken);
                    } else if (clazz != null) {
                        // 不解析info，只保留原始数据
                        if(body == null){
                            // clazz only acts as a switch here; its type is not used for parsing.
                            body = new ResponseBody();
                        }
                        body.base = base;
                    }
                } catch (Exception e) {
                    // A parse failure drops body and replaces base with a fresh Base, so callers
                    // see an empty code and the default message.
                    CommonTools.log("nettask：" + new Gson().toJson(base));
                    CommonTools.log("nettask", e);
                    body = null;
                    base = new Base();
                }
            }
            if (body == null) {
                body = new ResponseBody();
            }
            // base is attached on every path through this callback, so onPostExecute delivers a
            // body with a non-null base.
            body.base = base;
        }

        @Override
        public void onError(Base base) {
            if (base == null) {
                base = new Base();
            }
            if (body == null) {
                body = new ResponseBody();
            }
            body.base = base;
        }
    };

    /**
     * <p>描述：构造函数</p>
     * <p>解析别的数据</p>
     */
    public NetTaskCollect(Message msg, ClientParams params, Type typeToken) {
        this.params = params;
        this.msg = msg;
        this.typeToken = typeToken;
    }

    /**
     * <p>描述：构造函数</p>
     * @param params 请求拼接的值
     * @param clazz 结果类型
     */
    public NetTaskCollect(ClientParams params, Class<? extends ResponseBody> clazz) {
        this.params = params;
        this.clazz = clazz;
    }

    public NetTaskCollect(Message msg, ClientParams params, Class<? extends ResponseBody> clazz) {
        this(params, clazz);
        this.msg = msg;
    }

    /**
     * Uses the parallel thread pool on newer platforms, where plain execute() would run tasks one
     * at a time.
     */
    public void execution() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            execute();
        } else {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs on the UI thread; without a Message, as with the two-argument constructor, nothing is
     * sent.
     */
    @Override protected void onPostExecute(ResponseBody result) {
        super.onPostExecute(result);
        if (msg != null) {
            msg.obj = result;
            msg.sendToTarget();
        }
    }

    @Override protected ResponseBody doInBackground(Void... arg0) {
        HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();
        con.postDataFromSelf(params, listener);
        return body;
    }
}
