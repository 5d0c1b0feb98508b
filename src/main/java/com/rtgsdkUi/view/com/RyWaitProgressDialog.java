/*
 * A title-less dialog whose only content is an indeterminate ProgressBar padded by 20 dp; outside
 * touches do not close it, but back still can. At density 2.0, for example, the padding is 40
 * pixels on each side.
 */
package com.rtgsdkUi.view.com;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 请求等待对话框：居中的转圈进度条
 */
public class RyWaitProgressDialog extends Dialog {

    public RyWaitProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progressBar = new ProgressBar(context);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        progressBar.setPadding(padding, padding, padding, padding);
        setContentView(progressBar);
        setCanceledOnTouchOutside(false);
    }
}
