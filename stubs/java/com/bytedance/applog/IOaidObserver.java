// Stand-in for com.bytedance.applog.IOaidObserver of the RangersAppLog analytics SDK, which is not served here.
package com.bytedance.applog;

/** OAID 取到后的回调，在主线程调用。 */
public interface IOaidObserver {

    void onOaidLoaded(Oaid oaid);

    class Oaid {
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}
