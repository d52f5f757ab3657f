/*
 * Builds a signed, URL-encoded request string whose timestamp comes from a remote time service
 * rather than the device clock. Signing takes a time first, passes it with the raw content to the
 * signer, then encodes the content and appends signature, time, platform, MAC address and, when
 * someone is logged in, the user name. Server time is kept in two static fields as a server
 * reading paired with the local clock at that moment, so later calls can extrapolate without a
 * request.
 */
package com.book.novel.utils;

import com.ixverix.read.common.UserCenter;
import com.ixverix.read.utils.MD5;
import com.ixverix.read.utils.WiFiUnionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.util.EntityUtils;

public class TokenServer2 {

    /**
     * One hour in milliseconds; a cached pair this old or older forces a new fetch.
     */
    private static final int TIME_BLOCK = 3600000;
    private static long SERVER_TIME;
    private static long LOCAL_TIME;

    public static final String getServerTimeUrl = "http://time-two.example/getServerTime.action";
    public static final String serverUrl = "http://time-two.example/";
    public static TokenServer2 tokenServer;
    public static TokenServer2 getInstance(){
        if(tokenServer == null){
            tokenServer = new TokenServer2();
        }
         return tokenServer;
    }
    public String buildToken(String content) {
        try {

            // The time is read once so the same value feeds both the signature and the time
            // parameter; it is "0" when the service could not be reached.
            String s1time =getInstance().getServerTime();
            String sign = MD5.getsign(content, s1time, "UTF-8");

            // Encoding comes after signing, so the signature is computed over the raw content
            // rather than its encoded form.
            content = URLEncoder.encode(content, "UTF-8");

            if (UserCenter.getCurrentUser()==null) {
                content += "&sign=" + sign + "&time=" + s1time + "&platform=android&mac="+ WiFiUnionUtil.getMacAddress();

            }else {
                content += "&sign=" + sign + "&time=" + s1time + "&platform=android&mac="+ WiFiUnionUtil.getMacAddress()+"&username="+ UserCenter.getCurrentUser().userName;

            }
            String ret = content;
            return ret;


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }


    public String getServerTime(){
        // Reuse the cached server/local offset for up to TIME_BLOCK ms
        if(SERVER_TIME!=0 && LOCAL_TIME!=0){
            long currentTime = System.currentTimeMillis();
            if(currentTime-LOCAL_TIME<TIME_BLOCK){
                // Adds elapsed local time to the stored server reading, e.g. SERVER_TIME 1000000,
                // LOCAL_TIME 500000 and now 560000 give 1060000.
                long time = SERVER_TIME+(currentTime-LOCAL_TIME);
                return String.valueOf(time);
            }
        }
        String ret = "0";
        HttpPost post = new HttpPost(getServerTimeUrl);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter("http.connection.timeout", 4000);
        httpClient.getParams().setParameter("http.socket.timeout", 4000);
        HttpRequestRetryHandler handler = new DefaultHttpRequestRetryHandler(0, false);
        httpClient.setHttpRequestRetryHandler(handler);
        try {
            HttpResponse httpResponse = httpClient.execute(post);
            // A non-200 reply returns "0" and stores nothing, so the next call fetches again.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String ret2 = EntityUtils.toString(httpResponse.getEntity());
                try{
                    SERVER_TIME = Long.parseLong(ret2);
                    LOCAL_TIME=System.currentTimeMillis();
                    ret = ret2;
                }
                catch (Exception e){
                    // A body that is not a number seeds the cache from the local clock, so calls
                    // within the next hour return device time while this call returns the raw
                    // body.
                    SERVER_TIME=System.currentTimeMillis();
                    LOCAL_TIME=System.currentTimeMillis();
                    e.printStackTrace();
                    ret = ret2;
                }
            }
        } catch (Exception e) {
            ret = "0";
            e.printStackTrace();
        }
        return ret;

    }

}
