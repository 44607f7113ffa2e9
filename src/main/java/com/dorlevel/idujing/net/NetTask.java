/*
 * Runs HttpUrlConnectionLoader on an AsyncTask and turns its callbacks into a ResponseBody
 * delivered through an Android Message. The inner listener runs on the background thread during
 * postDataFromSelf and writes the body field, which doInBackground returns; onPostExecute then
 * puts that body in msg.obj. With a typeToken the Base info becomes body.list, and with a clazz it
 * becomes an instance of that ResponseBody type; the Base is attached as body.base.
 */
package com.dorlevel.idujing.net;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;

import com.google.gson.Gson;
import com.dorlevel.idujing.util.CommonTools;

import java.lang.reflect.Type;

public class NetTask extends AsyncTask<Void, Void, ResponseBody> {
    
    private Class<?>      clazz;
    private Type          typeToken;
    private ClientParams  params;
    private Message       msg;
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

            // A missing or JSON-null info skips parsing, so body becomes an empty ResponseBody
            // that carries only base.
            if (base.info != null && !base.info.isJsonNull()) {
                try {
                    // 按typeToken将info解析为列表
                    if (typeToken != null) {
                        body = new ResponseBody();
                        body.list = CommonTools.gson.fromJson(base.info, typeToken);
                    } else if (clazz != null) {
                        // 按clazz将info解析为对象
                        body = (ResponseBody) CommonTools.gson.fromJson(base.info, clazz);
                    }
                } catch (Exception e) {
                    // A parse failure discards the body and the server's Base, so the caller sees
                    // an empty code and the default message.
                    CommonTools.log("nettask：" + new Gson().toJson(base));
                    CommonTools.log("nettask", e);
                    body = null;
                    base = new Base();
                }
            }
            if (body == null) {
                body = new ResponseBody();
            }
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
    public NetTask(Message msg, ClientParams params, Type typeToken) {
        this.params = params;
        this.msg = msg;
        this.typeToken = typeToken;
    }

    /**
     * <p>描述：构造函数</p>
     * @param params 请求拼接的值
     * @param clazz 解析data字段为Json格式对象
     */
    public NetTask(ClientParams params, Class<? extends ResponseBody> clazz) {
        this.params = params;
        this.clazz = clazz;
    }

    public NetTask(Message msg, ClientParams params, Class<? extends ResponseBody> clazz) {
        this(params, clazz);
        this.msg = msg;
    }

    /**
     * On newer platforms plain execute() would run tasks one at a time, so the thread pool
     * executor is used to run them in parallel.
     */
    public void execution() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            execute();
        } else {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override protected void onPostExecute(ResponseBody result) {
        super.onPostExecute(result);
        if (msg != null) {
            msg.obj = result;
            msg.sendToTarget();
        }
    }

    /**
     * A new loader is made for each task because the loader keeps per-request state in fields; the
     * call blocks until the listener has filled body.
     */
    @Override protected ResponseBody doInBackground(Void... arg0) {
        HttpUrlConnectionLoader con = new HttpUrlConnectionLoader();
        con.postDataFromSelf(params, listener);
        return body;
    }
}
