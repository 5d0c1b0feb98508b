/*
 * A ZsPlatform variant whose only working hook is initPlatform, which starts ZsReport and reports
 * success code 1 to the listener with "isexit" set to the splash flag. The login, payment,
 * real-name, polling and timeout hooks do nothing.
 */
package com.peltetra.msdk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.soldano.report.ZsReport;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.http.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

public class _ZSwan extends ZsPlatform{
	protected TgPlatFormListener platFormListener;
	public _ZSwan(Context context, TgPlatFormListener initListener) {
		super(context, initListener);
		platFormListener = initListener;
	}

	@Override
	protected void initPlatform(TgPlatFormListener initListener,boolean isInitBySplash) {
		// The cast throws ClassCastException unless the context passed to the constructor is an
		// Activity.
		ZsReport.getInstance().onCreate( (Activity) context);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isexit", isInitBySplash);
		initListener.InitCallback(1, bundle);
	}
	
	protected void loginPlatform(final RequestParams params,final  LoginInfomayi info,final int state) {
	}
	
	@Override
	protected void game_more_realname_login(final Bundle bundle, final int recodeCode){
		
	}
	@Override
	protected void game_more_realname() {
	}

	@Override
	protected void payPlatform(RequestParams params2, Context context,
			HashMap<String, String> args, JSONObject CTCCPAYCODE) {

	}
	
	
	@Override
	protected void polling_judge() {
	}
	
	@Override
	protected void overTimePlatformDeal() {
	}
	
	
}
