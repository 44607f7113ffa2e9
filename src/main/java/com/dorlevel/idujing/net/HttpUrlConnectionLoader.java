/*
 * Performs one blocking HTTP request described by a ClientParams and reports a Base to an
 * OnEntityLoadCompleteListener. After toServer rewrites the host, POST and PUT send a body. In
 * RESTful mode each status in a fixed list is parsed and passed to onEntityLoadComplete; otherwise
 * only 200 is, and other statuses or exceptions go to onError. The last url and response text live
 * in fields, so each loader serves one request.
 */
package com.dorlevel.idujing.net;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.dorlevel.idujing.util.CommonTools;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Matcher;

public class HttpUrlConnectionLoader {
    
    /**
     * Used for both the connect and the read timeout, in milliseconds (20 seconds).
     */
    private static final int TIMEOUT = 20000;
    
    /**
     * Last response text, kept in a field so the catch block can log it when JSON parsing fails.
     */
    private String           content;
    
    private String           url;

    /**
     * 设置后所有请求都发往这个地址（如 "http://127.0.0.1:8080/"），未设置时用代码中的地址
     */
    public static String baseUrl = System.getProperty("idujing.baseUrl");

    /**
     * 把url的 "http(s)://host/" 部分换成baseUrl；baseUrl未设置时原样返回
     */
    public static String toServer(String url) {
        if (TextUtils.isEmpty(baseUrl)) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]+/", Matcher.quoteReplacement(baseUrl));
    }
    
    /**
     * Case-sensitive: only an exact "POST" or "PUT" makes the request send a body.
     */
    private boolean isPostType(String http_method){
	    return http_method.equals("POST") || http_method.equals("PUT");
	}
    
    public void postDataFromSelf(final ClientParams params, OnEntityLoadCompleteListener<Base> listener){
    	Base base = new Base();
        HttpURLConnection con = null;
        OutputStream out = null;
        InputStream is = null;
        try {
            url = toServer(params.domain + params.url);
            CommonTools.log(url);
            URL urlObj = new URL(url);
            con = (HttpURLConnection) urlObj.openConnection();
            con.setDoInput(true);
            con.setDoOutput(isPostType(params.http_method));
            con.setUseCaches(false);
            con.setRequestMethod(params.http_method);
            if (params.isJsonType) {
			    con.setRequestProperty("Content-Type", " application/json");
			}
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.connect();
            if(isPostType(params.http_method)){
                out = con.getOutputStream();
                // The request body is params.params encoded as UTF-8, so it must not be null for
                // POST or PUT.
                out.write(params.params.getBytes("UTF-8"));
                CommonTools.log("params:" + params.params);
                out.flush();
            }
            //主要是这里进行了一次网络请求
            int res = con.getResponseCode();
            CommonTools.log("responseCode: " + res);
            if (params.isRestFul) {
            	// 前三个为成功状态码
            	int[] dataCodes = new int[] { 200, 201, 204, 400, 401, 403, 404, 500 };
            	// Index of res in dataCodes, where pos < 3 means success. For example, 201 gives
            	// pos 1, the input stream and code "200", while 404 gives pos 6, the error stream
            	// and code "404".
            	int pos = -1;
                boolean isData = false;
                for (int i = 0, l = dataCodes.length; i < l; i++) {
                    if (dataCodes[i] == res) {
                        isData = true;
                        pos = i;
                        break;
                    }
                }
                
                if (isData) {
                	is = pos < 3 ? con.getInputStream() : con.getErrorStream();
                	content = convertStreamToString(is);
                    CommonTools.log("服务器返回数据" + content);
                    // An empty body, as with 204, gives a fresh Base instead of a Gson parse.
                    if (!TextUtils.isEmpty(content)) {
                    	base = CommonTools.gson.fromJson(content, Base.class);
			        }else {
			        	base = new Base();
					}
                    // Any code inside the JSON is overwritten here.
                    base.code = pos < 3 ? "200" : (res + "");
                    base.params = params;
                    listener.onEntityLoadComplete(base);
                }else if(listener != null){
                    base.code = res + "";
                    base.params = params;
                    listener.onError(base);
                }
            }else {
            	// Here only 200 is parsed, and the JSON's own code is kept; every other status
            	// goes to onError.
            	switch (res) {
    			case 200:
    				// HTTP连接成功处理
    				is = con.getInputStream();
    				content = convertStreamToString(is);
    				CommonTools.log("服务器返回数据" + content);
    				base = CommonTools.gson.fromJson(content, Base.class);
    				base.params = params;
    				listener.onEntityLoadComplete(base);
    				break;
    			default:
    				if (listener != null) {
    					base.code = res + "";
    					base.params = params;
    					listener.onError(base);
    				}
    				break;
    			}
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
            	if(e instanceof JsonSyntaxException){
                    // JSON解析异常记录在日志中
            		CommonTools.log(content);
                }else if(!(e instanceof MalformedURLException) && !(e instanceof UnknownHostException)){
                    if(e instanceof SocketTimeoutException){
                        base.message = "网络不给力";
                    }else if(!(e instanceof ConnectException)){
                        base = new Base();
                        base.params = params;
                    }
                }
                base.message = "网络不给力,请检查";
                base.params = params;
                listener.onError(base);
            }
        }finally{
            // A failed close reports onError again, so a listener can receive more than one
            // callback for a single request.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if(listener != null){
                        base.params = params;
                        listener.onError(base);
                    }
                }
            }
            
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if(listener != null){
                        base.params = params;
                        listener.onError(base);
                    }
                }
            }
            
            if(con != null){
                con.disconnect();
            }
        }
    }
    
    /**
     * Joins lines with no separator, so "a\nb" becomes "ab", and reads with the platform default
     * charset. It closes the stream and returns the text read so far if a read error occurs.
     */
    private String convertStreamToString(InputStream is) {
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /*
     * 
     * 将字符串写入文件
     */
    public static File getFileFromBytes(String s, String filePath) {
        // Encodes with the platform default charset. Errors are only printed: the File is returned
        // whenever it was created, even if the write failed, and null comes back only if creating
        // it threw.
        byte[] b = s.getBytes();
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            file = new File(filePath);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

}
