/*
 * Fetches novel catalogue data (chapter pages, banner entries, novel pages, latest-chapter ids and
 * sort categories) from a remote HTTP API and delivers parsed model objects to a callback. Each
 * public fetch method runs on ThreadPool, builds a JSON request, passes it to gethttp or
 * httpGetByte, parses the reply into ChapterModel, NovelModel, BannerModel or SortModel objects,
 * and posts the list to the UI thread through BaseApplication.runOnUiThread. gethttp and getSorts
 * replies carry a URL-encoded, Base64, DES-encrypted "message" that decrypt turns back into JSON
 * text. httpGetByte replies are gzip bodies whose "message" is parsed as it arrives. The GET
 * helpers retry by calling themselves with an incremented counter and return "" once it reaches 3.
 */
package com.book.novel.utils;

import android.text.TextUtils;
import android.util.Log;

import com.book.novel.model.BannerModel;
import com.book.novel.model.ChapterModel;
import com.book.novel.model.NovLibModel;
import com.book.novel.model.NovelModel;
import com.book.novel.model.SortModel;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.pay.sign.Base64;
import com.quavatra.base.pay.sign.Desold;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.HttpClientHelper;
import com.quavatra.base.util.ThreadPool;
import com.quavatra.base.util.sensitive.TextFormat;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share the key, the DES helpers and the host names below.
 */
public class KouActionUtils
{
	/**
	 * getDesUtils builds DesUtils from this key, and gethttp and getSorts pass it to decrypt.
	 * Because the field is public and not final, reassigning it changes every later decryption.
	 */
	public static String	KEY			= "DES_KEY_PLACEHOLDER";
	/**
	 * The action paths ending in "?message=" get the token built from the request JSON appended
	 * directly as the query value. SORT_URL is requested by getSorts with no token at all.
	 */
	private static String	CHAPS_URL	= "getChapters.action?message=";
	private static String	ALLCHAPS_URL	= "getAllChapters.action?message=";
	private static String	NEWCHAPS_URL	= "getNovelsById.action?message=";
	private static String	NOVELS_URL	= "getNovels.action?message=";
	private static String	NOVELSBYZIP_URL	= "getNovelsByZip.action?message=";
	private static String	SORT_URL		= "getSortList.action";
	/**
	 * Replaced by getDesUtils on every decrypt call and used only for messages of 1024 characters
	 * or more. If construction fails, the previous instance stays, which is null until the first
	 * success.
	 */
	private static DesUtils	desutil		= null;
	/**
	 * A single Desold instance that handles every short message, whichever ThreadPool thread calls
	 * decrypt.
	 */
	private static Desold	des			= new Desold();

	/**
	 * 解密
	 * 
	 * @param message
	 * @param key
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public static String decrypt(String message, String key)
			throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException
	{
		// Runs on every call, even when the message will take the short Desold path, so a fresh
		// DesUtils is built each time.
		desutil = getDesUtils();
		// Stays "" when either argument is null, and that "" is what callers then try to parse.
		String data = "";
		if (key != null && message != null)
		{
			// short messages use the old DES routine, longer ones go through DesUtils
			if (message.length() < 1024)
			{
				// The key's UTF-8 bytes and the Base64-decoded ciphertext go to Desold with a
				// third argument of 0, and the resulting bytes are read as UTF-8. For example, a
				// 600-character message takes this branch.
				data = new String(des.DesEncrypt(key.getBytes("UTF-8"), Base64.decode(message), 0), "UTF-8");
			}
			else
			{
				// This branch ignores the key parameter; the cipher was built from KEY in
				// getDesUtils. A 2000-character message therefore decrypts with KEY whatever key
				// the caller passed.
				data = new String(desutil.decrypt(Base64.decode(message)), "UTF-8");
			}
		}
		return data;
	}

	/**
	 * Loads a page of chapters through the gzip endpoint. The reply's "message" is itself a JSON
	 * object holding publicurl, articleid and a "chapters" value that is read as a string and
	 * parsed again as an array. Any Exception is caught, so the callback still receives whatever
	 * was parsed before the failure.
	 */
	public static void getAllChapters(final String articleId, final int chapterNum, final int pageSize, final IOrmHttpCallback callback)
	{
		// The work runs on the pool, so the method returns at once and the result only arrives
		// through the callback.
		ThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// Final so the UI-thread runnable can capture it; it is filled only on the worker
				// thread, before that runnable is posted.
				final List<Object> list = new ArrayList<Object>();
				try
				{
					JSONObject obj = new JSONObject();
					obj.put("articleId", articleId);
					obj.put("chapterNum", chapterNum);
					obj.put("pageSize", pageSize);
					// A counter of 0 gives httpGetByte its full three attempts.
					String result = httpGetByte(ALLCHAPS_URL, obj.toString(), 0);
					JSONObject json = new JSONObject(result);
					String message = json.getString("message");

					JSONObject allChapter = new JSONObject(message);
					String publicurl = allChapter.getString("publicurl");
					String id = allChapter.getString("articleid");
					JSONArray arry2 = new JSONArray(allChapter.getString("chapters"));
					for (int i = 0; i < arry2.length(); i++)
					{
						ChapterModel chapterModel = new ChapterModel();
						JSONObject jsonobject = arry2.getJSONObject(i);
						chapterModel.articleid = id;
						chapterModel.chapterId = jsonobject.getString("cId");
						chapterModel.chapterName = jsonobject.getString("cName");
						// chapterNum and chapterorder both take cNum, so they are equal for every
						// chapter parsed here.
						chapterModel.chapterNum = jsonobject.getInt("cNum");
						chapterModel.chapterorder = jsonobject.getInt("cNum");
						chapterModel.saleprice = jsonobject.getString("sprice");
						// The file name is appended to publicurl with no separator, so publicurl
						// must already end in whatever divider the file value needs.
						chapterModel.contentUrl = publicurl + jsonobject.getString("file");
						list.add(chapterModel);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Posted on success and on failure alike, so the callback receives an empty or
				// partial list rather than an error. A null callback is skipped.
				BaseApplication.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (callback != null)
							callback.onResponselist(list);
					}
				});
			}
		});
	}

	/**
	 * Requests up to five "topline" novels (page 1, size 5) through the gzip endpoint and converts
	 * each into a BannerModel. Only JSONException is caught, and an empty array yields an empty
	 * list.
	 */
	public static void getBaner(final MyHttpCallback callback)
	{
		ThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final List<Object> list = new ArrayList<Object>();
				try
				{
					JSONObject obj = new JSONObject();
					obj.put("category", "topline");
					obj.put("pageNum", 1);
					obj.put("pageSize", 5);
					obj.put("packagename", CommonData.PACKAGENAME);
					String result = httpGetByte(NOVELSBYZIP_URL, obj.toString(), 0);
					JSONObject json = new JSONObject(result);
					String message = json.getString("message");

					BannerModel model = new BannerModel();
					// The "message" string is parsed straight into an array, with no decryption,
					// because httpGetByte replies are only gzip-compressed.
					JSONArray arry2 = new JSONArray(message);
					if (arry2.length() > 0)
					{
						// list is wrapped as [last, all items..., first] for a looping banner
						JSONObject jsonobject = arry2.getJSONObject(arry2.length() - 1);
						model.novelId = jsonobject.getString("articleid");
						model.imgUrl = jsonobject.getString("cover");
						model.desc = jsonobject.getString("info");
						list.add(model);

						// Example: with items A, B and C, the list becomes C, A, B, C, A, so five
						// entries for three items.
						for (int i = 0; i < arry2.length(); i++)
						{
							BannerModel bannerModel = new BannerModel();
							JSONObject jsonobject1 = arry2.getJSONObject(i);
							bannerModel.novelId = jsonobject1.getString("articleid");
							bannerModel.imgUrl = jsonobject1.getString("cover");
							bannerModel.desc = jsonobject1.getString("info");
							list.add(bannerModel);
						}
						JSONObject jsonobject2 = arry2.getJSONObject(0);
						// A new instance keeps the trailing entry distinct from the leading one
						// that was already added.
						model = new BannerModel();
						model.novelId = jsonobject2.getString("articleid");
						model.imgUrl = jsonobject2.getString("cover");
						model.desc = jsonobject2.getString("info");
						list.add(model);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				BaseApplication.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (callback != null)
							callback.onResponselist(list);
					}
				});
			}
		});
	}

	/**
	 * Loads a page of chapters through the encrypted gethttp path, whose decrypted text is the
	 * chapter array itself. Unlike getAllChapters, contentUrl is used as sent and the words field
	 * is filled.
	 */
	public static void getChapter(final String articleId, final int chapterNum, final int pageSize, final MyHttpCallback callback)
	{
		ThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final List<Object> list = new ArrayList<Object>();
				try
				{
					JSONObject obj = new JSONObject();
					obj.put("articleId", articleId);
					obj.put("chapterNum", chapterNum);
					obj.put("pageSize", pageSize);
					// After three failed attempts gethttp returns "". Parsing that throws
					// JSONException, so the callback gets an empty list.
					String result = gethttp(CHAPS_URL, obj.toString(), 0);
					JSONArray arry2 = new JSONArray(result);
					for (int i = 0; i < arry2.length(); i++)
					{
						ChapterModel chapterModel = new ChapterModel();
						JSONObject jsonobject = arry2.getJSONObject(i);
						// articleid comes from the argument, not the reply, so every chapter is
						// tagged with the requested article.
						chapterModel.articleid = articleId;
						chapterModel.chapterNum = jsonobject.getInt("chapterNum");
						chapterModel.chapterorder = jsonobject.getInt("chapterNum");
						chapterModel.chapterId = jsonobject.getString("chapterId");
						chapterModel.chapterName = jsonobject.getString("chapterName");
						chapterModel.saleprice = jsonobject.getString("saleprice");
						chapterModel.words = jsonobject.getString("words");
						chapterModel.contentUrl = jsonobject.getString("contentUrl");
						list.add(chapterModel);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				BaseApplication.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (callback != null)
							callback.onResponselist(list);
					}
				});
			}
		});
	}

	/**
	 * Synchronized so only one thread at a time builds and stores the shared instance. It converts
	 * KEY to UTF-8 bytes for each new DesUtils.
	 */
	private static synchronized DesUtils getDesUtils()
	{
		try
		{
			desutil = new DesUtils(KEY.getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			// A failure here returns whatever desutil already held, so decrypt's long-message path
			// can then hit a null or older instance.
			e.printStackTrace();
		}
		return desutil;
	}

	/**
	 * 通过文章ID集合获取小说最新更新章节
	 * 
	 * @param models
	 * @param callback
	 */
	public static void getNewChapterArray(final List<NovLibModel> models, final MyHttpCallback callback)
	{
		// Sends the article ids as a JSON array and maps each reply entry to a NovelModel carrying
		// only articleid and lastupdateChapter. Other fields keep their defaults.
		ThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final List<Object> list = new ArrayList<Object>();
				try
				{

					JSONArray obj = new JSONArray();
					// models must not be null. A NullPointerException here is outside the
					// JSONException catch, so it ends the task before the callback is posted.
					for (int i = 0; i < models.size(); i++)
					{
						// Only the first 15 models are sent. For example, with 20 models, indexes
						// 0 to 14 go into the request and 15 to 19 are skipped.
						if (i < 15)
						{
							JSONObject jsonobject = new JSONObject();
							jsonobject.put("articleid", models.get(i).articleId);
							obj.put(jsonobject);
						}
					}

					String result = gethttp(NEWCHAPS_URL, obj.toString(), 0);
					JSONArray arry2 = new JSONArray(result);
					for (int i = 0; i < arry2.length(); i++)
					{
						NovelModel model = new NovelModel();
						JSONObject jsonobject = arry2.getJSONObject(i);
						model.articleid = jsonobject.getString("articleid");
						model.lastupdateChapter = jsonobject.getString("lastupdateChapter");
						list.add(model);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				BaseApplication.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (callback != null)
							callback.onResponselist(list);
					}
				});
			}
		});
	}

	/**
	 * Loads one page of novels in a category through gethttp, with the app's package name in the
	 * request. A missing or mistyped field throws JSONException and ends the loop, leaving the
	 * models parsed before it in the list.
	 */
	public static void getNovels(final String category, final int pageNum, final int pageSize, final MyHttpCallback callback)
	{
		ThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final List<Object> list = new ArrayList<Object>();
				try
				{
					JSONObject obj = new JSONObject();
					obj.put("category", category);
					obj.put("pageNum", pageNum);
					obj.put("pageSize", pageSize);
					obj.put("packagename", CommonData.PACKAGENAME);
					String result = gethttp(NOVELS_URL, obj.toString(), 0);
					JSONArray arry2 = new JSONArray(result);
					for (int i = 0; i < arry2.length(); i++)
					{
						NovelModel model = new NovelModel();
						JSONObject jsonobject = arry2.getJSONObject(i);
						model.articleid = jsonobject.getString("articleid");
						model.articlename = jsonobject.getString("articlename");
						model.cover = jsonobject.getString("cover");
						model.info = jsonobject.getString("info");
						// The raw info is replaced by TextFormat's formatted version, so the
						// unformatted text is not kept on the model.
						model.info = TextFormat.formatText(model.info);
						model.lastupdateChapter = jsonobject.getString("lastupdateChapter");
						model.author = jsonobject.getString("author");
						model.wordCount = jsonobject.getInt("wordCount");
						// The int is turned into its decimal text first, for example 12345 becomes
						// "12345", before NumberUtils builds the display string.
						model.wordCountStr = NumberUtils.numbeiOfWords(model.wordCount + "");
						// The reply key is "sortid", but it is stored in the capitalised Sortid
						// field.
						model.Sortid = jsonobject.getString("sortid");
						model.isvip = jsonobject.getString("isvip");
						model.fullflag = jsonobject.getString("fullflag");
						model.freeChapterCount = jsonobject.getInt("freeChapterCount");
						model.retained = jsonobject.getString("retained");
						model.fullScore = jsonobject.getInt("fullScore");
						model.scorerCount = jsonobject.getInt("scorerCount");
						list.add(model);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				BaseApplication.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (callback != null)
							callback.onResponselist(list);
					}
				});
			}
		});
	}

	/***
	 * 获取资源分包接口
	 * 
	 * @param category
	 * @param pageNum
	 * @param pageSize
	 * @param sortid
	 * @param keyword
	 * @param callback
	 */

	public static void getNovelsByZip(final String category, final int pageNum, final int pageSize, final String sortid, final String keyword,
										final IOrmHttpCallback callback)
	{
		// This overload differs from the one taking MyHttpCallback only in the callback type.
		// Request fields and parsing are the same.
		ThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final List<Object> list = new ArrayList<Object>();
				try
				{
					JSONObject obj = new JSONObject();
					obj.put("category", category);
					obj.put("sortid", sortid);
					obj.put("keyword", keyword);
					obj.put("pageNum", pageNum);
					obj.put("pageSize", pageSize);
					obj.put("packagename", CommonData.PACKAGENAME);

					// The gzip endpoint returns plain JSON, so "message" is parsed directly with
					// no decrypt step.
					String result = httpGetByte(NOVELSBYZIP_URL, obj.toString(), 0);
					JSONObject json = new JSONObject(result);
					String message = json.getString("message");
					JSONArray arry2 = new JSONArray(message);
					for (int i = 0; i < arry2.length(); i++)
					{
						NovelModel model = new NovelModel();
						JSONObject jsonobject = arry2.getJSONObject(i);
						model.articleid = jsonobject.getString("articleid");
						model.articlename = jsonobject.getString("articlename");
						model.cover = jsonobject.getString("cover");
						model.info = jsonobject.getString("info");
						model.info = TextFormat.formatText(model.info);
						model.lastupdateChapter = jsonobject.getString("lastupdateChapter");
						model.author = jsonobject.getString("author");
						model.wordCount = jsonobject.getInt("wordCount");
						model.wordCountStr = NumberUtils.numbeiOfWords(model.wordCount + "");
						model.Sortid = jsonobject.getString("sortid");
						model.isvip = jsonobject.getString("isvip");
						model.fullflag = jsonobject.getString("fullflag");
						model.freeChapterCount = jsonobject.getInt("freeChapterCount");
						model.retained = jsonobject.getString("retained");
						model.fullScore = jsonobject.getInt("fullScore");
						model.scorerCount = jsonobject.getInt("scorerCount");
						list.add(model);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				BaseApplication.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (callback != null)
							callback.onResponselist(list);
					}
				});
			}
		});
	}

	/**
	 * Same request and parsing as the IOrmHttpCallback overload, for callers that hold a
	 * MyHttpCallback.
	 */
	public static void getNovelsByZip(final String category, final int pageNum, final int pageSize, final String sortid, final String keyword,
										final MyHttpCallback callback)
	{
		ThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final List<Object> list = new ArrayList<Object>();
				try
				{
					JSONObject obj = new JSONObject();
					obj.put("category", category);
					obj.put("sortid", sortid);
					obj.put("keyword", keyword);
					obj.put("pageNum", pageNum);
					obj.put("pageSize", pageSize);
					obj.put("packagename", CommonData.PACKAGENAME);

					String result = httpGetByte(NOVELSBYZIP_URL, obj.toString(), 0);
					JSONObject json = new JSONObject(result);
					String message = json.getString("message");
					JSONArray arry2 = new JSONArray(message);
					for (int i = 0; i < arry2.length(); i++)
					{
						NovelModel model = new NovelModel();
						JSONObject jsonobject = arry2.getJSONObject(i);
						model.articleid = jsonobject.getString("articleid");
						model.articlename = jsonobject.getString("articlename");
						model.cover = jsonobject.getString("cover");
						model.info = jsonobject.getString("info");
						model.info = TextFormat.formatText(model.info);
						model.lastupdateChapter = jsonobject.getString("lastupdateChapter");
						model.author = jsonobject.getString("author");
						model.wordCount = jsonobject.getInt("wordCount");
						model.wordCountStr = NumberUtils.numbeiOfWords(model.wordCount + "");
						model.Sortid = jsonobject.getString("sortid");
						model.isvip = jsonobject.getString("isvip");
						model.fullflag = jsonobject.getString("fullflag");
						model.freeChapterCount = jsonobject.getInt("freeChapterCount");
						model.retained = jsonobject.getString("retained");
						model.fullScore = jsonobject.getInt("fullScore");
						model.scorerCount = jsonobject.getInt("scorerCount");
						list.add(model);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				BaseApplication.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (callback != null)
							callback.onResponselist(list);
					}
				});
			}
		});
	}

	/**
	 * Takes the same arguments as getNovelsByZip, but sends them to NOVELS_URL through gethttp, so
	 * the reply is decrypted before it is parsed as an array.
	 */
	public static void getSortNovels(final String category, final int pageNum, final int pageSize, final String sortid, final String keyword,
										final MyHttpCallback callback)
	{
		ThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final List<Object> list = new ArrayList<Object>();
				try
				{
					JSONObject obj = new JSONObject();
					obj.put("category", category);
					obj.put("sortid", sortid);
					obj.put("keyword", keyword);
					obj.put("pageNum", pageNum);
					obj.put("pageSize", pageSize);
					obj.put("packagename", CommonData.PACKAGENAME);
					String result = gethttp(NOVELS_URL, obj.toString(), 0);
					JSONArray arry2 = new JSONArray(result);
					for (int i = 0; i < arry2.length(); i++)
					{
						NovelModel model = new NovelModel();
						JSONObject jsonobject = arry2.getJSONObject(i);
						model.articleid = jsonobject.getString("articleid");
						model.articlename = jsonobject.getString("articlename");
						model.cover = jsonobject.getString("cover");
						model.info = jsonobject.getString("info");
						model.info = TextFormat.formatText(model.info);
						model.lastupdateChapter = jsonobject.getString("lastupdateChapter");
						model.author = jsonobject.getString("author");
						model.wordCount = jsonobject.getInt("wordCount");
						model.wordCountStr = NumberUtils.numbeiOfWords(model.wordCount + "");
						model.Sortid = jsonobject.getString("sortid");
						model.isvip = jsonobject.getString("isvip");
						model.fullflag = jsonobject.getString("fullflag");
						model.freeChapterCount = jsonobject.getInt("freeChapterCount");
						model.retained = jsonobject.getString("retained");
						model.fullScore = jsonobject.getInt("fullScore");
						model.scorerCount = jsonobject.getInt("scorerCount");
						list.add(model);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				BaseApplication.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (callback != null)
							callback.onResponselist(list);
					}
				});
			}
		});
	}

	/**
	 * Fetches the category list in a single request with no token, no timeouts and no retry. On a
	 * non-200 status or any failure, result stays "", and the later parse fails into an empty
	 * list.
	 */
	public static void getSorts(final MyHttpCallback callback)
	{
		ThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final List<Object> list = new ArrayList<Object>();
				String result = "";
				String url = "http://novel-api.example/" + SORT_URL;
				HttpGet request = null;
				DefaultHttpClient client = null;
				HttpResponse response = null;
				request = new HttpGet(url);
				request.setHeader("User-Agent", CommonData.userAgent);
				// Created before the try, so the shutdown after it always has a client to close.
				client = new DefaultHttpClient();
				try
				{

					response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						result = EntityUtils.toString(response.getEntity(), "utf-8");
						JSONObject json = new JSONObject(result);
						// The "message" is URL-decoded before decrypt, because its Base64 text
						// arrives URL-encoded.
						String message = URLDecoder.decode(json.getString("message"), "utf-8");
						result = KouActionUtils.decrypt(message, KEY);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Reached after success or a caught failure, so the connection manager is shut
				// down in both cases.
				client.getConnectionManager().shutdown();
				try
				{
					// Parsing happens outside the network try, so a JSONException here is reported
					// separately, and the list keeps the categories parsed before it.
					JSONArray arry2 = new JSONArray(result);
					for (int i = 0; i < arry2.length(); i++)
					{
						SortModel sortModel = new SortModel();
						JSONObject jsonobject = arry2.getJSONObject(i);
						sortModel.sortCount = jsonobject.getString("sortCount");
						sortModel.sortName = jsonobject.getString("sortName");
						sortModel.sortId = jsonobject.getString("sortid");
						sortModel.superSortName = jsonobject.getString("superSortName");
						list.add(sortModel);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				BaseApplication.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (callback != null)
							callback.onResponselist(list);
					}
				});
			}
		});
	}

	// retries on empty bodies and errors, giving up with "" on the third attempt
	public static String gethttp(String action, String data, int num)
	{
		String result = "";
		// The token is built from the request JSON and appended after the action's "?message=".
		String url = "http://novel-api.example/" + action + TokenServer.getInstance().buildToken(data);

		int count = num;
		DefaultHttpClient client = null;

		try
		{
			HttpGet request = new HttpGet(url);
			request.setHeader("User-Agent", CommonData.userAgent);

			client = new DefaultHttpClient();

			// Both the connect and read timeouts are 6000 ms, so one attempt can wait about 6 s to
			// connect and 6 s between data packets.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);

			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 6000);

			// The handler is set to zero built-in retries, so the only retries are the recursive
			// calls below.
			client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));

			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				result = EntityUtils.toString(response.getEntity(), "utf-8");
				// An empty 200 body counts as a failed attempt. Example: starting at 0, empty
				// bodies raise the count to 1 and 2 with a new call each time, and the third empty
				// body reaches 3 and returns "".
				if (TextUtils.isEmpty(result))
				{
					count++;
					if (count == 3)
						return "";

					return gethttp(action, data, count);
				}
				// Decryption errors such as BadPaddingException fall into the general catch and
				// use up an attempt like a network error.
				JSONObject json = new JSONObject(result);
				String message = URLDecoder.decode(json.getString("message"), "utf-8");
				result = KouActionUtils.decrypt(message, KEY);
			}

			// The finally block shuts the client down again. When a catch recurses, that finally
			// runs only after the nested call returns.
			client.getConnectionManager().shutdown();
			HttpClientHelper.release();
		}
		catch (NoHttpResponseException e)
		{
			e.printStackTrace();
			count++;
			if (count == 3)
				return "";
			return gethttp(action, data, count);
		}
		catch (SocketTimeoutException e)
		{
			e.printStackTrace();
			count++;
			if (count == 3)
				return "";
			return gethttp(action, data, count);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			count++;
			if (count == 3)
				return "";
			return gethttp(action, data, count);
		}
		finally
		{
			if (client != null)
			{
				client.getConnectionManager().shutdown();
				HttpClientHelper.release();
			}
		}
		// A non-200 status returns "" at once without another attempt.
		return result;
	}

	/**
	 * Downloads a gzip body, decompresses it with GZipUtils and decodes the bytes with the
	 * platform default charset. An IOException, including a timeout or a missing response, is
	 * logged and returns the current result without another attempt. Only other exceptions lead to
	 * a retry, up to three attempts.
	 */
	private static String httpGetByte(String action, String data, int num)
	{
		String result = "";
		String url = "http://novel-api.example/" + action + TokenServer.getInstance().buildToken(data);
		int count = num;
		try
		{
			HttpGet request = new HttpGet(url);
			request.setHeader("User-Agent", CommonData.userAgent);

			DefaultHttpClient client = new DefaultHttpClient();

			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);

			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 6000);

			client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				byte[] bytes = EntityUtils.toByteArray(response.getEntity());
				// The whole body is read into memory before it is decompressed.
				byte[] recvData = GZipUtils.uncompress(bytes);

				result = new String(recvData);
			}
			client.getConnectionManager().shutdown();

		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.e("AllchapterIOException", "/");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			count++;
			if (count == 3)
				return "";
			// The incremented count is passed on, so the third failure, at count 3, returns "".
			return httpGetByte(action, data, count);
		}

		return result;
	}

	/**
	 * Same as httpGetByte, except that it targets the backup host and builds its token with
	 * TokenServer2.
	 */
	private static String httpGetByte2(String action, String data, int num)
	{
		String result = "";
		String url = "http://novel-api-backup.example/" + action + TokenServer2.getInstance().buildToken(data);
		int count = num;
		try
		{
			HttpGet request = new HttpGet(url);
			request.setHeader("User-Agent", CommonData.userAgent);

			DefaultHttpClient client = new DefaultHttpClient();

			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);

			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 6000);

			client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				byte[] bytes = EntityUtils.toByteArray(response.getEntity());
				byte[] recvData = GZipUtils.uncompress(bytes);

				result = new String(recvData);
			}
			client.getConnectionManager().shutdown();

		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.e("AllchapterIOException", "/");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			count++;
			if (count == 3)
				return "";
			return httpGetByte2(action, data, count);
		}

		return result;
	}

	/**
	 * Returns the raw reply body without decrypting it. An exception or a "sign invalid!" body
	 * each uses up one of three attempts, after which "" is returned.
	 */
	public static String httpLogin(String action, String data, int num)
	{
		String result = "";
		String url = "http://novel-api.example/" + action + TokenServer.getInstance().buildToken(data);
		int count = num;
		try
		{
			HttpGet request = new HttpGet(url);
			request.setHeader("User-Agent", CommonData.userAgent);

			DefaultHttpClient client = new DefaultHttpClient();

			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);

			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 6000);

			client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				result = EntityUtils.toString(response.getEntity(), "utf-8");
			}
			client.getConnectionManager().shutdown();
			HttpClientHelper.release();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			count++;
			if (count == 3)
				return "";
			return httpLogin(action, data, count);
		}

		// The exact, case-sensitive body "sign invalid!" triggers another attempt. Example: two
		// such replies then a valid one return the valid body, but a third "sign invalid!" returns
		// "".
		if (result.equals("sign invalid!"))
		{
			count++;
			if (count == 3)
				return "";
			return httpLogin(action, data, count);
		}
		else
		{
			return result;
		}
	}
}
