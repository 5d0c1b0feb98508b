/*
 * assistActivity attaches a global-layout listener to the first child of the activity's content
 * frame; that listener holds the only reference to the helper. It must be called after
 * setContentView, because with no child it logs an error and attaches nothing. On each layout pass
 * the child's height follows the bottom of the visible window frame.
 */
package com.dorbenia.rywebshell.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 全屏模式下 adjustResize 不生效(Android bug 5497)：软键盘弹出时内容不会上移。
 * 监听内容布局的全局布局变化，把内容高度调整为可见区域的高度。
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View childOfContent;
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        if (childOfContent == null) {
            LogUtil.INSTANCE.e("AndroidBug5497Workaround: content view not set");
            return;
        }
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Skipping unchanged heights ends the loop in which requestLayout triggers yet another
        // global layout pass.
        if (usableHeightNow <= 0 || usableHeightNow == usableHeightPrevious) {
            return;
        }
        int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
        // Example: a root of 2000 px and a visible bottom of 1200 px give 800 > 500, so the child
        // becomes 1200 px. A bottom of 1900 gives 100 and restores MATCH_PARENT.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            // 键盘弹出：内容缩到可见区域
            params.height = usableHeightNow;
        } else {
            // 键盘收起：恢复占满
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        childOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }

    /** 可见区域高度；全屏时顶部从 0 开始，取 bottom 即可 */
    private int computeUsableHeight() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
