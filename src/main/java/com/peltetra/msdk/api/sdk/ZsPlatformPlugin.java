package com.peltetra.msdk.api.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;
import com.soldano.report.ZsReport;
import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.means.HeartbeatService;
import com.peltetra.means.OutilTool;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;

import java.util.HashMap;

public class ZsPlatformPlugin {
	public RequestManager  requestManager ;
	public TgPlatFormListener initListener;
	private ZsPlatform zsPlatform;
	public Context context;
	 
	/**
	 * All fields are assigned before initializeIp runs, because its asynchronous callbacks read
	 * requestManager, context and zsPlatform.
	 */
	public ZsPlatformPlugin(RequestManager  requestManager,Context context,
	TgPlatFormListener initListener,ZsPlatform zsPlatform) {
		this.requestManager = requestManager;
		this.context =  context;
		this.initListener = initListener;
		this.zsPlatform = zsPlatform;
		initializeIp();
	}

	public static boolean initBySplash = false;
	/**
	 * Fills the caller's map in place; any existing entries with these keys are overwritten. Login
	 * values come from static LoginInfomayi fields, so after exitGameSuccess they are sent as
	 * empty strings.
	 */
	public void payMapSet(HashMap<String, String> map) {

		map.put("game", GameInfo.getInstance().getGameId());
		map.put("userIP", GameInfo.getInstance().getWifiIp());

		map.put(
				"pid",
				GameInfo.getInstance().getPlatform() );


		map.put(
				"cid",
				GameInfo.getInstance().getChannel() );
		map.put(
				"areaid",
				GameInfo.getInstance().getArea() );
		// Builds pdata from the current IP and version instead of reusing zsPlatform.pdata, so a
		// lookup that has since finished is reflected here.
		map.put("pdata",OutilTool.addCommonInfo(context, GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion()));
		map.put("aid", GameInfo.getInstance().getAdId());
		map.put("atype", GameInfo.getInstance().getAdType());

		map.put("token", LoginInfomayi.zhognshangToken);
		map.put("account", LoginInfomayi.zhognshangAccount);
		map.put("uid", LoginInfomayi.zhognshangUid);
		map.put("pkid", GameInfo.getInstance().getPkId());
		map.put("pcid", GameInfo.getInstance().getPcId());
		map.put("lid", GameInfo.getInstance().getLid());
		map.put("mac", GameInfo.getInstance().getMac());
				} 
	
	
	
	/**
	 * Resets the entry and online flags before reporting offline. Unlike onStop, it reports
	 * offline even if no online report was made.
	 */
	public void exitGameSuccess() {
		zsPlatform.is_enter_gameview = false;
		zsPlatform.isonlienPal = false;
		zsPlatform. openVipUrl = false;
		zsPlatform. vipUrl = null;
		requestManager.statisticsOnline(false, context);
		LoginInfomayi.zhognshangUid = "";
		LoginInfomayi.zhognshangToken = "";
		LoginInfomayi.zhognshangAccount = "";
		// 重置年龄
		LoginInfomayi.age = -1;
		HashMap<String, String> m= new HashMap<String, String>();
		m.put("exit", "exit");
		// The ExitApp event is sent before the listener is told, and the listener sees login state
		// that is already cleared; 1 is the result code and the bundle is empty.
		ZsReport.getInstance().onCustomEvent(context, "ExitApp", m);
		initListener.ExitCallback(1, new Bundle());
	}

	public void onPause() {

	}

	public void onResume() {

		// Online is re-reported only when every condition holds: a token exists, the server is
		// neither "0" nor empty, the game view was entered and online is not already reported. A
		// server of null would throw at the equals call.
		if (!TextUtils.isEmpty(LoginInfomayi.zhognshangToken)) {
			if( GameInfo.getInstance() != null && !GameInfo.getInstance().getServer().equals("0")) {
				if (zsPlatform.is_enter_gameview && !"".equals(GameInfo.getInstance().getServer()) && !zsPlatform.isonlienPal) {
					LogUtil.d("**********************************//////sss369");
					// The flag is set before the request, so repeated resumes send a single online
					// report until onStop clears it.
					zsPlatform.isonlienPal = true;
					requestManager.statisticsOnline(true, context);
				}
			}
		}
		// 启动心跳服务
		if (!HeartbeatService.isRunning(context)) {
			Intent intent = new Intent(context.getApplicationContext(), HeartbeatService.class);
			// Limits the intent to this app's own package.
			intent.setPackage(context.getPackageName());
			context.startService(intent);
			context.bindService(intent,

					new ServiceConnection() {
						@Override
						public void onServiceConnected(ComponentName name, IBinder service) {

						}

						@Override
						public void onServiceDisconnected(ComponentName name) {

						}
					}, Context.BIND_AUTO_CREATE);
		}

	}

	public void onStop() {
		/**
		 * 游戏退出到后台
		 */
		if (zsPlatform.isonlienPal) {
			zsPlatform.isonlienPal = false;
			requestManager.statisticsOnline(false, context);
		}
	}

	/**
	 * 统计登录
	 */
	public void loginServer() {
		// For example, with server "12" and not yet online, the flag is set, online is reported
		// and then the login entry is sent. With server "0" only the login entry is sent. An empty
		// server throws.
		if (GameInfo.getInstance() != null) {
			if (!zsPlatform.isonlienPal) {
				if (GameInfo.getInstance().getServer().equals("")) {
					throw new NullPointerException("游戏 Server 为空，统计功能受到影响");
				}
				if (!GameInfo.getInstance().getServer().equals("0")) {
					zsPlatform.isonlienPal = true;
					requestManager.statisticsOnline(true, context);
				}
			}
		}
		// Sent on every call, even if GameInfo is null or online was already reported.
		requestManager.statisticsLoginEntry(null, zsPlatform.pdata);

	}
	/**
	 * Marks the player online with no check of server, token or role level.
	 */
	public void initRedPacket() {
		if(GameInfo.getInstance()!= null){
			if(!zsPlatform.isonlienPal){
				zsPlatform.isonlienPal =true;
				requestManager.statisticsOnline(true, context);
			}
		}
		
	}
	/**
	 * Role creation, level and pre-login statistics only forward pdata; they change no flags.
	 */
	public void createRoleInfo() {
		requestManager.statisticsCreateRole(null,zsPlatform. pdata);

	}

	public void postRoleLevel() {
		requestManager.statisticsLevel(null, zsPlatform.pdata);
	}

	public void loginServerBefore() {
		requestManager.statisticsLoginEntryBefore(null, zsPlatform.pdata);
	}

	public void entryGameView() {
		// An empty role level skips the online report entirely.
		if (GameInfo.getInstance() != null &&!GameInfo.getInstance().getRoleLevel().equals("")) {
			if (!zsPlatform.isonlienPal) {
				if (GameInfo.getInstance().getServer().equals("")) {
					throw new NullPointerException("游戏 Server 为空，统计功能受到影响");
				}
				// Online is skipped only when both server and role level are "0". Server "0" with
				// level "5" still reports online.
				if (!(GameInfo.getInstance().getServer().equals("0") && GameInfo
						.getInstance().getRoleLevel().equals("0"))) {
					zsPlatform.isonlienPal = true;
					requestManager.statisticsOnline(true, context);
				}
			}
		}
		// The game-view statistic is always sent, whether or not online was reported.
		requestManager.statisticsLogingame_view(null, zsPlatform.pdata);
	}



	/**
	 * At most two IP requests are made on any path. Every final branch ends with the same three
	 * steps: store the IP, rebuild pdata, upload any saved error log.
	 */
	private void initializeIp() {
		LogUtil.e("initializeIp");
		// 读取 open_delay 配置，其结果不影响下面的请求
		MultiConfigHelper.getMultiFile(context)
				.getProperty("open_delay", "0");

		if(OutilTool.isNetworkAvailable(context)) {
			requestManager.getWIFItimeip(new RequestCallBack() {
				public void onRequestSuccess(String result) {
					// An empty first result is retried instead of being stored.
					if (TextUtils.isEmpty(result)) {
						// 返回值有问题，则重新调用一次获取IP
						requestManager.getWIFItimeip(new RequestCallBack() {
							@Override
							public void onRequestSuccess(String result) {
								if (TextUtils.isEmpty(result)) {
									result = "0.0.0.0";
								}
								// 赋值IP
								GameInfo.getInstance().setWifiIp(result);
								// pdata must be rebuilt after setWifiIp, since addCommonInfo is
								// given the newly stored IP.
								zsPlatform. pdata = OutilTool.addCommonInfo(context,
										GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
								// 获取未上传错误日志参数
								RequestParams requestParams = SPUtils.getSdkError(context);
								if (requestParams != null) {
									// 上传日志
									requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), requestParams);
								}
							}

							@Override
							public void onRequestError(String errorMsg) {
								LogUtil.e("2nd IP Request Error (Inside Success)");
								// 失败0.0.0.0
								GameInfo.getInstance().setWifiIp("0.0.0.0");
								zsPlatform. pdata = OutilTool.addCommonInfo(context,
										GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
								// 获取未上传错误日志参数
								RequestParams requestParams = SPUtils.getSdkError(context);
								if (requestParams != null) {
									// 上传日志
									requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), requestParams);
								}

							}

							@Override
							public void onRequestTimeout(String timeoutMsg) {
								LogUtil.e("2nd IP Request Timeout (Inside Success)");
								// 失败0.0.0.0
								GameInfo.getInstance().setWifiIp("0.0.0.0");
								zsPlatform. pdata = OutilTool.addCommonInfo(context,
										GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
								// 获取未上传错误日志参数
								RequestParams requestParams = SPUtils.getSdkError(context);
								if (requestParams != null) {
									// 上传日志
									requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), requestParams);
								}
							}
						}, false);
					} else {
						// 赋值IP
						GameInfo.getInstance().setWifiIp(result);
						zsPlatform. pdata = OutilTool.addCommonInfo(context,
								GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
						// 获取未上传错误日志参数
						RequestParams requestParams = SPUtils.getSdkError(context);
						if (requestParams != null) {
							// 上传日志
							requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), requestParams);
						}
					}

				}

				public void onRequestError(String errorMsg) {
					LogUtil.e("IP Request Error");
					// 失败的话，重新获取一次IP
					requestManager.getWIFItimeip(new RequestCallBack() {
						@Override
						public void onRequestSuccess(String result) {
							if (TextUtils.isEmpty(result)) {
								result = "0.0.0.0";
							}
							// 赋值IP
							GameInfo.getInstance().setWifiIp(result);
							zsPlatform. pdata = OutilTool.addCommonInfo(context,
									GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
							// 获取未上传错误日志参数
							RequestParams requestParams = SPUtils.getSdkError(context);
							if (requestParams != null) {
								// 上传日志
								requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), requestParams);
							}

						}

						@Override
						public void onRequestError(String errorMsg) {
							LogUtil.e("2nd IP Request Error (Inside Error)");
							// 失败0.0.0.0
							GameInfo.getInstance().setWifiIp("0.0.0.0");
							zsPlatform. pdata = OutilTool.addCommonInfo(context,
									GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
							// 获取未上传错误日志参数
							RequestParams requestParams = SPUtils.getSdkError(context);
							if (requestParams != null) {
								// 上传日志
								requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), requestParams);
							}

						}

						@Override
						public void onRequestTimeout(String timeoutMsg) {
							LogUtil.e("2nd IP Request Timeout (Inside Error)");
							// 失败0.0.0.0
							GameInfo.getInstance().setWifiIp("0.0.0.0");
							zsPlatform. pdata = OutilTool.addCommonInfo(context,
									GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
							// 获取未上传错误日志参数
							RequestParams requestParams = SPUtils.getSdkError(context);
							if (requestParams != null) {
								// 上传日志
								requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), requestParams);
							}
						}
					}, false);
				}

				public void onRequestTimeout(String timeoutMsg) {
					LogUtil.e("IP Request Timeout");
					// 失败的话，重新获取一次IP
					requestManager.getWIFItimeip(new RequestCallBack() {
						@Override
						public void onRequestSuccess(String result) {
							if (TextUtils.isEmpty(result)) {
								result = "0.0.0.0";
							}
							// 赋值IP
							GameInfo.getInstance().setWifiIp(result);
							zsPlatform. pdata = OutilTool.addCommonInfo(context,
									GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
							// 获取未上传错误日志参数
							RequestParams requestParams = SPUtils.getSdkError(context);
							if (requestParams != null) {
								// 上传日志
								requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), requestParams);
							}

						}

						@Override
						public void onRequestError(String errorMsg) {
							LogUtil.e("2nd IP Request Error (Inside Timeout)");
							// 失败0.0.0.0
							GameInfo.getInstance().setWifiIp("0.0.0.0");
							zsPlatform. pdata = OutilTool.addCommonInfo(context,
									GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
							// 获取未上传错误日志参数
							RequestParams requestParams = SPUtils.getSdkError(context);
							if (requestParams != null) {
								// 上传日志
								requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), requestParams);
							}

						}

						@Override
						public void onRequestTimeout(String timeoutMsg) {
							LogUtil.e("2nd IP Request Timeout (Inside Timeout)");
							// 失败0.0.0.0
							GameInfo.getInstance().setWifiIp("0.0.0.0");
							zsPlatform. pdata = OutilTool.addCommonInfo(context,
									GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
							// 获取未上传错误日志参数
							RequestParams requestParams = SPUtils.getSdkError(context);
							if (requestParams != null) {
								// 上传日志
								requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), requestParams);
							}
						}
					}, false);
				}
			}, false);
		} else {
			// Without network nothing is stored, so the IP and pdata keep whatever values they
			// already had.
			LogUtil.e("网络异常，无法获取 IP");
		}
	}




}
