/*
 * Wraps server endpoints for verification codes, login, sign-in, tasks, ticket and coin balances,
 * purchases, hot search words and reading statistics as static helpers that return at once. Most
 * methods build a small JSONObject payload and run the request on ThreadPool through
 * KouActionUtils (httpLogin, or gethttp for ticket queries). They then post the outcome through
 * YueMinAppSDK.runOnUiThread to an IHttpCallback (single value) or a MyHttpCallback (list). List
 * endpoints share one response shape: a "code" field where "0" means success, and a "message"
 * field holding a JSON array as a string. Across calls, the only shared state is the preference
 * keys "firstlogin" and "hitString".
 */
package com.ixverix.read.utils;

import android.text.TextUtils;
import android.util.Log;

import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.MyHttpCallback;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.ThreadPool;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.welfare.TaskModel;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so it is used without an instance; each request method returns before
 * its network work finishes and reports, if at all, through its callback.
 */
public class MyHuoUrlUtils {
	
	
	/**
	 * Relative endpoint paths; each except getHotWords_url ends in a message= query parameter, and
	 * the JSON payload is handed to KouActionUtils next to the path.
	 */
	private static String VER_URL = "getVerifyCode.action?message=";
	private static String CHEKVER_URL = "checkVerifyCode.action?message=";
	private static String LOGIN_URL = "login.action?message=";
	private static String GETSIGN_URL = "getCurrentSignIn.action?message=";
	private static String SIGN_URL = "userSignIn.action?message=";
	private static String NORMAL_URL = "getNormalTask.action?message=";
	private static String NEWUSER_TASK_URL = "getNewUserTask.action?message=";
	private static String TICK_URL = "getTickets.action?message=";//获得奖励接口
	private static String GETUSERTASK_URL = "getUserTasks.action?message=";
	private static String EDITINFO_URL = "editUserInfo.action?message=";
	private static String USERPHOTO_URL = "editUserPhoto.action?message=";
	private static String READ_TICK_URL = "readingTickets.action?message=";
	private static String SHARE_URL = "normalShare.action?message=";
	private static String BOOKSHELF_URL = "firstBookshelf.action?message=";
	private static String payRecords_url = "payRecords.action?message=";
	private static String queryTickets_url = "queryTickets.action?message=";
	private static String minusTickets_url = "minusTickets.action?message=";
	private static String minusCoins_url = "minusCoins.action?message=";
	private static String checkChapter_url = "checkChapter.action?message=";
	/**
	 * Only path with no query string; getHotWords appends it to a fixed base address and sends a
	 * plain GET instead of going through KouActionUtils.
	 */
	private static String getHotWords_url = "getHotWords.action";
	private static String saveHotWord_url = "saveHotWord.action?message=";
	private static String addHitNum_url = "addHitNum.action?message=";
	private static String readingRecord_url = "readingRecord.action?message=";
	
	
	/**
	 * 获取验证码
	 * @param mobile
	 * @param callback
	 */
	public static void getVerCode(final String mobile, final IHttpCallback callback){
		
		// The request runs on a pool thread; strjson stays "" if building the payload fails, so
		// the callback then receives an empty string rather than nothing.
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				String strjson = "";
				try {
					JSONObject json = new JSONObject();
					json.put("mobile", mobile);
					
					strjson = KouActionUtils.httpLogin(VER_URL, json.toString(), 0);
				
				}catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				// Copied into a final local because the inner Runnable may only capture
				// effectively final variables, and strjson is reassigned above.
				final String str = strjson;
				// The callback is invoked through runOnUiThread and only when non-null, so callers
				// may pass null to fire and forget.
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponse(str);
						}
					}
				});	
				
			}
		});	
		
	}
	/**
	 * 验证验证码接口
	 * @param mobile
	 * @param vcode
	 * @param callback
	 */
	public static void getCheckCode(final String mobile,final String vcode,final String userchannel,final IHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				String strjson = "";
				try {
					JSONObject json = new JSONObject();
					json.put("mobile", mobile);
					json.put("vcode", vcode);
					json.put("userchannel", userchannel);
					
					// Sends mobile, vcode and userchannel together; the raw response string is
					// passed back unparsed, leaving any success check to the caller.
					strjson = KouActionUtils.httpLogin(CHEKVER_URL, json.toString(), 0);
				
				}catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				final String str = strjson;
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponse(str);
						}
					}
				});	
				
			}
		});	
		
	}
	/**获取登录接口
	 * 
	 * @param username
	 * @param userchannel
	 * @param callback
	 */
	public static void getLogin(final String username,final String userchannel,final String logintype,final IHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				// obj ends up as the raw response String, a MissUser or null, so the callback must
				// check the runtime type of what it receives.
				Object obj = null;
				try {
					JSONObject json = new JSONObject();
				    json.put("username", username);
				    json.put("userchannel",userchannel);
				    json.put("logintype",logintype);
					String result = KouActionUtils.httpLogin(LOGIN_URL, json.toString(), 0);
					
					obj = result;
					// A non-empty response containing "success" is handed back as the raw String;
					// any other response, including an empty one, goes to the else branch and is
					// treated as carrying an encrypted user record.
					if (!TextUtils.isEmpty(result) && result.contains("success")) {
						
					}else {
							// The message field is URL-decoded as UTF-8 and then decrypted with
							// KouActionUtils.KEY; a missing field or malformed JSON here throws
							// and the catch below delivers null.
							String message = new JSONObject(result).getString("message");
							String str2 = KouActionUtils.decrypt(URLDecoder.decode(message, "utf-8"), KouActionUtils.KEY);
							Log.e("getLogin--", str2+"//");
							
							JSONObject json2 = new JSONObject(str2);
							
							// Only username is required; every other field is copied only when
							// present, so MissUser keeps its defaults for absent keys.
							MissUser user = new MissUser();
							user.userName= json2.getString("username");
							if (json2.has("nickname")) {
								user.nickName= json2.getString("nickname");
							}
							if (json2.has("forbidden")) {
								user.forbidden= json2.getString("forbidden");
							}
							if (json2.has("like")) {
								user.like= json2.getString("like");
							}
							if (json2.has("phonenumber")) {
								user.phoneNumber= json2.getString("phonenumber");
							}
							if (json2.has("usertype")) {
								user.userType= json2.getString("usertype");
							}
							if (json2.has("coins")) {
								user.coins= json2.getString("coins");
							}
							if (json2.has("isvip")) {
								user.isVip= json2.getString("isvip");
							}
							if (json2.has("expirytime")) {
								// expirytime arrives as a nested object whose "time" member is
								// read as a long, not as a plain value.
								JSONObject time = json2.getJSONObject("expirytime");
								user.expirytime= time.getLong("time");
							}
							// readingtime is parsed to a long only when non-empty; a non-numeric
							// value throws NumberFormatException, which the broad catch turns into
							// a null result.
							if (json2.has("readingtime")&&!TextUtils.isEmpty(json2.getString("readingtime"))) {
								user.readingTime= Long.parseLong(json2.getString("readingtime"));
								
							}
							if (json2.has("experience")) {
								user.experience= json2.getString("experience");
							}
							if (json2.has("channel")) {
								user.channel= json2.getString("channel");
							}
							if (json2.has("photo")) {
								user.photo= json2.getString("photo");//头像
							}
							if (json2.has("tickets")) {
								user.tickets= json2.getString("tickets");
							}
							if (json2.has("city")) {
								user.city= json2.getString("city");
							}
							if (json2.has("sex")) {
								user.sex= json2.getString("sex");
							}
							if (json2.has("birthday")) {
								user.birthday= json2.getString("birthday");
							}
							if (json2.has("paytimes")) {
								user.paytimes= json2.getString("paytimes");
							}
							// Only a true firstlogin is written to preferences; a false value
							// never resets a previously stored true.
							if (json2.has("firstlogin")){
								if (json2.getBoolean("firstlogin")) {
									SharedPreferencesUtil.getInstance().putBoolean("firstlogin", true);
								}
							}
						obj = user;
					}
				}catch (Exception e) {
					e.printStackTrace();
					obj = null;
				}
				final Object objs = obj;
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponse(objs);
						}
					}
				});	
			}
		});	
		
	}
	/**
	 * 执行用户信息编辑接口
	 * @param like
	 * @param callback
	 */
	public static void editUserInfo(final String like,final String username,final String nickname,final int sex,final String birthday,final String city,final IHttpCallback callback){
		
		// sex is put as an int, so it is serialized as a JSON number while the other fields are
		// strings; a null string argument is left out of the payload, since JSONObject.put removes
		// a key whose value is null.
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				String strjson = "";
				try {
					JSONObject json = new JSONObject();
					json.put("username", username);
					json.put("nickname", nickname);
					json.put("sex", sex);
					json.put("birthday", birthday);
					json.put("city", city);
					json.put("like", like);
					
					strjson = KouActionUtils.httpLogin(EDITINFO_URL, json.toString(), 0);
				
				}catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				final String str = strjson;
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponse(str);
						}
					}
				});	
				
			}
		});	
		
	}
	/**
	 * 用户编辑头像接口
	 * @param username
	 * @param photo
	 * @param callback
	 */
	public static void editUserPhoto(final String username,final String photo,final IHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				String strjson = "";
				try {
					JSONObject json = new JSONObject();
					json.put("username", username);
					json.put("photo", photo);
					
					// The photo value is sent as given inside the JSON payload, and the response
					// string comes back unparsed.
					strjson = KouActionUtils.httpLogin(USERPHOTO_URL, json.toString(), 0);
				
				}catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				final String str = strjson;
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponse(str);
						}
					}
				});	
				
			}
		});	
		
	}

	/**
	 * 用户签到
	 * @param username
	 * @param callback
	 */
	public static void userSign(final String username,final IHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				String strjson = "";
				String str2 = "";
				try {
					JSONObject json = new JSONObject();
					json.put("username", username);
					
					// str2 is declared outside the try so the catch block can still reach it.
					str2 = KouActionUtils.httpLogin(SIGN_URL, json.toString(), 0);
					
					JSONObject jsonn = new JSONObject(str2);
					String code = jsonn.getString("code");
					// The message value is read only for its side effect: if the field is missing
					// this throws and control goes to the catch.
					jsonn.getString("message");
					// Code "0" passes "0" itself to the callback, code "1" passes a text saying
					// today's sign-in is already done, and any other code passes a sign-in failure
					// text; for example a response with code "2" yields the failure text.
					if (code.equals("0")) {
					
						strjson = code;
					}else if(code.equals("1")){
						strjson = "今天已签到";
					}else{
						strjson = "签到失败!";
					}
				
				}catch (Exception e1) {
					e1.printStackTrace();
					// on failure the raw response (or "" if the request was never sent) is passed on
					strjson = str2;
				}
				
				final String str = strjson;
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponse(str);
						}
					}
				});	
				
			}
		});	
		
	}

	/**
	 * 获取当前用户签到数据
	 * @param username
	 * @param callback
	 */
	public static void getCurrentSign(final String username,final MyHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				// The list is created before the try, so the callback always gets a list, possibly
				// empty, and never null.
				List<String> list= new ArrayList<String>();
				try {
					JSONObject json = new JSONObject();
					json.put("username", username);
					
					String str2 = KouActionUtils.httpLogin(GETSIGN_URL, json.toString(), 0);
					
					JSONObject jsonn = new JSONObject(str2);
					String code = jsonn.getString("code");
					String message = jsonn.getString("message");
					if (code.equals("0")) {
					
						// message is itself a JSON array encoded as a string, so it is parsed a
						// second time; each element is kept in its string form, so an object
						// element arrives as JSON text.
						JSONArray array = new JSONArray(message);
						for (int i = 0; i < array.length(); i++) {
							String jsonObject = array.getString(i);
							list.add(jsonObject);
						}
					}else{
						// Any code other than "0" delivers an empty list.
						list.clear();
					}
				
				}catch (Exception e1) {
					// An exception partway through the loop still delivers the entries added
					// before it.
					e1.printStackTrace();
				}
				
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							// The raw List cast drops the element type, so the receiver must know
							// this endpoint yields strings.
							callback.onResponselist((List)list);
						}
					}
				});	
				
			}
		});	
		
	}
	/**
	 * 获取新手任务信息
	 * @param username
	 * @param callback
	 */
	public static void getNewUserTask(final String username,final MyHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				List<TaskModel> list= new ArrayList<TaskModel>();
				try {
					JSONObject json = new JSONObject();
					json.put("username", username);
					
					String str2 = KouActionUtils.httpLogin(NEWUSER_TASK_URL, json.toString(), 0);
					
					JSONObject jsonn = new JSONObject(str2);
					String code = jsonn.getString("code");
					String message = jsonn.getString("message");
					if (code.equals("0")) {
					
						// Each array entry must carry all six task fields; a missing one throws
						// JSONException, and the catch below clears the list, so one bad entry
						// empties the whole result.
						JSONArray array = new JSONArray(message);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							TaskModel model = new TaskModel();
							model.taskid  = jsonObject.getString("taskid");
							model.taskdes  = jsonObject.getString("taskdes");
							model.taskname  = jsonObject.getString("taskname");
							model.tickets  = jsonObject.getString("tickets");
							model.isreceived  = jsonObject.getString("isreceived");
							model.usertaskid  = jsonObject.getString("usertaskid");
							list.add(model);
						}
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
					list.clear();
				}
				
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponselist((List)list);
						}
					}
				});	
				
			}
		});	
		
	}
	/**
	 * 日常活跃任务信息
	 * @param username
	 * @param callback
	 */
	public static void getNormalTask(final String username,final MyHttpCallback callback){
		
		// Parses the same task shape as getNewUserTask from a different endpoint, with the same
		// clearing of the list on a parse error.
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				List<TaskModel> list= new ArrayList<TaskModel>();
				try {
					JSONObject json = new JSONObject();
					json.put("username", username);
					
					String str2 = KouActionUtils.httpLogin(NORMAL_URL, json.toString(), 0);
					
					JSONObject jsonn = new JSONObject(str2);
					String code = jsonn.getString("code");
					String message = jsonn.getString("message");
					if (code.equals("0")) {
					
						JSONArray array = new JSONArray(message);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							TaskModel model = new TaskModel();
							model.taskid  = jsonObject.getString("taskid");
							model.taskdes  = jsonObject.getString("taskdes");
							model.taskname  = jsonObject.getString("taskname");
							model.tickets  = jsonObject.getString("tickets");
							model.isreceived  = jsonObject.getString("isreceived");
							model.usertaskid  = jsonObject.getString("usertaskid");
							list.add(model);
						}
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
					list.clear();
				}
				
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponselist((List)list);
						}
					}
				});	
				
			}
		});	
		
	}
	/**
	 * 任务领奖励
	 * @param usertaskid
	 * @param callback
	 */
	public static void getTickets(final String usertaskid,final IHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				String strjson = "";
				try {
					JSONObject json = new JSONObject();
					json.put("usertaskid", usertaskid);
					
					// The reward is claimed by usertaskid, the per-user id that getNewUserTask and
					// getNormalTask fill into TaskModel, not by username.
					strjson = KouActionUtils.httpLogin(TICK_URL, json.toString(), 0);
				
				}catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				final String str = strjson;
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponse(str);
						}
					}
				});	
				
			}
		});	
		
	}
	/**
	 * 阅读石头奖励信息同步
	 * @param username
	 * @param callback
	 */
	public static void readingTickets(final String username,final IHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				String strjson = "";
				try {
					JSONObject json = new JSONObject();
					json.put("username", username);
					
					// Only the username is sent; the response string is passed through unchanged.
					strjson = KouActionUtils.httpLogin(READ_TICK_URL, json.toString(), 0);
				
				}catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				final String str = strjson;
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponse(str);
						}
					}
				});	
				
			}
		});	
		
	}
	/**
	 * 分享奖励任务
	 * @param username
	 * @param callback
	 */
	public static void normalShare(final String username,final IHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				String strjson = "";
				try {
					JSONObject json = new JSONObject();
					json.put("username", username);
					
					// Same username-only payload as readingTickets, sent to the share endpoint;
					// the response is not interpreted here.
					strjson = KouActionUtils.httpLogin(SHARE_URL, json.toString(), 0);
				
				}catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				final String str = strjson;
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponse(str);
						}
					}
				});	
				
			}
		});	
		
	}
	/**
	 * 记录用户收藏小说次数
	 * @param username
	 * @param callback
	 */
	public static void firstBookshelf(final String username,final IHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				String strjson = "";
				try {
					JSONObject json = new JSONObject();
					json.put("username", username);
					
					// Same username-only payload again, sent to the bookshelf endpoint, with the
					// raw response returned.
					strjson = KouActionUtils.httpLogin(BOOKSHELF_URL, json.toString(), 0);
				
				}catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				final String str = strjson;
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponse(str);
						}
					}
				});	
				
			}
		});	
		
	}
	/**
	 * 获得用户的 普通任务（非新手任务） 列表
	 * @param username
	 * @param callback
	 */
	public static void getUserTasks(final String username,final MyHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				List<TaskModel> list= new ArrayList<TaskModel>();
				try {
					JSONObject json = new JSONObject();
					json.put("username", username);
					
					String str2 = KouActionUtils.httpLogin(GETUSERTASK_URL, json.toString(), 0);
					
					JSONObject jsonn = new JSONObject(str2);
					String code = jsonn.getString("code");
					String message = jsonn.getString("message");
					if (code.equals("0")) {
					
						// Only taskdes, taskname and obtaintickets are read, the last stored in
						// tickets, so taskid, isreceived and usertaskid stay unset; unlike the two
						// task lists above, a parse error keeps the entries added before it.
						JSONArray array = new JSONArray(message);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							TaskModel model = new TaskModel();
							
							model.taskdes  = jsonObject.getString("taskdes");
							model.taskname  = jsonObject.getString("taskname");
							model.tickets  = jsonObject.getString("obtaintickets");
							list.add(model);
						}
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponselist((List)list);
						}
					}
				});	
				
			}
		});	
		
	}
	
	/**
	 * 用户消费记录
	 * @param username
	 * @param callback
	 */
	public static void payRecords(final String username,final MyHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				List<TaskModel> list= new ArrayList<TaskModel>();
				try {
					JSONObject json = new JSONObject();
					json.put("username", username);
					
					String str2 = KouActionUtils.httpLogin(payRecords_url, json.toString(), 0);
					
					JSONObject jsonn = new JSONObject(str2);
					String code = jsonn.getString("code");
					String message = jsonn.getString("message");
					if (code.equals("0")) {
					
						JSONArray array = new JSONArray(message);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							TaskModel model = new TaskModel();
	
							// Each record reuses TaskModel: createtime.time is formatted by
							// DateUtils.longToDate into taskdes, des goes into taskname and price
							// into tickets, so consumers must read those fields with these
							// meanings.
							JSONObject time = jsonObject.getJSONObject("createtime");
							
							model.taskdes  = DateUtils.longToDate(time.getLong("time"));
							model.taskname  = jsonObject.getString("des");
							model.tickets  = jsonObject.getString("price");
							list.add(model);
						}
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponselist((List)list);
						}
					}
				});	
				
			}
		});	
		
	}
	/**
	 * 查询用户阅读石头数量
	 * @param username
	 * @param callback
	 */
	public static void queryTickets(final String username,final IHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				String strjson = "";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("username", username);
					
					// Uses KouActionUtils.gethttp instead of httpLogin, the only method here that
					// does; the response is returned as-is.
					strjson = KouActionUtils.gethttp(queryTickets_url, jsonObject.toString(), 0);
				
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
				final String str = strjson;
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponse(str);
						}
					}
				});	
				
			}
		});	
		
	}
	/**减少用户阅读券
	 * 
	 * @param username 操作用户
	 * @param tickets  阅读券数量
	 * @param consumid
	 * @param consumdes
	 * @param callback
	 */
	public static void minusTickets(final String username,final String tickets,final String consumid,final String consumdes,final IHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				String strjson = "";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("username", username);
					jsonObject.put("tickets", tickets);
					jsonObject.put("consumid", consumid);
					jsonObject.put("consumdes", consumdes);
					
					// tickets is sent as a string, not a number, and the response string is
					// returned as the server gives it; no local balance is changed here.
					strjson = KouActionUtils.httpLogin(minusTickets_url, jsonObject.toString(), 0);
				
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
				final String str = strjson;
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponse(str);
						}
					}
				});	
				
			}
		});	
		
	}	
	/**
	 * 减少账户阅豆
	 * @param username 操作用户编号
	 * @param coins 操作的阅豆数量
	 * @param consumid 消费id
	 * @param consumdes 消费描述
	 * @param callback 
	 */
	public static void minusCoins(final String username,final String coins,final String consumid,final String consumdes,final IHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				String strjson = "";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("username", username);
					jsonObject.put("coins", coins);
					jsonObject.put("consumid", consumid);
					jsonObject.put("consumdes", consumdes);
					
					// Same payload shape as minusTickets with coins in place of tickets, sent to
					// its own endpoint.
					strjson = KouActionUtils.httpLogin(minusCoins_url, jsonObject.toString(), 0);
				
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
				final String str = strjson;
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponse(str);
						}
					}
				});	
				
			}
		});	
			
		}
	/**
	 * 查询用户购买章节接口
	 * @param username 操作用户编码
	 * @param chapterid 查询的章节id
	 * @param articleid 所在文章编号
	 * @param callback
	 */
	public static void checkChapter(final String username,final String chapterid,final String articleid,final IHttpCallback callback){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				String strjson = "";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("username", username);
					jsonObject.put("chapterid", chapterid);
					jsonObject.put("articleid", articleid);
					
					// Sends the user with chapterid and articleid; deciding from the response
					// whether the chapter was bought is left to the caller.
					strjson = KouActionUtils.httpLogin(checkChapter_url, jsonObject.toString(), 0);
				
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
				final String str = strjson;
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(callback!=null){
							callback.onResponse(str);
						}
					}
				});	
				
			}
		});	
			
		}
	/**
	 * 获取热门关键字接口
	 * @param call
	 */
	public static void getHotWords(final MyHttpCallback call){
		
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				
				List<String> list = new ArrayList<String>();
				try {
					// Builds the full address directly and sends a GET with no payload through
					// DefaultHttpClient, rather than calling KouActionUtils.
					String url = "http://api.novelreader.example/" + getHotWords_url;
					
					String result = "";
					HttpGet http = new HttpGet(url);
					DefaultHttpClient client = new DefaultHttpClient();
					try{
						HttpResponse response = client.execute(http);
						// Only a 200 response is read; any other status leaves result as "", which
						// makes the JSONArray parse below throw, so the callback receives an empty
						// list.
						if(response.getStatusLine().getStatusCode()==200){//请求成功 
								result = EntityUtils.toString(response.getEntity(), "utf-8");
								//message 字段需要 URL 解码
								JSONObject json = new JSONObject(result);
								// After decoding, result holds the array text that is parsed
								// below.
								String str = json.getString("message");
								String str1 = URLDecoder.decode(str, "utf-8");
								result = str1;
							}
					}catch(Exception e){
						e.printStackTrace();
					}
					// The client is shut down after the inner try whether or not the request
					// succeeded, because failures inside it are caught rather than rethrown.
					client.getConnectionManager().shutdown();
					
					// Each element must be an object with a keyword field; a malformed entry stops
					// the loop and keeps the keywords collected before it.
					JSONArray array = new JSONArray(result);
					
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						String str = json.getString("keyword");
						list.add(str);
					}
					
				}catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				YueMinAppSDK.runOnUiThread(new Runnable() {
					public void run() {
						if(call!=null){
							call.onResponselist((List)list);
						}
					}
				});	
				
			}
		});	
		
	}
	/**
	 * 保存热门关键字接口
	 * @param articlename
	 * @param keyword
	 */
	public static void saveHotWord(final String articlename,final String keyword){
		
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("articlename", articlename);
					jsonObject.put("keyword", keyword);
					
					// There is no callback: the response is discarded and the caller gets no
					// result.
					KouActionUtils.httpLogin(saveHotWord_url, jsonObject.toString(), 0);
				
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});	
			
		}
	/**
	 * 查看文章时点击量+1
	 * @param articleid
	 */
	public static void addHitNum(final String articleid){
		
		if (articleid==null||articleid.length()==0) {//  一次安装一本小说只能加一次
			return ;
		}
		// The set of article ids already counted is read from the "hitString" preference; a
		// missing preference starts an empty set.
		Set<String> set = SharedPreferencesUtil.getInstance().getStringSet("hitString");
		if (set==null) {
			set = new HashSet<String>();
		}
		if (set.contains(articleid)) {
			return ;
		}
		// The id is recorded and saved before the request is queued, so it counts as done even if
		// that request later fails, and a repeat call returns above without sending.
		set.add(articleid);
		
		SharedPreferencesUtil.getInstance().putStringSet("hitString", set);
		
		// Only the preference bookkeeping runs on the caller's thread; the network call itself
		// runs on the pool.
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("articleid", articleid);
					
					KouActionUtils.httpLogin(addHitNum_url, jsonObject.toString(), 0);
					
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
		
	}
	/**
	 * 阅读记录接口
	 * @param username
	 * @param articleid
	 * @param chaperid
	 */
	public static void readingRecord(final String username,final String articleid,final String chaperid){
		
		if (articleid==null||articleid.length()==0) {//   无id返回
			return ;
		}
		
		// Only articleid is checked; a null username or chaperid is simply left out of the payload
		// by JSONObject.put.
		ThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					JSONObject json = new JSONObject();
					json.put("username", username);
					// The chaperid parameter is sent under the key chapterid.
					json.put("chapterid", chaperid);
					json.put("articleid", articleid);
					
					KouActionUtils.httpLogin(readingRecord_url, json.toString(), 0);
					
					
				}catch (JSONException e1) {
					e1.printStackTrace();
				}
				
			}
		});	
		
	}
	
}
