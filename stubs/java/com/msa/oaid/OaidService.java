// Stand-in for the device's OAID (MSA) service: on a phone the OAID comes from the vendor's identifier
// service (MSA SDK), which a JVM does not have. This stand-in answers at once on the calling thread with the
// id in the system property "oaid" when it is set, and otherwise reports that the device does not support OAID.
package com.msa.oaid;

import android.content.Context;

public final class OaidService {

    /** The service's answer: supported is false (and oaid null) when the device has no OAID. */
    public interface Listener {
        void onResult(boolean supported, String oaid);
    }

    private OaidService() {
    }

    public static void requestOaid(Context context, Listener listener) {
        String oaid = System.getProperty("oaid");
        if (oaid == null || oaid.isEmpty()) {
            listener.onResult(false, null);
        } else {
            listener.onResult(true, oaid);
        }
    }
}
