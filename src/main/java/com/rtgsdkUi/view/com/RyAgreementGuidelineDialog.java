/*
 * Shows the privacy policy page in a WebView inside a dialog with agree and disagree buttons, and
 * reports the choice to a callback. Both cancel flags are off, so back presses and outside touches
 * cannot close it, and one of the two buttons must be tapped.
 */
package com.rtgsdkUi.view.com;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltetra.means.OutilString;
import com.peltetra.means.ResourceUtil;

/**
 * 首次打开时的用户协议与隐私政策对话框：同意 -> onAgree，不同意 -> onCancel。不可取消。
 */
public class RyAgreementGuidelineDialog extends Dialog {

    public interface AgreementGuidelineCallback {
        void onAgree();

        void onCancel();
    }

    public RyAgreementGuidelineDialog(Activity activity, final AgreementGuidelineCallback callback) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(activity, "ry_agreement_guideline_dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        WebView webView = findViewById(ResourceUtil.getViewId(activity, "wv_agreement_guideline"));
        // 协议页内的链接留在对话框的 WebView 中打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(OutilString.PRIVACY_POLICY);

        // Each button dismisses the dialog before calling back, so the callback runs with the
        // dialog already gone.
        findViewById(ResourceUtil.getViewId(activity, "btn_agree")).setOnClickListener(v -> {
            dismiss();
            callback.onAgree();
        });
        findViewById(ResourceUtil.getViewId(activity, "btn_disagree")).setOnClickListener(v -> {
            dismiss();
            callback.onCancel();
        });
    }
}
