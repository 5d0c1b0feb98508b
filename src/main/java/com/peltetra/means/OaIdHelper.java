/*
 * Wraps one OaidService request. The result callback turns an unsupported device or a null id into
 * "", then deliver hands the value to the listener.
 */
package com.peltetra.means;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.msa.oaid.OaidService;
import com.peltetra.utils.LogUtil;

/**
 * 向设备的 OAID 服务查询 OAID，结果在主线程交给 AppIdsUpdater；设备不支持时给出 ""
 */
public class OaIdHelper {

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

    private final AppIdsUpdater listener;

    public OaIdHelper(AppIdsUpdater listener) {
        this.listener = listener;
    }

    public void getDeviceIds(Context context) {
        OaidService.requestOaid(context, new OaidService.Listener() {
            @Override
            public void onResult(boolean supported, String oaid) {
                LogUtil.d("OaIdHelper", "supported: " + supported + " oaid: " + oaid);
                deliver(supported && oaid != null ? oaid : "");
            }
        });
    }

    private void deliver(final String oaid) {
        // The listener is called directly on the main thread and posted otherwise, so onIdsValid
        // always runs on the main looper, once for each onResult.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onIdsValid(oaid);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onIdsValid(oaid);
                }
            });
        }
    }
}
