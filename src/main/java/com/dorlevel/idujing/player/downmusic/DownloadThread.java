/*
 * Downloads an .lrc file named after the id into a local directory on a background thread and
 * reports the result through an Android Message. Callers build it with a Message, a URL or
 * relative path, an id and optionally a type, then call execution() to start the thread. run()
 * completes the URL, calls fileDownLoader, puts the returned absolute path (or an empty string on
 * failure) into msg.obj and sends it to the Message's target Handler. A file already present for
 * the id is returned without any network access.
 */
package com.dorlevel.idujing.player.downmusic;

import android.os.Message;
import android.util.Log;

import com.dorlevel.idujing.util.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载歌词的线程
 */
public class DownloadThread extends Thread {
    /**
     * Receives the result and is sent once the download ends; when null, no result is delivered.
     */
    private Message msg;
    private String urlDownload = "";
    /**
     * Picks the target directory: 1 selects LOCAL_DOWN_URL_CONTROL_LRC, and any other value,
     * including the default 0, selects CACHE_LRC.
     */
    private int type = 0;
    private String id ;

    public DownloadThread(Message msg, String download, String id,int type) {
        this.msg = msg;
        urlDownload = download;
        this.id = id;
        this.type = type;
    }

    /**
     * Leaves type at 0, so files go to CACHE_LRC.
     */
    public DownloadThread(Message msg, String download, String id) {
        this.msg = msg;
        urlDownload = download;
        this.id = id;
    }




    /**
     * start() runs run() on the new thread; calling run() directly would block the caller on
     * network I/O.
     */
    public void execution() {
        start();
    }

    private String result;

    @Override
    public void run() {
        // A value not starting with "http" is treated as a path relative to a fixed base address
        // and prefixed with it.
        if (!urlDownload.startsWith("http")) {
            urlDownload = "https://media.example/" + urlDownload;
        }
        Log.d("urlDownload",urlDownload);

        result = fileDownLoader(urlDownload)  ;

        if(null != msg){
            msg.obj = result;
            msg.sendToTarget();
        }
    }

    /**
     * Returns the absolute path of <id>.lrc, downloading it first when absent, or an empty string
     * when the directory cannot be created or the download throws.
     */
    private String fileDownLoader( String sUrl )  {
        String result = "";
        String path = Constant.CACHE_LRC;
        if(type == 1){
            path = Constant.LOCAL_DOWN_URL_CONTROL_LRC;
        }else if(type == 2){
            path = Constant.CACHE_LRC;
        }
        File directory = new File(path);

        // Stays true for an existing directory; otherwise it takes the result of mkdirs(), and
        // false returns the empty result.
        boolean existed = true;
        if (!directory.exists()) {
            existed = directory.mkdirs();
        }
        if (!existed) {
            return result;
        } else {
            // A null id yields the name "null.lrc" through string concatenation.
            String name = id + ".lrc";
            File targetFile = new File(path, name);
            // Any existing file counts as finished, so its content is never refreshed here.
            if (targetFile.exists()) {
               return targetFile.getAbsolutePath();
            } else {
                InputStream is = null;
                OutputStream os = null;
                try {
                    URL url = new URL(sUrl);
                    URLConnection connection;
                    //建立连接
                    connection = url.openConnection();
                    // 60 * 1000 ms gives one minute for connecting and one minute for each
                    // blocking read.
                    connection.setConnectTimeout(60 * 1000);
                    connection.setReadTimeout(60 * 1000);
                    is = connection.getInputStream();
                    //创建一个缓冲区
                    byte[] buffer = new byte[2048];
                    int len;

                    //write to local
                    //一段段的读取数据
                    os = new FileOutputStream(targetFile);
                    while (true) {
                        //把数据读取到buffer中
                        len = is.read(buffer);
                        // read returns -1 at end of stream; a 0-byte read also ends the loop.
                        if ((len == -1) || (len == 0)) {
                            break;
                        }
                        //写入文件
                        os.write(buffer, 0, len);
                    }
                    //关闭数据流
                    os.close();
                    is.close();

                    // Set only after both streams closed without an exception.
                    result = targetFile.getAbsolutePath();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception ex) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception ex) {
                    }
                    // A partly written file would pass for a finished one next time.
                    targetFile.delete();
                }
            }
        }
        return result;
    }

}
