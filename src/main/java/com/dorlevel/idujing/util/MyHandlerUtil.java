package com.dorlevel.idujing.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that passes each message to a listener, but only while the object given to the
 * constructor is still reachable; holding it weakly means queued messages do not keep it alive.
 */
public class MyHandlerUtil extends Handler {
    private final WeakReference<Object>reference;
    private HandlerListener listener;
    public MyHandlerUtil(Object object,HandlerListener listener){
        reference=new WeakReference<Object>(object);
        this.listener = listener;
    }
    @Override
    public void handleMessage(Message msg) {
        Object object=reference.get();
        // Once the object is collected, or if no listener was given, messages are silently
        // dropped.
        if (object!=null && listener!=null){
            listener.handleMsg(msg);
        }
    }
    public interface HandlerListener{
        void handleMsg(Message msg);
    }
}
