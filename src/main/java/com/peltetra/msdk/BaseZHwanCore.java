/*
 * Base of the platform wrapper. A subclass supplies getPlatform, and init builds the platform
 * through initZSPlatformRequest, initSwitchPlatform and initSuccess, storing it in the static
 * sdkapi. Because sdkapi, instance and lock are static, all instances share one platform and the
 * subclass can keep a single instance. onRequestPermissionsResult, setContext and onActivityResult
 * forward on the caller's thread instead of posting. The stored context is what init passes to
 * getPlatform.
 */
package com.peltetra.msdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorbenia.rywebshell.utils.LogUtil;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.listener.TgQQvipListener;
import com.peltetra.msdk.api.listener.ZSSdkInterface;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Forwards each call to sdkapi, the platform object built by getPlatform during init. Most calls
 * are posted to the main looper and test sdkapi when they run, not when called. Without sdkapi,
 * login, pay, showFolatcent and hideFolatcent report InitCallback(2) with an errorMessage to the
 * listener that init set (before init there is none, and they are dropped); the other calls are
 * dropped.
 */
public abstract class BaseZHwanCore implements ZSSdkInterface {
	/**
	 * The shared instance, created lazily by ZSwanCore.getInstance under lock.
	 */
	protected static ZSwanCore instance = null;

	protected Context context;
	/**
	 * Zero-length array used only as a monitor for creating the instance.
	 */
	protected static byte[] lock = new byte[0];// 互斥量
	/**
	 * Written by initSwitchPlatform and read by every forwarding method; null until init has run.
	 */
	public static ZSSdkInterface sdkapi = null;
	
	/**
	 * Set by init; initSuccess reports failure to this field rather than to its own argument.
	 */
	public TgPlatFormListener platformInitListener;

	@Override
	public void login(final Context context) {
		// A new main-looper handler is made on each call. The context is captured as final, so the
		// posted runnable uses the value passed now even if setContext changes this.context later.
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				com.peltetra.utils.LogUtil.d("--------1" + context);
				// Tested when the runnable runs, so a login posted just before init sets sdkapi
				// still goes through.
				if (sdkapi == null) {
					final Bundle bundle = new Bundle();
					bundle.putString("errorMessage", "初始化还未完成");
					// Code 2 with this message is the not-initialized report used throughout this
					// class.
					if (platformInitListener != null) {
						platformInitListener.InitCallback(2, bundle);
					}
					return;
				} else {
					sdkapi.login(context);
					com.peltetra.utils.LogUtil.d("----------2");
				}
			}
		});

	}
	
	@Override
	public void changeAccount(final Context context) {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
				} else {
					sdkapi.changeAccount(context);
				}
		}});
	}

	@Override
	public void exitGame(final Context context) {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
				} else {
					sdkapi.exitGame(context);
				}
		}});
	}

	@Override
	public void zhuxiao(final Context context) {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
				} else {
					sdkapi.zhuxiao(context);
				}
		}});
	}

	@Override
	public void tgreleaseResource(final Context context) {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
				} else {
					sdkapi.tgreleaseResource(context);
				}
		}});
	}

	@Override
	public void pay(final Context context, final HashMap<String, String> payinfojson) {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
					final Bundle bundle = new Bundle();
					bundle.putString("errorMessage", "初始化还未完成");
					if (platformInitListener != null) {
						platformInitListener.InitCallback(2, bundle);
					}
					return;
				} else {
					// Logs the whole payment map, then hands the same map object to the platform.
					com.peltetra.utils.LogUtil.d("支付cp" + payinfojson.toString());
					sdkapi.pay(context, payinfojson);
				}
		}});
	}

	@Override
	public void showFolatcent() {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
					final Bundle bundle = new Bundle();
					bundle.putString("errorMessage", "初始化还未完成");
					if (platformInitListener != null) {
						platformInitListener.InitCallback(2, bundle);
					}
					return;
				} else {
					sdkapi.showFolatcent();
				}
		}});
	}

	@Override
	public void hideFolatcent() {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
					final Bundle bundle = new Bundle();
					bundle.putString("errorMessage", "初始化还未完成");
					if (platformInitListener != null) {
						platformInitListener.InitCallback(2, bundle);
					}
					return;
				} else {
					sdkapi.hideFolatcent();
				}
		}});
	}

	@Override
	public void sendInfoAboutGame(final String eventName, final HashMap<String, String> maps) {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
				} else {
					sdkapi.sendInfoAboutGame(eventName, maps);
				}
		}});
	}

	@Override
	public void tgpla_qq_members(final HashMap<String, String> info, final TgQQvipListener listener) {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
				} else {
					sdkapi.tgpla_qq_members(info,listener);
				}
		}});
	}

	@Override
	public void gameAntiAddiction_realname() {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
				} else {
					sdkapi.gameAntiAddiction_realname();
				}
		}});
	}

	@Override
	public void onStart() {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		// Lifecycle calls are posted too, so they reach the platform after work already queued on
		// the main thread, not inside the activity callback itself.
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
				} else {
					sdkapi.onStart();
				}
		}});
	}

	@Override
	public void onResume() {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
				} else {
					sdkapi.onResume();
				}
		}});
	}

	@Override
	public void onPause() {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
				} else {
					sdkapi.onPause();
				}
		}});
	}

	@Override
	public void onStop() {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
				} else {
					sdkapi.onStop();
				}
		}});
	}

	@Override
	public void onDestroy() {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
				} else {
					sdkapi.onDestroy();
				}
		}});
	}

	@Override
	public void onRestart() {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
				} else {
					sdkapi.onRestart();
				}
		}});
	}

	@Override
	public void onNewIntent(final Intent intent) {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {

				} else {
					sdkapi.onNewIntent(intent);
				}
		}});
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {
				} else {
					sdkapi.onWindowFocusChanged(hasFocus);
				}
		}});
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		Handler mainThread =new Handler(Looper.getMainLooper());	//主线程的handler,回调在主线程
		mainThread.post(new Runnable(){
			public void run(){
				if (sdkapi == null) {

				} else {
					sdkapi.onConfigurationChanged(newConfig);
				}
		}});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		com.peltetra.utils.LogUtil.v("zss", "onRequestPermissionsResult(" + requestCode + ", " + Arrays.toString(permissions) + ", " + Arrays.toString(grantResults) + ")");
		// Forwarded synchronously on the caller's thread after logging both arrays through
		// Arrays.toString.
		if (sdkapi == null) {
		} else {
			sdkapi.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void setContext(final Context context) {
		// Stored even without a platform so that a later init can build one from it, although init
		// also overwrites this field.
		this.context = context;

		if (sdkapi == null) {
		} else {
			// With a platform in place, the new context is passed on at once.
			sdkapi.setContext(context);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (sdkapi != null) {
			// Forwarded directly; without sdkapi the result is ignored.
			sdkapi.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * All three overloads log at debug level through LogUtil.INSTANCE; the longer forms join code
	 * and message with " --- ".
	 */
	public static void sendLog(String msg) {
		LogUtil.INSTANCE.d(msg);
	}

	public static void sendLog(String msgCode, String msg) {
		LogUtil.INSTANCE.d(msgCode + " --- " + msg);
	}
	
	public static void sendLog(int lv, String msgCode, String msg) {
		LogUtil.INSTANCE.d(msgCode + " --- " + msg);
	}

	/**
	 * Called once per init with the stored context and the init listener; its result becomes
	 * sdkapi, and a null result makes initSuccess report code 2.
	 */
	public abstract ZSSdkInterface getPlatform(Context context, TgPlatFormListener listener);


	/**
	 * Listener and context must be set before initSwitchPlatform, which reads this.context. Unlike
	 * most calls, init runs on the caller thread, synchronized on this object.
	 */
	public synchronized void init(final Context context,String gameId,  final TgPlatFormListener listener) {
		// Listener and context are stored before the platform is built, because initSwitchPlatform
		// reads this.context and initSuccess reports failure through this.platformInitListener.
		this.platformInitListener = listener;
		this.context = context;
		initZSPlatformRequest(listener);
	}

	public void initZSPlatformRequest(final TgPlatFormListener platformInitListener) {
		initSwitchPlatform(platformInitListener);
	}

	private void initSwitchPlatform(final TgPlatFormListener platformInitListener) {
		com.peltetra.utils.LogUtil.d("初始化前");
		// A second init replaces sdkapi with a newly built platform.
		sdkapi = getPlatform(context, platformInitListener);
		initSuccess(platformInitListener);
	}

	@Override
	public void initSuccess(final TgPlatFormListener platformInitListener){
		// Example: getPlatform returns null, so InitCallback(2) with the errorMessage bundle goes
		// to the stored listener, and no platform initSuccess is called.
		if (sdkapi == null) {
			final Bundle bundle = new Bundle();
			bundle.putString("errorMessage", "初始化还未完成");
			if (this.platformInitListener != null) {
				this.platformInitListener.InitCallback(2, bundle);
			}
			return;
		} else {
			// On success the argument listener, not the stored field, is passed on; when called
			// through init both are the same object.
			sdkapi.initSuccess(platformInitListener);
		}
	}

}
