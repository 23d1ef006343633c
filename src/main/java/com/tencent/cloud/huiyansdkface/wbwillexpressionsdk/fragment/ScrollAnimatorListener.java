/*
 * Logs the text scroll animation's lifecycle and, when it ends, stores the text view's scroll
 * offset in scrollBase. Android also calls onAnimationEnd after a cancel, so scrollBase is updated
 * in that case too.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

import android.animation.Animator;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public class ScrollAnimatorListener implements Animator.AnimatorListener {

    public final FaceWillFragment fragment;

    public ScrollAnimatorListener(FaceWillFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        WLogger.i("FaceWillFragment", "scroll animator start");
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        fragment.scrollBase = fragment.expressTextView.getScrollY();
        WLogger.i("FaceWillFragment", "scroll animator end：" + fragment.scrollBase);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        WLogger.i("FaceWillFragment", "scroll animator cancel");
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        WLogger.i("FaceWillFragment", "scroll animator repeat");
    }
}
