/*
 * Android service that, while alive, sends an online report through RequestManager one second
 * after creation and every five minutes after that. The public static strings are read fresh on
 * each send, so updates made elsewhere show up in the next report. The static service reference
 * marks the instance as running between onCreate and onDestroy.
 */
package com.peltetra.means;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.peltetra.core.RequestManager;

@SuppressWarnings("deprecation")
public class ZS_tongji_onlie_server extends Service {

	private static volatile ZS_tongji_onlie_server service;
	private Context mContext;
	private Handler handler = new Handler();
	
	private int time_temp = 1000 ;//xx 秒之后启动
	private int intCounter = 1;
	private long mMsgCreateTime = 0l;
	private boolean mHasNewMsg = false;

	public static String pid = "";// 项目id
	public static String uid = "";// 用户id
	public static String cid = "";// 渠道id
	public static String aid = "";// 游戏id
	public static String game = "";// 游戏名称
	public static String areaId = "";// 区服id
	public static String server = "";// 区服名称
	public static String role = "";// 角色名称
	public static String roleLevel = "";// 角色等级
	public static String adtype = "";// 广告类型
	public static String wifi = "";// wifi信号等级
	public static String version = "";// 客户端版本
	public static String pkid = "0";// 推广子渠道

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		mContext = this;
		requestManager = new RequestManager(this);
		// requestManager is set before posting because mTasks calls it when it runs.
		handler.postDelayed(mTasks, time_temp);//上报时间  xx 秒之后启动
		super.onCreate();
		service = this;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
 	protected RequestManager requestManager = null;

	@Override
	public void onDestroy() {
		// Removing the pending callback ends the loop, since each run posts the next one.
		handler.removeCallbacks(mTasks);
		intCounter = 0;
		mMsgCreateTime = 0l;
		super.onDestroy();
		service = null;
	}
	
	private Runnable mTasks = new Runnable() {
		public void run() {
			intCounter++;
			requestManager.onlineSend(pid,uid,cid,aid,game,areaId,server,role,roleLevel,adtype,wifi,version,pkid,null);
			// 5 * 60 * 1000 = 300000 ms; the task reposts itself until onDestroy removes it.
			handler.postDelayed(mTasks, 5 * 60 * 1000);//以后每5分钟循环执行一次
		}
	};
	
	
	/**
	 * 服务是否运行
	 * @return
	 */
	public static boolean isServiceRunning() {
		return service != null;
	}
}
