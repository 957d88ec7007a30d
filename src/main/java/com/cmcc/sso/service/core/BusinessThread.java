/*
 * Runs the SSO core as one worker thread that takes command packets from a bounded queue and
 * handles them one at a time. Callers enqueue a Bundle with either an IPC callback or a simple
 * HTTP callback. run() stores the taken bundle and callbacks in fields that the handlers read,
 * then dispatches on the bundle's "commandid" integer. A flag, waitingOtherProcess, is raised
 * before each dispatch and before an asynchronous cached-result task starts, and the loop polls
 * until it is cleared before taking another packet. Token commands first try cached credentials
 * through getTokenAfterKsUpdate, which returns a token, null, or the marker "updateKsResult" when
 * an asynchronous KS update will answer instead; otherwise they fall back to a prefetch token
 * request.
 */
package com.cmcc.sso.service.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.auth.AuthHelper;
import com.cmcc.sso.auth.BusinessTypeRequest;
import com.cmcc.sso.auth.ChangePwdRequest;
import com.cmcc.sso.auth.CleanSso;
import com.cmcc.sso.auth.DataSmsAuth;
import com.cmcc.sso.auth.KeyHandlerNative;
import com.cmcc.sso.auth.KsUpdater;
import com.cmcc.sso.auth.PasswordLogin;
import com.cmcc.sso.auth.RegisterRequest;
import com.cmcc.sso.auth.ResetPwdRequest;
import com.cmcc.sso.auth.SecCodeChecker;
import com.cmcc.sso.auth.SecCodeSender;
import com.cmcc.sso.auth.SmsCodeLogin;
import com.cmcc.sso.auth.UserQuery;
import com.cmcc.sso.auth.ValidCodeRequest;
import com.cmcc.sso.auth.WapAuth;
import com.cmcc.sso.auth.WapInWifiAuth;
import com.cmcc.sso.common.Packet;
import com.cmcc.sso.common.ServiceThread;
import com.cmcc.sso.model.SimInfo;
import com.cmcc.sso.config.SsoConfig;
import com.cmcc.sso.config.SsoInitializer;
import com.cmcc.sso.service.IPCCallback;
import com.cmcc.sso.service.SimpleQuickHttpRequest;
import com.cmcc.sso.service.SsoService;
import com.cmcc.sso.service.SsoServiceDao;
import com.cmcc.sso.utils.AuthType;
import com.cmcc.sso.utils.Logger;
import com.cmcc.sso.utils.PrefsUtil;
import com.cmcc.sso.utils.SimOperatorHelper;
import com.cmcc.sso.utils.ValidationUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单点程序核心工作线程<br>
 * 负责处理命令队列
 */
public class BusinessThread extends ServiceThread implements SsoServiceDao {

	/**
	 * Static, so every BusinessThread shares it; command 16 removes the entry keyed by the
	 * request's "randomsso" value and resumes with that stored bundle.
	 */
	private static final HashMap<Long, Bundle> bundleMap = new HashMap<>();
	/**
	 * put() in addPacket blocks while 30 packets are waiting, and take() in run() blocks while the
	 * queue is empty.
	 */
	private final BlockingQueue<Packet> packetQueue = new LinkedBlockingQueue<>(30);/* 命令包队列(容量30) */
	/**
	 * Checked only at the top of the outer loop in run(), so clearing it ends the thread after the
	 * current iteration.
	 */
	private boolean running = true;/* 运行循环 */

	/**
	 * 信息传递包<br>
	 * 包括command和callback
	 */

	Bundle bundle;
	/**
	 * Callback of the packet being handled, replaced on every take together with bundle and
	 * simpleCallback.
	 */
	IPCCallback ipcCallback;
	SimpleQuickHttpRequest.Callback simpleCallback;

	/**
	 * Built at field initialisation with the context known at that point; start(Context) rebuilds
	 * it after initContext so it uses the refreshed context.
	 */
	Responder responder = new Responder(appContext, this);
	/**
	 * While true, run() sleeps in 100 ms steps instead of taking the next packet; run() raises it
	 * before each dispatch, and processAuthnCache raises it before starting its task.
	 */
	boolean waitingOtherProcess = false;

	/**
	 * Wraps the bundle and IPC callback in a Packet; the caller may block while the queue is full.
	 */
	@Override
	public void addPacket(Bundle bundle, IPCCallback callback) {
		addPacket(new Packet(bundle, callback));
	}

	/**
	 * Same as the IPC variant, for callers that use a SimpleQuickHttpRequest callback.
	 */
	@Override
	public void addSimplePacket(Bundle bundle, SimpleQuickHttpRequest.Callback callback) {
		addPacket(new Packet(bundle, callback));
	}

	/**
	 * 取消执行<br>
	 * 尝试停止线程处理
	 */
	public void cancelThread() {
		// If run() is blocked in take(), the loop notices this only after one more packet arrives
		// and is handled.
		running = false;
	}

	/**
	 * 获取取出的信息包的Bundle
	 *
	 * @return 当前命令的Bundle
	 */
	public final Bundle getBundle() {
		return bundle;
	}

	/**
	 * The loop keeps a fixed order: wait for the flag, make sure the SDK is initialised, give any
	 * cached authentication result priority, and only then block for a new packet. Because
	 * processAuthnCache raises the flag, continue sends the loop back to wait for that task before
	 * a packet is taken.
	 */
	@Override
	public void run() {
		Logger.debug("BusinessThread start.");
		int skipCount;
		while (running) {
			// skipCount counts the 100 ms sleeps of this iteration. The log line fires on the 1st,
			// 11th, 21st sleep and so on, and the later message reports skipCount * 100; for
			// example, 25 sleeps give three waiting lines and "2500ms".
			skipCount = 0;
			try {
				while (waitingOtherProcess) {
					if (skipCount % 10 == 0) {
						Logger.debug("waiting other process finishing...");
					}
					skipCount++;
					Thread.sleep(100);
				}

				// Called on every iteration so no command runs before initialisation.
				SsoInitializer.ensureInitialized(appContext);
				if (processAuthnCache()) {
					Logger.info("processing authn cache");
					continue;
				}
				Logger.debug("START processing next command in sso core..., totally wait: " + (skipCount * 100) + "ms");
				Packet packet = packetQueue.take();
				// The fields are set before dispatch because the handlers read them rather than
				// taking parameters, and getBundle exposes the bundle.
				bundle = packet.getBundle();
				ipcCallback = packet.getCallback();
				simpleCallback = packet.getSimpleCallback();
				// getInt yields 0 when the key is missing, and 0 falls to the default branch of
				// dispatchCommand.
				int commandId = bundle.getInt("commandid");
				// A negative command id leaves the loop and ends the thread before the wait flag
				// is raised.
				if (commandId < 0) {
					break;
				}
				// Raised before SIM detection and dispatch, so the next iteration waits until the
				// command's handling clears it.
				waitingOtherProcess = true;
				new SimDetector(appContext, this).detect();
				Logger.debug("commandid = " + commandId);
				// The request can turn logging on or off per command; when the key is absent,
				// Logger's current setting decides.
				if (bundle.getBoolean("logEnabled", Logger.isLogEnabled())) {
					Logger.flushLog();
				}
				dispatchCommand(commandId);
			} catch (Exception e) {
				e.printStackTrace();
				// A command that failed before answering is answered here, which also clears the
				// wait flag, so the next command is not held forever.
				if (waitingOtherProcess) {
					responder.sendResultCode(102299);
				}
			}
		}
		Logger.debug("businessthread exit...");
	}

	/**
	 * 开始执行<br>
	 * 入口函数
	 *
	 * @param context 上下文
	 */
	public void start(Context context) {
		// initContext runs before the Responder is rebuilt and the key handler is initialised, and
		// both happen before Thread.start so the loop starts with them ready.
		initContext(context);
		responder = new Responder(appContext, this);
		KeyHandlerNative.initKeyHandler(appContext);
		Logger.info("process started...");
		super.start();
	}

	/**
	 * Starts the thread like start(Context) but keeps the context and Responder from construction.
	 */
	public void startProcess() {
		KeyHandlerNative.initKeyHandler(appContext);
		Logger.info("process started...");
		super.start();
	}

	/**
	 * 单点核心工作构造器<br>
	 * 构造线程
	 *
	 * @param context 上下文
	 */
	public BusinessThread(Context context) {
		// Names the thread "Core" and hands the context to ServiceThread.
		super(context, "Core");
		Logger.error("INJECT " + SsoService.class.getName());
		Logger.error("INJECT " + SsoService.class.getName());
	}

	/**
	 * 添加请求命令包
	 *
	 * @param packet 数据包
	 */
	private void addPacket(Packet packet) {
		// When interrupted while waiting for room, the packet is not queued and result code 102299
		// goes out through the Responder instead.
		try {
			packetQueue.put(packet);
		} catch (InterruptedException e) {
			e.printStackTrace();
			responder.sendResultCode(102299);
		}
	}

	/**
	 * 检查是否有认证结果缓存,有则异步处理
	 *
	 * @return 是否开始处理缓存
	 */
	private synchronized boolean processAuthnCache() {
		// Synchronized on this thread object, so concurrent calls on it run one at a time. Returns
		// true only when an AuthnCache task was started; the run loop then takes no packet in that
		// iteration.
		boolean processing = false;
		String[] cache = SsoUtils.getCachedAuthnResult(appContext);
		if (null == cache) {
			Logger.info("authn cache is empty");
			return processing;
		}

		// The cached array holds username, app id, trace id and message id at indexes 1 to 4, so
		// it needs at least five entries; index 0 is not read here.
		String username = cache[1];
		String appid = cache[2];
		String traceid = cache[3];
		String messageId = cache[4];
		// The cache is read again after the validity check, and only that second read decides
		// whether a task starts, while the task still gets the values from the first read. The
		// entry is removed by trace id when isCacheValid returned true.
		boolean backupNeeded = AuthHelper.isCacheValid(appContext, messageId, traceid);
		cache = SsoUtils.getCachedAuthnResult(appContext);
		if (backupNeeded) {
			AuthHelper.removeCache(appContext, traceid);
		}
		if (null == cache) {
			Logger.info("authn cache is empty");
		} else {
			/* 异步处理,使得核心工作线程可以处理后续请求 */
			// The wait flag is raised before the task starts, so a task that ends at once has
			// cleared it for good.
			waitingOtherProcess = true;
			new ServiceThread(appContext, "AuthnCache", new AuthnCacheTask(this, messageId, username, appid, traceid)).start();
			processing = true;
		}

		return processing;
	}

	/**
	 * 删除用户列表里的用户信息
	 */
	private void removeUserFromCache() {
		// Answers with 102000 in every case. The substring test is only a quick filter and the
		// exact match happens per object: asking to remove "1380" from a list holding only "13800"
		// passes the filter, removes nothing and sends the list back re-serialised.
		String userList = AuthHelper.getUsernameCache(appContext);
		String username = bundle.getString("username");
		if (!TextUtils.isEmpty(userList) && !TextUtils.isEmpty(username) && userList.indexOf(username) != -1) {
			try {
				// Rebuilds the array without the objects whose "username" equals the requested
				// name; if none remain, the list becomes an empty string. On a JSON error the
				// original string is sent unchanged.
				JSONArray jsonArray = new JSONArray();
				JSONArray orgArray = new JSONArray(userList);
				JSONObject jsonObj;
				for (int i = 0; i < orgArray.length(); i++) {
					jsonObj = orgArray.getJSONObject(i);
					if (!jsonObj.optString("username", "").equals(username)) {
						jsonArray.put(jsonObj);
					}
				}
				userList = "";
				if (jsonArray.length() > 0) {
					userList = jsonArray.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		responder.sendDataResult(102000, userList, 0L);
	}

	/**
	 * 返回SIM卡信息
	 */
	private void sendSimInfo() {
		// Replies by adding result keys to the request bundle itself, so the request's own keys go
		// back with them.
		List<SimInfo> simInfoList = SsoUtils.getSimInfoList(appContext);
		// With no SIMs the reply carries only simCount 0, the result code and the SDK level,
		// without simInfo or defaultDataSimId.
		if (simInfoList.size() > 0) {
			JSONArray simInfoArray = new JSONArray();
			for (int i = 0; i < simInfoList.size(); i++) {
				JSONObject simInfoJson = new JSONObject();
				SimInfo simInfo = simInfoList.get(i);
				// A null entry is replaced by an empty SimInfo so its fields are still written.
				if (simInfo == null) {
					simInfo = new SimInfo();
				}
				try {
					// With one SIM the list position (0) is used as simId; with several, each
					// SimInfo's own id is used.
					simInfoJson.put("simId", simInfoList.size() > 1 ? simInfo.getSimId() : i);
					simInfoJson.put("imsi", simInfo.getImsi());
					simInfoJson.put("subId", simInfo.getSubId());
					String imsi = simInfo.getImsi();
					String operator;
					// The IMSI is checked with isCmcc, then isCucc, then isCtcc; an empty or
					// unmatched IMSI gives "NULL".
					if (!TextUtils.isEmpty(imsi)) {
						if (SimOperatorHelper.isCmcc(imsi)) {
							operator = "CMCC";
						} else if (SimOperatorHelper.isCucc(imsi)) {
							operator = "CUCC";
						} else if (SimOperatorHelper.isCtcc(imsi)) {
							operator = "CTCC";
						} else {
							operator = "NULL";
						}
					} else {
						operator = "NULL";
					}
					simInfoJson.put("operator", operator);
				} catch (JSONException e) {
					// One failing SIM entry aborts the whole reply with 102299.
					e.printStackTrace();
					responder.sendResultCode(102299);
					return;
				}
				simInfoArray.put(simInfoJson);
			}
			bundle.putInt("resultCode", 102000);
			bundle.putInt("simCount", simInfoList.size());
			bundle.putInt("defaultDataSimId", SsoUtils.getSimIndexFromCache(appContext));
			bundle.putInt("sdkVersion", Build.VERSION.SDK_INT);
			bundle.putString("simInfo", simInfoArray.toString());
			responder.sendBundle(bundle);
		} else {
			bundle.putInt("simCount", 0);
			bundle.putInt("resultCode", 102000);
			bundle.putInt("sdkVersion", Build.VERSION.SDK_INT);
			responder.sendBundle(bundle);
		}
	}

	/**
	 * Returns a token when a same-day KS update and a matching BTID allow a direct fetch, null
	 * when the SQN is below 100000 or no BTID can be found, and "updateKsResult" after starting an
	 * asynchronous KsUpdater whose AuthCallback answers later. Callers must treat that marker as
	 * already handled. A sqn of Long.MAX_VALUE skips the direct fetch and is replaced by the
	 * user's stored SQN before the update.
	 */
	final String getTokenAfterKsUpdate(Context ctx, String username, String appId,
									   long sqn, String issipapp, String loginType) {
		String result = null;
		if (sqn < 100000) {
			Logger.warn("SQN not valid");
			return result;
		}
		// For GBA login types the key stays null, so readBtid below receives a null key.
		String key = null;
		if (!AuthHelper.isGbaLoginType(loginType)) {
			key = AuthHelper.getPassidByKey(ctx, username);
		}
		int index = AuthHelper.getSimIndexByUser(ctx, username);
		// The native BTID is preferred, and the stored BTID, looked up by key and SIM index, is
		// only the fallback. If neither exists, the user's cache is cleared and null is returned.
		String btid = KeyHandlerNative.getNativeBtid(ctx, username);
		Logger.info("native btid for updating ks: " + btid);
		if (TextUtils.isEmpty(btid)) {
			btid = AuthHelper.readBtid(ctx, null, key, index);
			Logger.info("old btid for updating ks: " + btid);
			if (TextUtils.isEmpty(btid)) {
				AuthHelper.clearUserCache(ctx, key);
				return result;
			}
		}
		String btidFromDb = AuthHelper.getBtidForCorrect(ctx, username);
		// A direct fetch needs all three: a real SQN, a BTID equal to the one kept for correction,
		// and isSameDayAsNow accepting the last KS update time. Any mismatch falls through to the
		// update below.
		if (sqn != Long.MAX_VALUE && btid.equals(btidFromDb)) {
			long timeLast = AuthHelper.getLastUpdateKsTime(ctx, AuthHelper.getPassidByKey(ctx, username));
			Logger.info("last update ks time: " + timeLast);
			Logger.info("getToken for username: " + username);
			if (SsoUtils.isSameDayAsNow(String.valueOf(timeLast))) {
				String traceid = bundle.getString("traceid");
				if (TextUtils.isEmpty(traceid)) {
					traceid = "00000000000000000000000000000000";
				}
				// tokenChannel records the login type on the request bundle before the fetch.
				bundle.putString("tokenChannel", loginType);
				Logger.info("last new version check time is today, skip this...");
				return TokenFetcher.fetch(ctx, username, appId, sqn, traceid);
			}
		}
		if (sqn == Long.MAX_VALUE) {
			Logger.warn("SQN not valid, TRY updating KS...");
		}
		if (!btid.equals(btidFromDb)) {
			Logger.warn("BTID not valid, TRY updating KS...");
		}
		// Flags the request bundle as a KS update request. The appid and traceid sent to the
		// server come from the request, while appId from the app info goes to the callback.
		bundle.putBoolean("updateKsRequest", true);
		String reqappId = bundle.getString("appid");
		String reqTraceId = bundle.getString("traceid");
		if (sqn == Long.MAX_VALUE) {
			sqn = AuthHelper.getSqnForUser(ctx, username);
		}
		AuthType authType = AuthHelper.getAuthTypeOfUser(appContext, username);
		KsUpdater updater = new KsUpdater(ctx, issipapp, reqappId, btid, username, sqn, reqTraceId, authType);
		updater.request(new AuthCallback(ctx, appId, issipapp, username, loginType, this, authType));
		return "updateKsResult";
	}

	/**
	 * Handles command 3 and the default cases of command 39. App info entry 0 is the app id passed
	 * onward, and entry 1 picks the flow: anything but "2", or a request whose issipapp is "1",
	 * goes to getTokenForUser, and the rest follows the path below, which never clears the KS.
	 */
	final void startGetToken() {
		Logger.debug("startGetToken start");
		String appid = bundle.getString("appid");
		String[] appinfo = SsoUtils.queryAppInfo(appContext, appid);
		if (appinfo == null) {
			Logger.debug("appinfo is null.");
			responder.sendResultCode(102299);
			return;
		}
		long sqn = 0;
		String requestUsername = bundle.getString("username");
		Logger.info("request username: " + requestUsername);
		// A "+86" prefix is stripped, so "+86 123" becomes "123" after the trim.
		if (!TextUtils.isEmpty(requestUsername) && requestUsername.startsWith("+86")) {
			requestUsername = requestUsername.substring(3).trim();
		}
		String issipapp = bundle.getString("issipapp");
		if (!"2".equals(appinfo[1]) || "1".equals(issipapp)) {
			getTokenForUser(appinfo, requestUsername);
			return;
		}
		// A missing issipapp is stored as "2" on the bundle for later handlers.
		if (TextUtils.isEmpty(issipapp)) {
			bundle.putString("issipapp", "2");
		}
		String username = requestUsername;
		String token = "";
		int simId = 0;
		String passid = "";
		JSONObject uinfo;
		// With a requested user, cached info is used when present. Otherwise the request is
		// refused if another user was used last, with an error message for "mannal" login types
		// and 102210 for others; with no last user, or the same one, the method goes on to the
		// prefetch request.
		if (!TextUtils.isEmpty(username)) {
			uinfo = AuthHelper.getUserInfo(appContext, username);
			sqn = AuthHelper.getNextSqn(appContext, username);
			if (uinfo != null) {
				String loginType = uinfo.optString("logintype");
				token = getTokenAfterKsUpdate(appContext, username, appinfo[0], sqn, "2", loginType);
				passid = uinfo.optString("passid");
				simId = uinfo.optInt("simId");
			} else {
				uinfo = AuthHelper.getLastUsedUser(appContext);
				if (uinfo != null && !username.equals(uinfo.optString("username"))) {
					if (bundle.getString("logintype").indexOf("mannal") != -1) {
						responder.sendErrorMessage(null);
					} else {
						responder.sendResultCode(102210);
					}
					return;
				}
			}
		} else {
			// Without a username, only issipapp "2" looks up the SIM's master user. Names
			// containing "@" are skipped, and simId is forced to 0 unless it is 1 or 2.
			if ("2".equals(issipapp)) {
				uinfo = AuthHelper.getMasterUserBySim(appContext);
				if (uinfo != null) {
					username = uinfo.optString("username");
					if (!TextUtils.isEmpty(username) && !username.contains("@")) {
						passid = uinfo.optString("passid");
						sqn = AuthHelper.getNextSqn(appContext, username);
						simId = uinfo.optInt("simId");
						if (simId != 1 && simId != 2) {
							simId = 0;
						}
						String loginType = uinfo.optString("logintype");
						token = getTokenAfterKsUpdate(appContext, username, appinfo[0], sqn, "2", loginType);
					}
				}
			}
		}
		// The KS update callback will answer, so nothing more is sent here.
		if ("updateKsResult".equals(token)) {
			return;
		}
		if (!TextUtils.isEmpty(token)) {
			String loginType = bundle.getString("logintype");
			String operator = AuthHelper.getOperatorByKey(appContext, username);
			String openid = AuthHelper.getOpenidByKey(appContext, username);
			// A user named in the request gets the cached token directly.
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(requestUsername)) {
				responder.sendLoginResultWithExtras(username, passid, token, simId,
						operator, openid);
				return;
			}
			int defaultSimIndex = SsoUtils.getDataSimIndex(appContext);
			int cacheSimOperator = SsoUtils.getOperatorTypeBySim(appContext, simId);
			int dataSimOperator = SsoUtils.getOperatorTypeBySim(appContext, defaultSimIndex);
			String today = SsoUtils.getTodayDate();
			// Both counters are stored under keys that include today's date, so each check can
			// divert at most three requests a day; each diversion increments its own counter.
			int cacheKsNotCmccCount = PrefsUtil.getInt(appContext, "cacheNotCmccButHasCmccImsiCount" + today, 0);
			int cacheKsNotDefaultCount = PrefsUtil.getInt(appContext, "cacheTokenIsNotDefaultSimIdCount" + today, 0);
			// A request is diverted when the cached SIM's operator type is not 1 while
			// SimOperatorHelper finds a SIM index, or when the data SIM has type 1, differs from
			// the cached simId, WAP is available and the login type contains "wap".
			boolean cacheKsNotCmccButHasCmcc = cacheSimOperator != 1 && new SimOperatorHelper(appContext).getSimIndex() >= 0
					&& cacheKsNotCmccCount < 3;
			boolean cacheTokenIsNotDefaultSimId = dataSimOperator == 1 && defaultSimIndex != simId
					&& AuthHelper.isWapAvailable(appContext) && loginType.contains("wap") && cacheKsNotDefaultCount < 3;
			if (cacheKsNotCmccButHasCmcc || cacheTokenIsNotDefaultSimId) {
				if (cacheTokenIsNotDefaultSimId) {
					PrefsUtil.putInt(appContext, "cacheTokenIsNotDefaultSimIdCount" + today, ++cacheKsNotDefaultCount);
					Logger.info("cache ks doesn't match default data sim id");
				}
				if (cacheKsNotCmccButHasCmcc) {
					PrefsUtil.putInt(appContext, "cacheNotCmccButHasCmccImsiCount" + today, ++cacheKsNotCmccCount);
					Logger.info("cache ks is not cmcc but have cmcc imsi");
					// WAP entries are dropped from the login type when the data SIM differs from
					// that SIM index. "wap,wapInWifi" becomes "wap,", then ",", and its length of
					// 1 makes it empty; "datasms,wap" becomes "datasms,".
					if (defaultSimIndex != new SimOperatorHelper(appContext).getSimIndex() && loginType.contains("wap")) {
						loginType = loginType.replace("wapInWifi", "").replace("wap", "");
						if (loginType.contains(",,")) {
							loginType = loginType.replace(",,", ",");
						}
						if (loginType.length() <= 1) {
							loginType = "";
						}
						bundle.remove("logintype");
						bundle.putString("logintype", loginType);
					}
				}
				// The cached token is parked in the request bundle and username is cleared, so the
				// prefetch request below names no user while the bundle still carries the cached
				// result.
				Bundle cacheTokenBundle = new Bundle();
				cacheTokenBundle.putInt("resultCode", 102000);
				cacheTokenBundle.putString("username", username);
				cacheTokenBundle.putString("passid", passid);
				cacheTokenBundle.putString("token", token);
				cacheTokenBundle.putLong("sqn", sqn);
				cacheTokenBundle.putInt("simId", simId);
				cacheTokenBundle.putString("operator", operator);
				cacheTokenBundle.putString("openid", openid);
				bundle.putBundle("cacheTokenBundle", cacheTokenBundle);
				username = null;
			} else {
				responder.sendLoginResultWithExtras(username, passid, token, simId,
						operator, openid);
				return;
			}
		}
		// Fallback for every path that sent no reply: a fresh nonce and app info entries 0 and 1
		// go to the prefetch requester, with a username that may be null.
		PrefetchTokenRequester requester = new PrefetchTokenRequester(appContext, this);
		String nonce = requester.generateNonce();
		requester.requestToken(appinfo[0], appinfo[1], username, nonce);
	}

	/**
	 * 非SIP应用的取令牌流程,优先使用缓存的用户凭证
	 */
	private void getTokenForUser(String[] appinfo, String username) {
		// Non-SIP variant of startGetToken. Tokens are requested with issipapp "1", the KS is
		// cleared after a cached token is used, and simId outside 0 to 2 becomes -1 for named and
		// manual users, or 0 for SIM master users. Any path that sends no reply ends in the
		// prefetch request below.
		String token;
		int simId;
		long sqn;
		JSONObject uinfo;
		String passid;
		if (!TextUtils.isEmpty(username)) {
			uinfo = AuthHelper.getUserInfo(appContext, username);
			sqn = AuthHelper.getNextSqn(appContext, username);
			if (uinfo != null) {
				String loginType = uinfo.optString("logintype");
				token = getTokenAfterKsUpdate(appContext, username, appinfo[0], sqn, "1", loginType);
				if ("updateKsResult".equals(token)) {
					return;
				}
				if (!TextUtils.isEmpty(token)) {
					AuthHelper.clearKs(appContext, username);
					passid = uinfo.optString("passid");
					simId = uinfo.optInt("simId");
					if (simId != 0 && simId != 1 && simId != 2) {
						simId = -1;
					}
					responder.sendLoginResult(username, null, passid, token, simId, null, null);
					return;
				}
			} else {
				uinfo = AuthHelper.getLastUsedUser(appContext);
				if (uinfo != null && !username.equals(uinfo.optString("username"))) {
					if (bundle.getString("logintype").indexOf("mannal") != -1) {
						responder.sendErrorMessage(null);
					} else {
						responder.sendResultCode(102210);
					}
					return;
				}
			}
		} else {
			// Without a username, the SIM's master user is tried first, then, for manual login
			// types, the manual user.
			passid = "";
			uinfo = AuthHelper.getMasterUserBySim(appContext);
			String loginType = bundle.getString("logintype");
			if (uinfo != null) {
				username = uinfo.optString("username");
				passid = uinfo.optString("passid");
				String loginTypeCache = uinfo.optString("logintype");
				sqn = AuthHelper.getNextSqn(appContext, username);
				// A request for "gba" reuses a master user only when the cached login type is also
				// "gba"; any other requested type reuses whatever is cached.
				if (!"gba".equals(loginType) || "gba".equals(loginTypeCache)) {
					token = getTokenAfterKsUpdate(appContext, username, appinfo[0], sqn, "1", loginTypeCache);
					if ("updateKsResult".equals(token)) {
						return;
					}
					if (!TextUtils.isEmpty(token)) {
						AuthHelper.clearKs(appContext, username);
						simId = uinfo.optInt("simId");
						if (simId != 1 && simId != 2) {
							simId = 0;
						}
						int defaultDataSimIndex = SsoUtils.getDataSimIndex(appContext);
						int cacheSimOperator = SsoUtils.getOperatorTypeBySim(appContext, simId);
						int dataSimOperator = SsoUtils.getOperatorTypeBySim(appContext, defaultDataSimIndex);
						String today = SsoUtils.getTodayDate();
						int cacheKsNotCmccCount = PrefsUtil.getInt(appContext, "cacheNotCmccButHasCmccImsiCount" + today, 0);
						int cacheKsNotDefaultCount = PrefsUtil.getInt(appContext, "cacheTokenIsNotDefaultSimIdCount" + today, 0);
						boolean cacheKsNotCmccButHasCmcc = cacheSimOperator != 1 && new SimOperatorHelper(appContext).getSimIndex() >= 0
								&& cacheKsNotCmccCount < 3;
						boolean cacheTokenIsNotDefaultSimId = dataSimOperator == 1 && defaultDataSimIndex != simId
								&& AuthHelper.isWapAvailable(appContext) && loginType.contains("wap") && cacheKsNotDefaultCount < 3;
						if (cacheKsNotCmccButHasCmcc || cacheTokenIsNotDefaultSimId) {
							if (cacheTokenIsNotDefaultSimId) {
								PrefsUtil.putInt(appContext, "cacheTokenIsNotDefaultSimIdCount" + today, ++cacheKsNotDefaultCount);
								Logger.info("cache ks doesn't match default data sim id");
							}
							if (cacheKsNotCmccButHasCmcc) {
								PrefsUtil.putInt(appContext, "cacheNotCmccButHasCmccImsiCount" + today, ++cacheKsNotCmccCount);
								Logger.info("cache ks is not cmcc but have cmcc imsi");
								if (defaultDataSimIndex != new SimOperatorHelper(appContext).getSimIndex() && loginType.contains("wap")) {
									// Only the bundle gets the trimmed type; the local loginType
									// keeps the original, so the manual check below still sees it.
									String newLoginType = loginType.replace("wapInWifi", "").replace("wap", "");
									if (newLoginType.contains(",,")) {
										newLoginType = newLoginType.replace(",,", ",");
									}
									if (newLoginType.length() <= 1) {
										newLoginType = "";
									}
									bundle.remove("logintype");
									bundle.putString("logintype", newLoginType);
								}
							}
							// fillLoginBundle packs the cached result, and username is cleared so
							// the prefetch request names no user, although the manual lookup below
							// can still set a new one.
							Bundle cacheTokenBundle = new Bundle();
							Responder.fillLoginBundle(username, null, passid, token, simId, null,
									null, cacheTokenBundle);
							bundle.putBundle("cacheTokenBundle", cacheTokenBundle);
							username = null;
						} else {
							responder.sendLoginResult(username, null, passid, token, simId,
									null, null);
							return;
						}
					}
				}
			}
			// Runs for manual login types even after a diverted master-user token, and a manual
			// user's cached token is sent straight back.
			if (loginType.indexOf("mannal") != -1) {
				uinfo = AuthHelper.getMannalUserInfo(appContext);
				if (uinfo != null) {
					username = uinfo.optString("username");
					passid = uinfo.optString("passid");
					sqn = AuthHelper.getNextSqn(appContext, username);
					String loginTypeCache = uinfo.optString("logintype");
					token = getTokenAfterKsUpdate(appContext, username, appinfo[0], sqn, "1", loginTypeCache);
					if ("updateKsResult".equals(token)) {
						return;
					}
					if (!TextUtils.isEmpty(token)) {
						simId = uinfo.optInt("simId");
						if (simId != 0 && simId != 1 && simId != 2) {
							simId = -1;
						}
						responder.sendLoginResult(username, null, passid, token, simId, null, null);
						return;
					}
				}
			}
		}
		PrefetchTokenRequester requester = new PrefetchTokenRequester(appContext, this);
		String nonce = requester.generateNonce();
		requester.requestToken(appinfo[0], appinfo[1], username, nonce);
	}

	/**
	 * 使用指定SIM卡缓存的用户凭证获取令牌
	 *
	 * @return 是否已处理
	 */
	private boolean tryLoginWithSim(String appid, int simIndex) {
		// Returns true when the SIM-bound user's request was answered or handed to a KS update. It
		// returns false when the SIM has no user, the name is empty or no token was produced,
		// which lets command 39 go on to live authentication.
		JSONObject udata = AuthHelper.findUserBySim(appContext, simIndex);
		if (udata != null) {
			String username = udata.optString("username");
			long sqn = AuthHelper.getNextSqn(appContext, username);
			if (!TextUtils.isEmpty(username)) {
				String loginType = udata.optString("logintype");
				String token = getTokenAfterKsUpdate(appContext, username, appid,
						sqn, "1", loginType);
				if ("updateKsResult".equals(token)) {
					return true;
				}
				String passid = AuthHelper.getPassidByKey(appContext, username);
				if (!TextUtils.isEmpty(token)) {
					// SIP requests keep the KS and add the operator and openid; other requests
					// clear the KS first.
					if ("2".equals(bundle.getString("issipapp"))) {
						String operator = AuthHelper.getOperatorByKey(appContext, username);
						String openid = AuthHelper.getOpenidByKey(appContext, username);
						responder.sendLoginResultWithExtras(username, passid, token,
								simIndex, operator, openid);
					} else {
						AuthHelper.clearKs(appContext, username);
						responder.sendLoginResult(username, null, passid, token, simIndex, null, null);
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each case either answers at once through the Responder or starts a request whose callback
	 * object answers later.
	 */
	final void dispatchCommand(int commandId) {
		switch (commandId) {
			/* 快速登录 */
			case 2: {
				// Command 2 hands the whole flow to FastLogin.
				FastLogin cmd = new FastLogin(appContext, this);
				cmd.startLogin();
				break;
			}
			case 3: {
				startGetToken();
				break;
			}
			/* 用户指定登录 */
			case 4: {
				// Command 4 logs in as a user the caller chose. It needs app info, stored user
				// info and a nonzero SQN, and SIP apps ("2") are refused with 102207. A null token
				// gives 102206, while the update marker leaves the answer to the KS update.
				Logger.debug("procGetTokenBySelected start");
				String appid = bundle.getString("appid");
				String username = bundle.getString("username");
				String[] appinfo = SsoUtils.queryAppInfo(appContext, appid);
				JSONObject uinfo = AuthHelper.findUserInfo(appContext, username);
				long sqn = AuthHelper.getNextSqn(appContext, username);
				if (appinfo == null || uinfo == null || sqn == 0) {
					Logger.debug("appinfo is null or sqn is 0 or username is no exist.");
					responder.sendResultCode(102299);
					return;
				}
				if ("2".equals(appinfo[1])) {
					Logger.debug("sip app not support selected login type.");
					responder.sendResultCode(102207);
					return;
				}
				String loginType = uinfo.optString("logintype");
				String token = getTokenAfterKsUpdate(appContext, username, appinfo[0], sqn, "1", loginType);
				if ("updateKsResult".equals(token)) {
					return;
				}
				if (token != null) {
					AuthHelper.clearKs(appContext, username);
					String passid = uinfo.optString("passid");
					int simId = uinfo.optInt("simId");
					if (simId != 0 && simId != 1 && simId != 2) {
						simId = -1;
					}
					responder.sendLoginResult(username, null, passid, token, simId, null, null);
				} else {
					responder.sendResultCode(102206);
				}
				break;
			}
			/* 密码登录 */
			case 5: {
				// Commands 5 and 6 send the credential to the server with app info entry 1 as the
				// app key. Their AuthCallback records the login type as "mannal", with the
				// password or SMS-code auth type.
				Logger.debug("procGetTokenByPassword start");
				String appid = bundle.getString("appid");
				String traceid = bundle.getString("traceid");
				String username = bundle.getString("username");
				String password = bundle.getString("password");
				String issipapp = bundle.getString("issipapp");
				String[] appinfo = SsoUtils.queryAppInfo(appContext, appid);
				if (appinfo == null) {
					Logger.debug("appinfo is null.");
					responder.sendResultCode(102299);
					return;
				}
				String appKey = appinfo[1];
				PasswordLogin cmd = new PasswordLogin(appContext, username, password,
						appKey, appid, traceid);
				cmd.request(new AuthCallback(appContext, appinfo[0], issipapp,
						username, "mannal", this, AuthType.SSO_AUTH_TYPE_NUM_UP));
				break;
			}
			/* 短信验证码登录 */
			case 6: {
				Logger.debug("procGetTokenBySmsCode start");
				String appid = bundle.getString("appid");
				String traceid = bundle.getString("traceid");
				String username = bundle.getString("username");
				String password = bundle.getString("password");
				String issipapp = bundle.getString("issipapp");
				String[] appinfo = SsoUtils.queryAppInfo(appContext, appid);
				if (appinfo == null) {
					Logger.debug("appinfo is null.");
					responder.sendResultCode(102299);
					return;
				}
				String appKey = appinfo[1];
				SmsCodeLogin cmd = new SmsCodeLogin(appContext, username, password, appKey,
						appid, traceid);
				cmd.request(new AuthCallback(appContext, appinfo[0], issipapp,
						username, "mannal", this, AuthType.SSO_AUTH_TYPE_NUM_DUP));
				break;
			}
			/* 认证凭证管理: 获取用户列表 */
			case 7: {
				// Command 7 returns the stored user list string as it is.
				String userList = AuthHelper.getUsernameCache(appContext);
				responder.sendDataResult(102000, userList, 0L);
				break;
			}
			/* 认证凭证管理: 删除用户 */
			case 8: {
				removeUserFromCache();
				break;
			}
			/* 退出登录 */
			case 9: {
				// Command 9 logs a user out by passid. With no passid it succeeds at once with
				// 102000; with no stored user it only clears the wait flag and sends nothing.
				String appid = bundle.getString("appid");
				String traceid = bundle.getString("traceid");
				String passid = bundle.getString("passid");
				if (TextUtils.isEmpty(passid)) {
					responder.sendResultCode(102000);
					return;
				}
				Logger.debug("startCleanSSO, passid = " + passid);
				int keyIndex = AuthHelper.getSimIndexByUser(appContext, passid);
				JSONObject json = AuthHelper.findUserInfo(appContext, passid);
				if (json == null) {
					Logger.debug("STOP CleanSSO, user info is empty");
					waitingOtherProcess = false;
					return;
				}
				AuthType authType = AuthHelper.getAuthTypeOfUser(appContext, passid);
				CleanSso cmd = new CleanSso(appContext, passid, appid, keyIndex, traceid, authType);
				cmd.request(new CleanSsoCallback(this, passid));
				break;
			}
			/* 普通注册 */
			case 10: {
				// Commands 10 to 13, 18 and 19 reject an invalid username with 103106 before any
				// request is made.
				String username = bundle.getString("username");
				String password = bundle.getString("password");
				String validcode = bundle.getString("validcode");
				if (!ValidationUtils.isValidUsername(username)) {
					responder.sendResultCode(103106);
					break;
				}
				String appid = bundle.getString("appid");
				String traceid = bundle.getString("traceid");
				// Normal registration passes the code as the fourth argument, while phone quick
				// registration (command 18) passes it as the fifth.
				RegisterRequest cmd = new RegisterRequest(appContext, username, password, validcode, null, appid, traceid);
				cmd.request(new RegisterCallback(this));
				break;
			}
			/* 重置密码 */
			case 11: {
				String username = bundle.getString("username");
				String password = bundle.getString("password");
				String validcode = bundle.getString("validcode");
				if (!ValidationUtils.isValidUsername(username)) {
					responder.sendResultCode(103106);
					break;
				}
				String appid = bundle.getString("appid");
				String traceid = bundle.getString("traceid");
				// Same split as registration: command 11 sends the code as the fourth argument and
				// command 19 as the fifth.
				ResetPwdRequest cmd = new ResetPwdRequest(appContext, username, password,
						validcode, null, appid, traceid);
				cmd.request(new ResetPwdCallback(this));
				break;
			}
			/* 修改密码 */
			case 12: {
				String username = bundle.getString("username");
				String password = bundle.getString("password");
				String newPassword = bundle.getString("newpassword");
				if (!ValidationUtils.isValidUsername(username)) {
					responder.sendResultCode(103106);
					break;
				}
				String appid = bundle.getString("appid");
				String traceid = bundle.getString("traceid");
				ChangePwdRequest cmd = new ChangePwdRequest(appContext, username,
						password, newPassword, appid, traceid);
				cmd.request(new ChangePwdCallback(this));
				break;
			}
			/* 业务请求 */
			case 13: {
				String username = bundle.getString("username");
				String strbustype = bundle.getString("busitype");
				if (!ValidationUtils.isValidUsername(username)) {
					responder.sendResultCode(103106);
					break;
				}
				String appid = bundle.getString("appid");
				String traceid = bundle.getString("traceid");
				BusinessTypeRequest cmd = new BusinessTypeRequest(appContext, username,
						strbustype, appid, traceid);
				cmd.request(new BusinessTypeCallback(this));
				break;
			}
			case 14: {
				// Commands 14, 37 and 38 are answered with fixed codes and start no work.
				responder.sendResultCode(102301);
				break;
			}
			/* 双卡登录 */
			case 16: {
				// Command 16 resumes a stored request. The stored bundle receives "reqestNumber"
				// and "simno" from this request and becomes the current bundle before the reply is
				// sent.
				long randomsso = bundle.getLong("randomsso");
				int simno = bundle.getInt("simno");
				long requestNumber = bundle.getLong("reqestNumber");
				Bundle storedBundle = bundleMap.remove(randomsso);
				if (storedBundle == null) {
					Logger.debug("procDataSmsForSelect, mBundleMap is null for key = " + randomsso);
					responder.sendResultCode(102299);
					return;
				}
				storedBundle.putLong("reqestNumber", requestNumber);
				bundle = storedBundle;
				bundle.putInt("simno", simno);
				responder.sendResultCode(102299);
				break;
			}
			/* 动态验证 */
			case 17: {
				// Command 17 sends the dynamic code together with its business type.
				String username = bundle.getString("username");
				String validcode = bundle.getString("validcode");
				String bustype = bundle.getString("busitype");
				String appid = bundle.getString("appid");
				String traceid = bundle.getString("traceid");
				ValidCodeRequest cmd = new ValidCodeRequest(appContext, username, validcode,
						bustype, appid, traceid);
				cmd.request(new ValidCodeCallback(this));
				break;
			}
			/* 手机快速注册 */
			case 18: {
				String username = bundle.getString("username");
				String password = bundle.getString("password");
				String validcode = bundle.getString("validcode");
				if (!ValidationUtils.isValidUsername(username)) {
					responder.sendResultCode(103106);
					break;
				}
				String appid = bundle.getString("appid");
				String traceid = bundle.getString("traceid");
				RegisterRequest cmd = new RegisterRequest(appContext, username, password,
						null, validcode, appid, traceid);
				cmd.request(new ValidCodeRegisterCallback(this));
				break;
			}
			/* 短信重置密码 */
			case 19: {
				String username = bundle.getString("username");
				String password = bundle.getString("password");
				String validcode = bundle.getString("validcode");
				if (!ValidationUtils.isValidUsername(username)) {
					responder.sendResultCode(103106);
					break;
				}
				String appid = bundle.getString("appid");
				String traceid = bundle.getString("traceid");
				ResetPwdRequest cmd = new ResetPwdRequest(appContext, username, password,
						null, validcode, appid, traceid);
				cmd.request(new SmsCodeCallback(this));
				break;
			}
			/* SIM卡信息 */
			case 36: {
				sendSimInfo();
				break;
			}
			case 37: {
				responder.sendResultCode(102299);
				break;
			}
			case 38: {
				responder.sendResultCode(102299);
				break;
			}
			/* 指定SIM卡取令牌 */
			case 39: {
				Logger.debug("getAccessTokenBySimId start");
				// Below API 22 (Android 5.1), per-SIM selection is not attempted and the default
				// flow runs without "dualSimDefault".
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
					Logger.info("sdk version below 5.1, using default process...");
					bundle.remove("dualSimDefault");
					startGetToken();
					break;
				}
				// Only 0, 1 and 2 are accepted. With no SIM the answer is 102205, and with one SIM
				// or simno 0 the default flow runs, although asking for SIM 2 on a single-SIM
				// device gives 102203.
				int simno = bundle.getInt("simno");
				Logger.info("specified sim id: " + simno);
				if (simno != 0 && simno != 1 && simno != 2) {
					responder.sendResultCode(102203);
					break;
				}
				int simCount = SsoUtils.getSimCount(appContext);
				Logger.info("sim card count: " + simCount);
				if (simCount <= 0) {
					responder.sendResultCode(102205);
					break;
				} else if (simCount < 2 || simno == 0) {
					if (simno > 1) {
						responder.sendResultCode(102203);
						break;
					}
					bundle.remove("dualSimDefault");
					startGetToken();
					break;
				}
				// From here on, simno is 1 or 2 and at most the SIM count.
				if (simno > simCount) {
					responder.sendResultCode(102203);
					break;
				}
				String imsiStr;
				String[] imsis;
				try {
					imsiStr = SsoUtils.getImsiList(appContext);
					if (TextUtils.isEmpty(imsiStr)) {
						responder.sendResultCode(102201);
						break;
					} else {
						// The IMSI list is comma-separated in SIM order, so simno 2 checks the
						// second entry. An IMSI that fails isCmcc is refused unless
						// SsoConfig.skipSimCheck is set, and any exception gives 102201.
						imsis = imsiStr.split(",");
						if ((simno > 0 && !SimOperatorHelper.isCmcc(imsis[simno - 1])) && !SsoConfig.skipSimCheck) {
							responder.sendResultCode(102201);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					responder.sendResultCode(102201);
					break;
				}
				String appid = bundle.getString("appid");
				String[] appinfo = SsoUtils.queryAppInfo(appContext, appid);
				if (appinfo == null) {
					Logger.debug("appinfo is null.");
					responder.sendResultCode(102299);
					return;
				}
				// An app info entry 1 of "1" overrides the request's issipapp; otherwise the
				// request's value is kept.
				appid = appinfo[0];
				String issipapp = appinfo[1];
				if ("1".equals(issipapp)) {
					bundle.remove("issipapp");
					bundle.putString("issipapp", issipapp);
				}
				issipapp = bundle.getString("issipapp");
				int dataSimIndex = SsoUtils.getDataSimIndex(appContext);
				String reqappId = bundle.getString("appid");
				String appkey = bundle.getString("appkey");
				String traceid = bundle.getString("traceid");
				String loginType = bundle.getString("logintype");
				Logger.info("login type: " + loginType);
				if (TextUtils.isEmpty(loginType)) {
					Logger.debug("login type is null.");
					responder.sendResultCode(102205);
					break;
				}
				// When the requested SIM is the data SIM, its cached user is tried before any live
				// authentication on that SIM.
				if (simno == 0 || simno == dataSimIndex) {
					if (tryLoginWithSim(appinfo[0], dataSimIndex)) {
						break;
					}
					// WAP is tried before wapInWifi, and simno is rewritten so the callback sees
					// which SIM was used.
					// "wapInWifi" holds "wap", so it is left out when looking for a plain WAP request.
					if (AuthHelper.isWapAvailable(appContext) && loginType.replace("wapInWifi", "").indexOf("wap") >= 0) {
						bundle.remove("simno");
						bundle.putInt("simno", dataSimIndex);
						WapAuth wap = new WapAuth(appContext, issipapp, reqappId, appkey, dataSimIndex, traceid);
						wap.request(new AuthCallback(appContext, appid, issipapp, null,
								"wap", this, AuthType.SSO_AUTH_TYPE_NUM_WAP));
						break;
					}
					if (AuthHelper.isWifiWapAvailable(appContext) && loginType.indexOf("wapInWifi") >= 0) {
						bundle.remove("simno");
						bundle.putInt("simno", dataSimIndex);
						WapInWifiAuth wapInWifi = new WapInWifiAuth(appContext, issipapp, reqappId, appkey, dataSimIndex, traceid);
						wapInWifi.request(new AuthCallback(appContext, appid, issipapp, null,
								"wapInWifi", this, AuthType.SSO_AUTH_TYPE_NUM_WAP));
						break;
					}
				}
				// Falls back to the default SIM index, where -1 means no usable SIM.
				if (simno == 0) {
					simno = SsoUtils.getDefaultSimIndex(appContext);
					if (simno == -1) {
						responder.sendResultCode(102201);
						break;
					}
					bundle.remove("simno");
					bundle.putInt("simno", simno);
				}
				// The requested SIM's cached user is tried before data-SMS authentication.
				if (tryLoginWithSim(appinfo[0], simno)) {
					break;
				}
				if (simno >= 0 && simno <= 2 && loginType.indexOf("datasms") >= 0) {
					// Data SMS needs the SIM index found by SimOperatorHelper to equal simno (an
					// index above 2 skips that comparison) and the SIM's operator to match. Any
					// other case, or a login type without "datasms", gives 102201.
					int smsSimOperator = new SimOperatorHelper(appContext).getSimIndex();
					if ((smsSimOperator != simno && smsSimOperator <= 2)
							|| !SsoUtils.isSimOperatorMatch(appContext, simno)) {
						responder.sendResultCode(102201);
						break;
					}
					DataSmsAuth dsAuth = new DataSmsAuth(appContext, issipapp, reqappId, traceid);
					dsAuth.request(new AuthCallback(appContext, appid, issipapp, null,
							"datasms", this, AuthType.SSO_AUTH_TYPE_NUM_HS), simno);
				} else {
					responder.sendResultCode(102201);
				}
				break;
			}
			/* 用户查询 */
			case 40: {
				// Commands 40, 41 and 48 pass their fields straight to the server request; the
				// "seccode" key is sent as the nation code for 41 and as the code to check for 48.
				String username = bundle.getString("username");
				String appid = bundle.getString("appid");
				String traceid = bundle.getString("traceid");
				UserQuery cmd = new UserQuery(appContext, appid, username, traceid);
				cmd.request(new UserQueryCallback(this));
				break;
			}
			/* 申请验证码 */
			case 41: {
				String username = bundle.getString("username");
				String appid = bundle.getString("appid");
				String traceid = bundle.getString("traceid");
				String nationcode = bundle.getString("seccode");
				SecCodeSender cmd = new SecCodeSender(appContext, appid, username,
						nationcode, traceid);
				cmd.request(new SecCodeCallback(this));
				break;
			}
			/* 校验验证码 */
			case 48: {
				String username = bundle.getString("username");
				String appid = bundle.getString("appid");
				String traceid = bundle.getString("traceid");
				String validcode = bundle.getString("seccode");
				SecCodeChecker cmd = new SecCodeChecker(appContext, appid, username,
						validcode, traceid);
				cmd.request(new SecCodeCheckCallback(this));
				break;
			}
			/* 默认停止此次操作 */
			default:
				// Unknown command ids, including the 0 that a missing "commandid" yields, get
				// 102299.
				responder.sendResultCode(102299);
				break;
		}
	}
}
