/*
 * Concrete singleton: getInstance creates the one instance lazily with a second check inside lock,
 * and getPlatform builds a new _ZSwan from the given context and listener.
 */
package com.peltetra.msdk;

import android.content.Context;

import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.listener.ZSSdkInterface;
import com.peltetra.msdk.api.sdk._ZSwan;

public class ZSwanCore extends BaseZHwanCore {
	private ZSwanCore() {
	}

	public static ZSwanCore getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ZSwanCore();
				}
			}
		}
		return instance;
	}

	@Override
	public ZSSdkInterface getPlatform(Context context,TgPlatFormListener listener) {
		return new _ZSwan(context, listener);
	}
}
