/*
 * Finds a reachable server domain by probing the configured domains one at a time, then rewrites
 * request URLs to use it. checkHost starts the chain at index 0, and each error or timeout
 * callback probes the next index. The first success stores that domain in the volatile host field,
 * which replaceHost reads.
 */
package com.peltetra.msdk.api;

import android.text.TextUtils;

import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilString;
import com.peltetra.utils.LogUtil;

/**
 * 服务器域名检测：依次探测 DomainConfig 的域名（assets/domains.xml，应用启动时读入），
 * 保留第一个有响应的域名，请求地址中的 OutilString.BASE_DOMAIN 换成它。
 */
public enum HostChecker {

    INSTANCE;

    /** 检测通过的域名，没有时为 null */
    private volatile String host;

    /** 从第一个域名开始探测；全部无响应时清除已保留的域名 */
    public void checkHost(RequestManager requestManager) {
        String[] domains = DomainConfig.INSTANCE.getDomains();
        if (domains == null || domains.length == 0) {
            LogUtil.e("HostChecker", "没有可检测的域名");
            return;
        }
        probe(requestManager, domains, 0);
    }

    /**
     * With three domains where the first two fail, probe runs for index 0, 1 and 2, and a success
     * at 2 sets host to domains[2]. One more failure would reach index 3 and clear host, so
     * replaceHost returns URLs unchanged.
     */
    private void probe(final RequestManager requestManager, final String[] domains, final int index) {
        if (index >= domains.length) {
            LogUtil.e("HostChecker", "所有域名均无响应");
            host = null;
            return;
        }
        requestManager.checkHost(OutilString.CHECK_HOST, domains, index, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                host = domains[index];
                LogUtil.d("HostChecker", "使用域名：" + host);
            }

            @Override
            public void onRequestError(String errorMsg) {
                probe(requestManager, domains, index + 1);
            }

            @Override
            public void onRequestTimeout(String timeoutMsg) {
                probe(requestManager, domains, index + 1);
            }
        });
    }

    /** 把 url 中的 BASE_DOMAIN 换成检测通过的域名；还没有可用域名或 url 为空时原样返回 */
    public String replaceHost(String url) {
        // Reads the volatile field once, so the empty check and the replacement use the same
        // value.
        String current = host;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(current)) {
            return url;
        }
        return url.replace(OutilString.BASE_DOMAIN, current);
    }
}
