/*
 * Fetches novel-reader data (banners, novel lists, search results, categories and chapter lists)
 * from one HTTP host and turns the JSON replies into model lists. Each public fetch method runs
 * its work on ThreadPool, calls a blocking GET helper, parses the reply into BannerModel,
 * NovelModel, SortModel or ChapterModel objects, and posts the list to the caller's callback on
 * the UI thread through YueMinAppSDK.runOnUiThread. gethttp returns the reply's "message" field
 * URL-decoded and decrypted with KEY through decrypt. httpGetByte returns gzip-decompressed text
 * whose "message" field the caller parses itself, and getSorts does its own GET. The helpers retry
 * by recursing with a counter s and give up with an empty string after three attempts.
 */
package com.ixverix.read.utils;

import android.text.TextUtils;
import android.util.Log;

import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.pay.sign.Base64;
import com.quavatra.base.pay.sign.Desold;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ThreadPool;
import com.quavatra.base.util.sensitive.TextFormat;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.model.BannerModel;
import com.ixverix.read.model.ChapterModel;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.model.SortModel;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; every method is static and the shared state is limited to the key, the
 * endpoint paths and the two cipher objects below, so calls from several pool threads all touch
 * the same fields.
 */
public class KouActionUtils {


    /**
     * Key handed to decrypt by gethttp and getSorts, and also the key getDesUtils always builds
     * DesUtils from, whatever key argument decrypt receives; it is a public mutable static, so a
     * change affects every later request.
     */
    public static String KEY = "YOUR_DES_KEY_HERE";

    /**
     * Each endpoint path is appended to the base host; the ones ending in "message=" are followed
     * directly by the output of TokenServer.buildToken for the request JSON, so that output forms
     * the query value.
     */
    private static String CHAPS_URL = "getChapters.action?message=";/*小说章节接口*/
    private static String NOVELS_URL = "getNovels.action?message=";/*小说列表接口*/
    /**
     * Has no "message=" suffix because getSorts sends it as is, with no request body or token.
     */
    private static String SORT_URL = "getSortList.action";/*小说种类列表接口*/
    /**
     * Used by getBaner and every getNovelsByZip overload; the reply goes through httpGetByte, so
     * it is read as gzip text, not as an encrypted message.
     */
    private static String NOVELSBYZIP_URL = "getNovelsByZip.action?message=";/*小说接口*/
	private static String SEARCH_NOVELSBYZIP_URL = "searchNovelsByZip.action?message=";/*小说接口*/
    /**
     * Takes a JSON array of {"articleid": ...} objects rather than a single object; see
     * getNewChapterArray.
     */
    private static String NEWCHAPS_URL = "getNovelsById.action?message=";/*小说最新章节接口*/
    private static String ALLCHAPS_URL = "getAllChapters.action?message=";/*小说章节接口*/

    /**
     * Holds the last DesUtils built by getDesUtils; decrypt reassigns it on every call, so it is
     * effectively rebuilt per decryption.
     */
    private static DesUtils desutil;
    /**
     * Single shared Desold instance used by decrypt for replies shorter than 1024 characters.
     */
    private static Desold des = new Desold();

    /**
     * Blocking GET that returns decrypted plaintext, or "" on failure; it must not run on the UI
     * thread, which is why the fetch methods call it from ThreadPool. s is the number of attempts
     * already made and callers pass 0: a failure at s=0 recurses with 1, at 1 with 2, and at 2 the
     * increment reaches 3 and "" is returned, so at most three requests are sent. A non-200 status
     * is not retried and also yields "".
     */
    public static String gethttp(String urlString, String requestString,int s) {
        // Starts empty so every path that does not reach decrypt, including a non-200 status,
        // returns "".
        String data = "";
        HttpResponse mHttpResponse = null;
        // The request JSON travels only inside the token appended to the URL; nothing is sent in a
        // body even though the endpoints are called with GET.
        String str = "http://api.reader.example/" + urlString + TokenServer.getInstance().buildToken(requestString);
        // A fresh client per attempt, so each recursive retry opens and shuts down its own
        // connection manager.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet mHttpPost = new HttpGet(str);
            mHttpPost.setHeader("User-Agent", CommonData.userAgent);
            HttpParams httpparams = httpClient.getParams();
            // Six seconds applies separately to connecting and to waiting for data, so one attempt
            // can take up to about twelve seconds and three attempts roughly thirty-six.
            int timeout = 6000;
            httpparams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                    timeout);
            httpparams.setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    timeout);
            // Turns off the client's built-in retries so the only retrying is the recursive one
            // driven by s; leaving it on would multiply the number of requests per call.
            httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
                    0, false));
            mHttpResponse = httpClient.execute(mHttpPost);
            // Any status other than 200 falls through with data still "", and no retry is made for
            // it.
            if (mHttpResponse != null
                    && mHttpResponse.getStatusLine().getStatusCode() == 200) {
                String temp = EntityUtils.toString(mHttpResponse.getEntity(),
                        HTTP.UTF_8);
                // An empty 200 body counts as a failed attempt and is retried the same way as an
                // exception.
                if (TextUtils.isEmpty(temp)) {
                    s++;
                    if (s == 3) {
                        data = "";
                    } else {
                        data = gethttp(urlString, requestString, s);
                    }
                } else {
                    // The body must be a JSON object with a string "message"; a missing key or
                    // malformed JSON throws and is handled by the generic catch below, which
                    // retries.
                    JSONObject obj = new JSONObject(temp);
                    temp = obj.getString("message");
                    // The message is URL-decoded before Base64 decoding inside decrypt; doing
                    // these in the other order would feed percent-escapes to the Base64 decoder.
                    temp = URLDecoder.decode(temp, "utf-8");
                    data = decrypt(temp, KEY);
                }
            }
            // Closes the client on the normal path; the finally block closes it again and is the
            // one that also covers the exception paths.
            httpClient.getConnectionManager().shutdown();
        }
        catch (NoHttpResponseException e) {
            // 服务器无响应
            e.printStackTrace();
            // Same three-attempt rule as the empty-body case: the counter is raised and either
            // another attempt is made or "" is returned once it reaches 3.
            s++;
            if (s == 3) {
                data = "";
            } else {
                data = gethttp(urlString, requestString, s);
            }
        } catch (SocketTimeoutException ste) {
            // 请求超时
            ste.printStackTrace();
            // A read or connect timeout after the six-second limit is retried under the same
            // counter.
            s++;
            if (s == 3) {
                data = "";
            } else {
                data = gethttp(urlString, requestString, s);
            }
        } catch (Exception e) {
            // 请求错误
            e.printStackTrace();
            // Catches everything else, including JSON and decryption errors from the success path,
            // so a reply that cannot be decrypted is also requested again up to the attempt limit.
            s++;
            if (s == 3) {
                data = "";
            } else {
                data = gethttp(urlString, requestString, s);
            }
        }
        finally {
            // Runs after a recursive retry has already returned, so each attempt's client is shut
            // down as the recursion unwinds.
            if (httpClient != null){
                httpClient.getConnectionManager().shutdown();
            }
        }
        // Either the decrypted text or "", never null; callers pass it straight to new JSONArray,
        // which throws on "" and leaves their list empty.
        return data;
    }

    /**
     * Blocking GET that returns the raw response body without decoding or decryption, with the
     * same three-attempt counter s as gethttp. Retries happen on any exception and also when the
     * body is exactly "sign invalid!".
     */
    public static String httpLogin(String url, String requestString,int s) {
        String result = "";
        // Same URL scheme as gethttp: base host, path, then the token built from the request
        // string.
        String httpurl = "http://api.reader.example/" + url + TokenServer.getInstance().buildToken(requestString);
        try {
            // Built inside the try, so a malformed URL also lands in the catch and is retried.
            HttpGet httpRequest = new HttpGet(httpurl);
            httpRequest.setHeader("User-Agent", CommonData.userAgent);
            // 取得HttpClient 对象
            DefaultHttpClient httpclient = new DefaultHttpClient();
            // Same six-second connect and read limits as gethttp.
            HttpParams httpparams = httpclient.getParams();
            int timeout=6000;
            httpparams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
            httpparams.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
            // Built-in retries are off, so the counter s alone limits the attempts.
            httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
                    0, false));
            // 请求HttpClient，取得HttpResponse
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // 请求成功
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // 取得返回的字符串
                String strResult = EntityUtils.toString(httpResponse
                        .getEntity(), "utf-8");
                // A non-200 status leaves result as "", which is returned without a retry.
                result = strResult;

            }

            // 关闭连接
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            // On any exception the method returns from the catch, so the "sign invalid!" check
            // below is not reached for that attempt.
            e.printStackTrace();
            // s=0 retries with 1, s=1 retries with 2, and s=2 becomes 3 and returns "".
            s++;
            if (s == 3) {
                return "";
            } else {
                return httpLogin(url, requestString, s);
            }
        }
        // A rejected signature is retried like a failure: with s=0 the pre-increment gives 1 and
        // it recurses, with s=2 it gives 3, which is not below 3, so "" is returned after the
        // third rejection.
        if (result.equals("sign invalid!")) {
            return ++s < 3 ? httpLogin(url, requestString, s) : "";
        } else {
            return result;
        }
    }

    /**
     * Decodes Base64 text and decrypts it to a UTF-8 string; it returns "" when either argument is
     * null. Input shorter than 1024 characters goes through the shared Desold with the given key
     * and mode 0, and longer input goes through a DesUtils built from KEY. The threshold is on the
     * length of the Base64 text, so a 1023-character message takes the Desold path and a
     * 1024-character one the DesUtils path.
     */
    public static String decrypt(String json, String key) throws Exception {//解密
        // Rebuilt on every call, even when the Desold path is taken and the instance is not used.
        desutil = getDesUtils();
        String result = "";
        // The null check only guards the decoding; the rebuild above still happens when either
        // argument is null.
        if (key != null && json != null) {
            // The Desold path uses the key argument, while the other path always uses KEY; the two
            // match only when callers pass KEY, as every caller in this class does.
            if (json.length() < 1024) {
                result = new String(des.DesEncrypt(key.getBytes("UTF-8"),
                        Base64.decode(json),0), "UTF-8");
            } else {
                // If getDesUtils failed to build a new instance this uses whatever desutil held
                // before, which may be null and then throws to the caller.
                byte[] aa = desutil.decrypt(Base64.decode(json));
                result = new String(aa, "UTF-8");
            }
        }
        return result;
    }

    /**
     * Synchronized so two threads cannot assign desutil at the same time, but decrypt reads the
     * field again after this returns, so another thread's later assignment can still be the one it
     * uses.
     */
    private static synchronized DesUtils getDesUtils() {
        try {
            // Constructed from KEY's UTF-8 bytes each time; an exception is only printed, leaving
            // the previous value in desutil.
            desutil = new DesUtils(KEY.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the shared field rather than a local, so the caller may get an older instance if
        // construction failed.
        return desutil;
    }

    // 获取广告页数据
    public static void getBaner(final MyHttpCallback call){
        // The network call and parsing run on the pool; only the callback is moved to the UI
        // thread.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Final so the UI-thread runnable can capture it; it is delivered even when
                // parsing fails part way, holding whatever was added before the error.
                final List bannerList = new ArrayList();
                try{

                    // Fixed request: first page of ten items from the "topline" category for this
                    // app's package name.
                    JSONObject recObj = new JSONObject();
                    recObj.put("category", "topline");
                    recObj.put("pageNum", 1);
                    recObj.put("pageSize", 10);
                    recObj.put("packagename", CommonData.PACKAGENAME);
                    // Parsed as gzip text, so the reply is a JSON object whose "message" value is
                    // itself a JSON array string, parsed again below.
                    String result = httpGetByte(NOVELSBYZIP_URL, recObj.toString(), 0);
                    // If httpGetByte returned "" this throws JSONException and the banner list
                    // stays empty.
                    JSONObject jsonObject = new JSONObject(result);
                    result = jsonObject.getString("message");
                    BannerModel bannerModel;
                    // The message string is parsed a second time because the array arrives as text
                    // inside the outer object.
                    JSONArray jsonArray = new JSONArray(result);
                    // With an empty array no items are added at all, not even the wrap-around
                    // copies.
                    if(jsonArray.length()>0){
                        // 首尾各多放一项，用于循环轮播
                        jsonObject= jsonArray.getJSONObject(jsonArray.length()-1);
                        bannerModel = new BannerModel();
                        bannerModel.novelId = jsonObject.getString("articleid");
                        bannerModel.imgUrl = jsonObject.getString("cover");
                        bannerModel.desc = jsonObject.getString("info");
                        bannerList.add(bannerModel);
                        // Builds the list as last item, all items, first item, so n results give
                        // n+2 entries; for results A, B, C the list is C, A, B, C, A. Each item
                        // needs "articleid", "cover" and "info", and a missing key stops parsing
                        // with the items added so far.
                        for(int i=0;i<jsonArray.length();i++){
                            bannerModel = new BannerModel();
                            jsonObject= jsonArray.getJSONObject(i);
                            bannerModel.novelId = jsonObject.getString("articleid");
                            bannerModel.imgUrl = jsonObject.getString("cover");
                            bannerModel.desc = jsonObject.getString("info");
                            bannerList.add(bannerModel);
                        }
                        // The first item is appended again after the full run to close the loop.
                        jsonObject= jsonArray.getJSONObject(0);
                        bannerModel = new BannerModel();
                        bannerModel.novelId = jsonObject.getString("articleid");
                        bannerModel.imgUrl = jsonObject.getString("cover");
                        bannerModel.desc = jsonObject.getString("info");
                        bannerList.add(bannerModel);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // Posted to the UI thread so the callback can touch views; a null callback is
                // simply skipped.
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(call!=null){
                            call.onResponselist(bannerList);
                        }
                    }
                });
            }
        });
    }

    //小说列表
    public static void getNovels(final String category, final int pageNum, final int pageSize, final MyHttpCallback call){
        // Fetches one page of novels for a category through the encrypted endpoint and delivers a
        // NovelModel list on the UI thread.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Delivered as is after parsing; on any JSONException it holds only the novels
                // read before the failing item.
                final List novellist = new ArrayList();
                try{
                    JSONObject recObj = new JSONObject();
                    recObj.put("category", category);
                    recObj.put("pageNum", pageNum);
                    recObj.put("pageSize", pageSize);
                    recObj.put("packagename", CommonData.PACKAGENAME);
                    // gethttp already decrypts, so the result is the JSON array itself with no
                    // "message" wrapper to unpack.
                    String result = gethttp(NOVELS_URL, recObj.toString(),0);
                    // "" from a failed request throws here, giving an empty list.
                    JSONArray jsonArray = new JSONArray(result);
                    NovelModel novelModel = null;
                    JSONObject jsonObject = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        novelModel= new NovelModel();
                        jsonObject= jsonArray.getJSONObject(i);
                        novelModel.articleid=jsonObject.getString("articleid");
                        novelModel.articlename=jsonObject.getString("articlename");
                        novelModel.cover=jsonObject.getString("cover");
                        novelModel.info=jsonObject.getString("info");
                        // The raw "info" text is replaced by its TextFormat.formatText form, so
                        // the model never holds the server's original description.
                        novelModel.info=TextFormat.formatText(novelModel.info);
                        novelModel.lastupdateChapter=jsonObject.getString("lastupdateChapter");
                        novelModel.author=jsonObject.getString("author");
                        novelModel.wordCount=jsonObject.getInt("wordCount");
                        // The display string is derived from the integer count, so "wordCount"
                        // must be numeric or getInt throws and parsing stops at this novel.
                        novelModel.wordCountStr= NumberUtils.numbeiOfWords(novelModel.wordCount+"");
                        novelModel.Sortid=jsonObject.getString("sortid");
                        novelModel.isvip=jsonObject.getString("isvip");
                        novelModel.fullflag=jsonObject.getString("fullflag");
                        novelModel.freeChapterCount=jsonObject.getInt("freeChapterCount");
                        novelModel.retained=jsonObject.getString("retained");
                        novelModel.fullScore=jsonObject.getInt("fullScore");
                        novelModel.scorerCount=jsonObject.getInt("scorerCount");
                        novellist.add(novelModel);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // Same UI-thread hand-off as the other fetch methods; every parsed field is set on
                // the pool thread before this runs.
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(call!=null){
                            call.onResponselist(novellist);
                        }
                    }
                });
            }
        });
    }

        /**
     * 书库搜索
     * @param ss 筛选条件：分类id、完结标志、字数（未使用）、性别、关键字
     */
    public static void searchNovelsByZip(final int pageNum, final int pageSize, final IOrmHttpCallback call, final String... ss){
        // Expects ss in the order sortid, fullflag, (third entry), gender, keyword, and needs at
        // least five entries; a shorter array throws ArrayIndexOutOfBoundsException, which the
        // JSONException handler does not catch, so no callback is made.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Empty or partial on failure, like the other fetch methods.
                final List list = new ArrayList();
                try{
                    JSONObject recObj = new JSONObject();
                    // Empty or null filters are left out of the request instead of being sent as
                    // blank values.
                    if(!TextUtils.isEmpty(ss[0])){
                        recObj.put("sortid", ss[0]);
                    }
                    // The completion flag is added only when given, so leaving it empty searches
                    // across all states.
                    if(!TextUtils.isEmpty(ss[1])){
                        recObj.put("fullflag", ss[1]);
                    }
                    TextUtils.isEmpty(ss[2]);
                    // Gender and keyword follow the same rule: added only when non-empty.
                    if(!TextUtils.isEmpty(ss[3])){
                        recObj.put("gender", ss[3]);
                    }
                    if(!TextUtils.isEmpty(ss[4])){
                        recObj.put("keyword", ss[4]);
                    }
                    // Paging and package name are always sent, whatever filters are set.
                    recObj.put("pageNum", pageNum);
                    recObj.put("pageSize", pageSize);
                    recObj.put("packagename", CommonData.PACKAGENAME);
                    // Uses the search endpoint through httpGetByte, so the reply is gzip text with
                    // the array inside "message".
                    String str = httpGetByte(SEARCH_NOVELSBYZIP_URL, recObj.toString(), 0);
                    JSONObject jsonObject = new JSONObject(str);
                    // A reply without "message" throws here and the list stays empty.
                    String result = jsonObject.getString("message");
                    // Each element is mapped with the same field set as getNovels, including the
                    // TextFormat and word-count conversions.
                    JSONArray jsonArray = new JSONArray(result);
                    NovelModel novelModel;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        novelModel = new NovelModel();
                        jsonObject= jsonArray.getJSONObject(i);
                        novelModel.articleid=jsonObject.getString("articleid");
                        novelModel.articlename=jsonObject.getString("articlename");
                        novelModel.cover=jsonObject.getString("cover");
                        novelModel.info=jsonObject.getString("info");
                        novelModel.info=TextFormat.formatText(novelModel.info);
                        novelModel.lastupdateChapter=jsonObject.getString("lastupdateChapter");
                        novelModel.author=jsonObject.getString("author");
                        novelModel.wordCount=jsonObject.getInt("wordCount");
                        novelModel.wordCountStr= NumberUtils.numbeiOfWords(novelModel.wordCount+"");
                        novelModel.Sortid=jsonObject.getString("sortid");
                        novelModel.isvip=jsonObject.getString("isvip");
                        novelModel.fullflag=jsonObject.getString("fullflag");
                        novelModel.freeChapterCount=jsonObject.getInt("freeChapterCount");
                        novelModel.retained=jsonObject.getString("retained");
                        novelModel.fullScore=jsonObject.getInt("fullScore");
                        novelModel.scorerCount=jsonObject.getInt("scorerCount");
                        list.add(novelModel);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(call!=null){
                            call.onResponselist(list);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches a novel page through the gzip endpoint and reports to a MyHttpCallback; the overload
     * below does the same for an IOrmHttpCallback.
     */
    public static void getNovelsByZip(final String category, final int pageNum, final int pageSize, final String sortid, final String keyword, final MyHttpCallback call){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final List list = new ArrayList();
                try{
                    JSONObject recObj = new JSONObject();
                    // Every field is put unconditionally; org.json's put with a null value removes
                    // the key, so a null sortid or keyword is left out of the request.
                    recObj.put("category", category);
                    recObj.put("sortid", sortid);
                    recObj.put("keyword", keyword);
                    recObj.put("pageNum", pageNum);
                    recObj.put("pageSize", pageSize);
                    recObj.put("packagename", CommonData.PACKAGENAME);
                    // Same endpoint as getBaner, with the category and filters supplied by the
                    // caller.
                    String str = httpGetByte(NOVELSBYZIP_URL, recObj.toString(), 0);
                    JSONObject jsonObject = new JSONObject(str);
                    String result = jsonObject.getString("message");
                    JSONArray jsonArray = new JSONArray(result);
                    NovelModel novelModel;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        novelModel = new NovelModel();
                        jsonObject= jsonArray.getJSONObject(i);
                        novelModel.articleid=jsonObject.getString("articleid");
                        novelModel.articlename=jsonObject.getString("articlename");
                        novelModel.cover=jsonObject.getString("cover");
                        novelModel.info=jsonObject.getString("info");
                        novelModel.info=TextFormat.formatText(novelModel.info);
                        novelModel.lastupdateChapter=jsonObject.getString("lastupdateChapter");
                        novelModel.author=jsonObject.getString("author");
                        novelModel.wordCount=jsonObject.getInt("wordCount");
                        novelModel.wordCountStr= NumberUtils.numbeiOfWords(novelModel.wordCount+"");
                        novelModel.Sortid=jsonObject.getString("sortid");
                        novelModel.isvip=jsonObject.getString("isvip");
                        novelModel.fullflag=jsonObject.getString("fullflag");
                        novelModel.freeChapterCount=jsonObject.getInt("freeChapterCount");
                        novelModel.retained=jsonObject.getString("retained");
                        novelModel.fullScore=jsonObject.getInt("fullScore");
                        novelModel.scorerCount=jsonObject.getInt("scorerCount");
                        list.add(novelModel);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(call!=null){
                            call.onResponselist(list);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same request and parsing as the MyHttpCallback overload, but a JSONException is swallowed
     * without printing, so a failed parse shows up only as a short or empty list.
     */
    public static void getNovelsByZip(final String category, final int pageNum, final int pageSize, final String sortid, final String keyword, final IOrmHttpCallback call){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final List list = new ArrayList();
                try{
                    JSONObject recObj = new JSONObject();
                    recObj.put("category", category);
                    recObj.put("sortid", sortid);
                    recObj.put("keyword", keyword);
                    recObj.put("pageNum", pageNum);
                    recObj.put("pageSize", pageSize);
                    recObj.put("packagename", CommonData.PACKAGENAME);
                    String str = httpGetByte(NOVELSBYZIP_URL, recObj.toString(), 0);
                    JSONObject jsonObject = new JSONObject(str);
                    String result = jsonObject.getString("message");
                    JSONArray jsonArray = new JSONArray(result);
                    NovelModel novelModel;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        novelModel = new NovelModel();
                        jsonObject= jsonArray.getJSONObject(i);
                        novelModel.articleid=jsonObject.getString("articleid");
                        novelModel.articlename=jsonObject.getString("articlename");
                        novelModel.cover=jsonObject.getString("cover");
                        novelModel.info=jsonObject.getString("info");
                        novelModel.info=TextFormat.formatText(novelModel.info);
                        novelModel.lastupdateChapter=jsonObject.getString("lastupdateChapter");
                        novelModel.author=jsonObject.getString("author");
                        novelModel.wordCount=jsonObject.getInt("wordCount");
                        novelModel.wordCountStr= NumberUtils.numbeiOfWords(novelModel.wordCount+"");
                        novelModel.Sortid=jsonObject.getString("sortid");
                        novelModel.isvip=jsonObject.getString("isvip");
                        novelModel.fullflag=jsonObject.getString("fullflag");
                        novelModel.freeChapterCount=jsonObject.getInt("freeChapterCount");
                        novelModel.retained=jsonObject.getString("retained");
                        novelModel.fullScore=jsonObject.getInt("fullScore");
                        novelModel.scorerCount=jsonObject.getInt("scorerCount");
                        list.add(novelModel);
                    }
                }catch (JSONException e){
                }
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(call!=null){
                            call.onResponselist(list);
                        }
                    }
                });
            }
        });
    }

    /**
     * Variant of the IOrmHttpCallback overload that also sends a "like" value with the request;
     * parsing and error handling are the same, and a JSONException is swallowed silently.
     */
    public static void getNovelsByZip(final String like, final String category, final int pageNum, final int pageSize, final String sortid, final String keyword, final IOrmHttpCallback call){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final List list = new ArrayList();
                try{
                    JSONObject recObj = new JSONObject();
                    recObj.put("category", category);
                    recObj.put("sortid", sortid);
                    recObj.put("keyword", keyword);
                    recObj.put("pageNum", pageNum);
                    recObj.put("pageSize", pageSize);
                    //搜索
                    recObj.put("like", like);
                    // The package name is added last, after "like", but key order does not matter
                    // to the JSON object.
                    recObj.put("packagename", CommonData.PACKAGENAME);
                    String str = httpGetByte(NOVELSBYZIP_URL, recObj.toString(), 0);
                    JSONObject jsonObject = new JSONObject(str);
                    String result = jsonObject.getString("message");
                    JSONArray jsonArray = new JSONArray(result);
                    NovelModel novelModel;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        novelModel = new NovelModel();
                        jsonObject= jsonArray.getJSONObject(i);
                        novelModel.articleid=jsonObject.getString("articleid");
                        novelModel.articlename=jsonObject.getString("articlename");
                        novelModel.cover=jsonObject.getString("cover");
                        novelModel.info=jsonObject.getString("info");
                        novelModel.info=TextFormat.formatText(novelModel.info);
                        novelModel.lastupdateChapter=jsonObject.getString("lastupdateChapter");
                        novelModel.author=jsonObject.getString("author");
                        novelModel.wordCount=jsonObject.getInt("wordCount");
                        novelModel.wordCountStr= NumberUtils.numbeiOfWords(novelModel.wordCount+"");
                        novelModel.Sortid=jsonObject.getString("sortid");
                        novelModel.isvip=jsonObject.getString("isvip");
                        novelModel.fullflag=jsonObject.getString("fullflag");
                        novelModel.freeChapterCount=jsonObject.getInt("freeChapterCount");
                        novelModel.retained=jsonObject.getString("retained");
                        novelModel.fullScore=jsonObject.getInt("fullScore");
                        novelModel.scorerCount=jsonObject.getInt("scorerCount");
                        list.add(novelModel);
                    }
                }catch (JSONException e){
                }
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(call!=null){
                            call.onResponselist(list);
                        }
                    }
                });
            }
        });
    }


    /**
     * Same request shape as getNovelsByZip but sent through gethttp to the novel-list endpoint, so
     * the reply is decrypted rather than unzipped and holds the array directly.
     */
    public static void getSortNovels(final String category, final int pageNum, final int pageSize, final String sortid, final String keyword , final MyHttpCallback call){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final List list = new ArrayList();
                try{
                    JSONObject recObj = new JSONObject();
                    recObj.put("category", category);
                    recObj.put("sortid", sortid);
                    recObj.put("keyword", keyword);
                    recObj.put("pageNum", pageNum);
                    recObj.put("pageSize", pageSize);
                    recObj.put("packagename", CommonData.PACKAGENAME);
                    // "" from a failed request makes the JSONArray constructor throw and the list
                    // is delivered empty.
                    String result = gethttp(NOVELS_URL, recObj.toString(),0);
                    JSONArray jsonArray = new JSONArray(result);
                    NovelModel novelModel = null;
                    JSONObject jsonObject = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        novelModel= new NovelModel();
                        jsonObject= jsonArray.getJSONObject(i);
                        novelModel.articleid=jsonObject.getString("articleid");
                        novelModel.articlename=jsonObject.getString("articlename");
                        novelModel.cover=jsonObject.getString("cover");
                        novelModel.info=jsonObject.getString("info");
                        novelModel.info=TextFormat.formatText(novelModel.info);
                        novelModel.lastupdateChapter=jsonObject.getString("lastupdateChapter");
                        novelModel.author=jsonObject.getString("author");
                        novelModel.wordCount=jsonObject.getInt("wordCount");
                        novelModel.wordCountStr= NumberUtils.numbeiOfWords(novelModel.wordCount+"");
                        novelModel.Sortid=jsonObject.getString("sortid");
                        novelModel.isvip=jsonObject.getString("isvip");
                        novelModel.fullflag=jsonObject.getString("fullflag");
                        novelModel.freeChapterCount=jsonObject.getInt("freeChapterCount");
                        novelModel.retained=jsonObject.getString("retained");
                        novelModel.fullScore=jsonObject.getInt("fullScore");
                        novelModel.scorerCount=jsonObject.getInt("scorerCount");
                        list.add(novelModel);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(call!=null){
                            call.onResponselist(list);
                        }
                    }
                });
            }
        });
    }

    //小说分类
    public static void getSorts(final MyHttpCallback callback){
        // Loads the category list with a plain GET: no token, no timeouts set and no retry, so one
        // failure yields an empty list.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final List sortlist = new ArrayList();
                HttpResponse mHttpResponse = null;
                // The path has no "message=" suffix, so nothing is appended after it.
                String url = "http://api.reader.example/" + SORT_URL;
                String response = "";
                // Created outside the try, so a malformed URL would throw on the pool thread with
                // no callback made.
                HttpGet mHttpPost = new HttpGet(url);
                mHttpPost.setHeader("User-Agent", CommonData.userAgent);
                // No timeout parameters are set, so the client's defaults apply instead of the six
                // seconds used elsewhere.
                DefaultHttpClient httpClient = new DefaultHttpClient();
                try {
                    // A single attempt; any exception, including a decryption error, is only
                    // printed.
                    mHttpResponse = httpClient.execute(mHttpPost);
                    if (mHttpResponse != null
                            && mHttpResponse.getStatusLine().getStatusCode() == 200) {
                        response = EntityUtils.toString(mHttpResponse.getEntity(), HTTP.UTF_8);

                        // Same unwrap steps as gethttp: take "message", URL-decode it, then
                        // decrypt with KEY.
                        JSONObject obj = new JSONObject(response);
                        String data = obj.getString("message");
                        // If decoding or decryption throws, response keeps the raw body, which is
                        // a JSON object rather than an array, so the parse below fails and the
                        // list is empty.
                        data = URLDecoder.decode(data, "utf-8");

                        // On success response is replaced by the decrypted JSON array text.
                        response = KouActionUtils.decrypt(data, KouActionUtils.KEY);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Closed on both paths since the catch above does not return.
                httpClient.getConnectionManager().shutdown();
                try{
                    // Parsed in a second try so a bad or empty response still reaches the
                    // callback, with an empty list.
                    JSONArray jsonArray = new JSONArray(response);
                    SortModel sortModel =null;
                    JSONObject jsonObject = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        sortModel= new SortModel();
                        jsonObject= jsonArray.getJSONObject(i);
                        // The count is kept as a string; each category needs all four keys or
                        // parsing stops at that element.
                        sortModel.sortCount=jsonObject.getString("sortCount");
                        sortModel.sortName=jsonObject.getString("sortName");
                        sortModel.sortId=jsonObject.getString("sortid");
                        sortModel.superSortName=jsonObject.getString("superSortName");
                        sortlist.add(sortModel);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // Delivered on the UI thread, even when empty.
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            callback.onResponselist(sortlist);
                        }
                    }
                });
            }
        });
    }

    //小说章节
    public static void getChapter(final String articleid, final int chapterNum, final int pageSize, final MyHttpCallback callback){
        // Fetches a page of chapter records for one novel starting at chapterNum through the
        // encrypted endpoint.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final List chaplist = new ArrayList();
                try{
                    JSONObject recObj = new JSONObject();
                    recObj.put("articleId", articleid);
                    recObj.put("chapterNum", chapterNum);
                    recObj.put("pageSize", pageSize);
                    // The request carries no package name, unlike the novel-list calls.
                    String result = gethttp(CHAPS_URL, recObj.toString(),0);
                    JSONArray jsonArray = new JSONArray(result);
                    ChapterModel chapterModel = null;
                    JSONObject jsonObject = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        chapterModel= new ChapterModel();
                        jsonObject= jsonArray.getJSONObject(i);
                        // The novel id is taken from the argument because the reply items are not
                        // read for one.
                        chapterModel.articleid=articleid;
                        chapterModel.chapterNum=jsonObject.getInt("chapterNum");
                        // Order and number come from the same "chapterNum" field, so the two
                        // always match here.
                        chapterModel.chapterorder=jsonObject.getInt("chapterNum");
                        chapterModel.chapterId=jsonObject.getString("chapterId");
                        chapterModel.chapterName=jsonObject.getString("chapterName");
                        chapterModel.saleprice=jsonObject.getString("saleprice");
                        chapterModel.words=jsonObject.getString("words");
                        chapterModel.contentUrl=jsonObject.getString("contentUrl");
                        chaplist.add(chapterModel);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            callback.onResponselist(chaplist);
                        }
                    }
                });
            }
        });
    }

    //更新小说最新的章节
    public static void getNewChapterArray(final List<NovLibModel> articleidlists, final MyHttpCallback callback){
        // Asks the server for the latest chapter of each novel in the given list and delivers
        // NovelModel entries that have only articleid and lastupdateChapter set.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final List list = new ArrayList();
                try{
                    JSONArray array = new JSONArray();
                    // One request object per input entry, in the same order as the list.
                    for(int i=0;i<articleidlists.size();i++) {
                        JSONObject recObj = new JSONObject();
                        // An entry with an empty id still adds an empty object, so the request
                        // array always has as many elements as the input list.
                        if (!TextUtils.isEmpty(articleidlists.get(i).articleId)) {
                            recObj.put("articleid", articleidlists.get(i).articleId);
                        }
                        // Appends to the request array; for ids X and "" the array is
                        // [{"articleid":"X"},{}].
                        array.put(recObj);
                    }
                    // The whole array is serialised and passed to the token builder as one request
                    // string.
                    String result = gethttp(NEWCHAPS_URL,array.toString(),0);
                    // "" from a failed request throws here and nothing is delivered but an empty
                    // list.
                    JSONArray jsonArray = new JSONArray(result);
                    NovelModel novelModel = null;
                    JSONObject jsonObject = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        novelModel = new NovelModel();
                        jsonObject = jsonArray.getJSONObject(i);
                        // The other NovelModel fields stay at their defaults, so callers can only
                        // rely on these two.
                        novelModel.articleid=jsonObject.getString("articleid");
                        novelModel.lastupdateChapter = jsonObject.getString("lastupdateChapter");
                        list.add(novelModel);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            callback.onResponselist(list);
                        }
                    }
                });
            }
        });
    }

    //获取小说全部章节
    public static void getAllChapters(final String articleid, final int chapterNum, final int pageSize, final IOrmHttpCallback callback){
        // Fetches the full chapter list of one novel through the gzip endpoint and builds each
        // chapter's download URL from a shared prefix in the reply.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final List chaplist = new ArrayList();
                try{
                    JSONObject recObj = new JSONObject();
                    recObj.put("articleId", articleid);
                    recObj.put("chapterNum", chapterNum);
                    recObj.put("pageSize", pageSize);
                    // Parsed as gzip text: an outer object whose "message" is a JSON object
                    // string, not an array.
                    String str = httpGetByte(ALLCHAPS_URL, recObj.toString(),0);
                    JSONObject jsonObject1 = new JSONObject(str);
                    // Missing "message", or "" from a failed request, throws and leaves the list
                    // empty.
                    String result = jsonObject1.getString("message");
                    // The inner object must carry "publicurl", "articleid" and "chapters"; a
                    // missing key stops parsing before any chapter is added.
                    JSONObject jsonObject2 = new JSONObject(result);
                    String publicURL = jsonObject2.getString("publicurl");
                    // This local shadows the articleid parameter, so chapters get the id the
                    // server returned, not the one requested.
                    String articleid = jsonObject2.getString("articleid");
                    // "chapters" is read as a string and parsed again, so it arrives as array text
                    // inside the inner object.
                    JSONArray jsonArray = new JSONArray(jsonObject2.getString("chapters"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ChapterModel chapterModel = new ChapterModel();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        chapterModel.articleid = articleid;
                        chapterModel.chapterId = jsonObject.getString("cId");
                        chapterModel.chapterName = jsonObject.getString("cName");
                        chapterModel.chapterNum = jsonObject.getInt("cNum");
                        chapterModel.chapterorder = jsonObject.getInt("cNum");
                        chapterModel.saleprice = jsonObject.getString("sprice");
                        chapterModel.contentUrl = publicURL + jsonObject.getString("file");//TXT下载路径
                        chaplist.add(chapterModel);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                YueMinAppSDK.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            callback.onResponselist(chaplist);
                        }
                    }
                });
            }
        });
    }

    /**
     * Blocking GET that returns the gzip-decompressed body as text, or "" on failure; callers
     * parse its "message" field themselves. An IOException is only logged and returns "" with no
     * retry, while other exceptions are retried until three attempts are made.
     */
    private static String httpGetByte(String url, String requestString,int s) {
        String result = "";
        // Same URL scheme as the other signed helpers: base host, path, then the token for the
        // request.
        final String httpurl = "http://api.reader.example/" + url + TokenServer.getInstance().buildToken(requestString);
        try {
            HttpGet httpRequest = new HttpGet(httpurl);
            httpRequest.setHeader("User-Agent", CommonData.userAgent);
            // 取得HttpClient 对象
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpParams httpparams = httpclient.getParams();
            int timeout=6000;
            httpparams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
            httpparams.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
            httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
                    0, false));
            // 请求HttpClient，取得HttpResponse
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // 请求成功
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // 返回内容为gzip压缩数据，解压后转为字符串
                byte[] decbuf = null;
                // The whole body is read into memory before decompressing, so a large chapter list
                // is held twice in memory for a moment.
                decbuf = GZipUtils.uncompress(EntityUtils.toByteArray(httpResponse.getEntity()));
                // Decoded with the platform default charset rather than an explicit UTF-8.
                result = new String(decbuf);
            }
            // 关闭连接
            httpclient.getConnectionManager().shutdown();
        } catch(IOException e){
            // Network errors, including read timeouts since SocketTimeoutException is an
            // IOException, end here and return "" without retrying, and the client is not shut
            // down on this path.
            e.printStackTrace();
            Log.e("AllchapterIOException", "/");
        } catch (Exception e) {
            // Non-IO failures, for example an error raised while decompressing, go through the
            // counter instead.
            e.printStackTrace();
            // s=0 retries with 1, s=1 retries with 2, and at 2 the increment reaches 3 and "" is
            // returned.
            s++;
            if (s == 3) {
                return "";
            } else {
                return httpGetByte(url, requestString, s);
            }
        }
        // A non-200 status also returns "", since result is only set after a successful
        // decompression.
        return result;
    }
}
