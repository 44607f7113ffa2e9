/*
 * Writes whole outgoing messages to a socket's output stream; sendMsg is synchronized so the bytes
 * of two callers never interleave, and it returns SEND_SUCCESS or SEND_FAIL instead of throwing
 * IOException.
 */
package com.dorlevel.idujing.wifi.socket;

import android.annotation.SuppressLint;

import com.dorlevel.idujing.util.CommonTools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

class MsgSender {

    private OutputStream os;

    public MsgSender (Socket socket) {
        try {
            this.os = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("DefaultLocale")
    public synchronized int sendMsg(byte[] msg) {
        int flag = MsgSocket.SEND_FAIL;
        try {
            os.write(msg);
            os.flush();
            flag = MsgSocket.SEND_SUCCESS;
        } catch (IOException e) {
            CommonTools.log("----------------------->sender信息发送失败");
        }
        return flag;
    }

    /**
     * Closing the stream also closes the socket, and os becomes null, so sendMsg must not be
     * called afterwards, nor after a constructor that failed to get the stream.
     */
    public void stopSelf() {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            os = null;
        }
    }

}
