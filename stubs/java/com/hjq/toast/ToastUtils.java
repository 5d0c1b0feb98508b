// Replacement (stand-in) for com.hjq.toast.ToastUtils of the Toaster library, which is not served here.
// Only the members the app calls: init(Application) and show(CharSequence), shown as a real Toast.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private static Application sApplication;
    private static Handler sMainHandler;

    private ToastUtils() {
    }

    /** 保存 Application，之后 show() 用它创建 Toast。 */
    public static void init(Application application) {
        sApplication = application;
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    /** 显示一个短 Toast；不在主线程时投递到主线程。 */
    public static void show(final CharSequence text) {
        final Application application = sApplication;
        if (application == null) {
            throw new IllegalStateException("ToastUtils has not been initialized");
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
