/*
 * Static helpers for the socket code and the screens: a shared Gson instance, local IPv4 lookup,
 * hex formatting of byte arrays, broadcast-based sending and loading control, and keyboard hiding.
 * Apart from the Gson instance they keep no state, and the broadcast helpers only post intents,
 * leaving the work to whichever receivers are registered.
 */
package com.dorlevel.idujing.wifi.socket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlevel.idujing.wifi.activity.LoadingActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;

public class CommonUtil {

    private static DateDeserializer deserializer = new DateDeserializer();
    public static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(Date.class, deserializer).create();

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order; IPv6 addresses
     * are passed over, and null comes back when none exists or the interfaces cannot be listed.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {// 只采取ipv4的地址
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("ip exception", ex.toString());
        }

        return null;
    }


    /**
     * 将字节数组src转化为 十六进制的显示
     *
     * @param src 字节数组
     * @return 十六进制字符串，src为空时返回null
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (null == src || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 gives ff rather than ffffffff;
            // single digits are padded, so {0x0A, 0xFF} yields "0a ff " in lower case with a
            // trailing space.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + " ");
        }
        return stringBuilder.toString();
    }

    /**
     * Returns once the broadcast is queued; whether the bytes get written depends on a receiver
     * registered for send_message.
     */
    public static void sendIntent(byte[] sendByte, Context context) {
        Intent intentSend = new Intent();
        intentSend.setAction("send_message");
        intentSend.putExtra("sendContent", sendByte);
        context.sendBroadcast(intentSend);
    }

    /**
     * start loading activity
     * @param modal is the loding activity modal
     * @param bgTransparency  Background transparency
     */
    public static void startLoading(Context ctx, boolean modal, String loadingInfo, boolean bgTransparency) {
        Intent intent = new Intent(ctx, LoadingActivity.class);
        intent.putExtra("modal", modal);
        intent.putExtra("loading_info", loadingInfo);
        intent.putExtra("bg_transparency",bgTransparency);
        ctx.startActivity(intent);
    }

    /**
     * Ends loading through a broadcast rather than a reference to the started activity, so any
     * Context can call it.
     */
    public static void endLoding(Context ctx) {
        Intent intentSend = new Intent();
        intentSend.setAction("loading_end_action");
        ctx.sendBroadcast(intentSend);
    }

    /**
     * Uses the window token of the activity's focused view rather than of et, so some view in act
     * must have focus or getCurrentFocus returns null.
     */
    public static void hideKeyboard(Activity act, EditText et) {
        ((InputMethodManager) et.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(act.getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

    }


}
