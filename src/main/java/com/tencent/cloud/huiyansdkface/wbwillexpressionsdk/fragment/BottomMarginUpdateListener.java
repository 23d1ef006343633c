/*
 * Applies one frame of the text drop animation. As the animated value rises from 0 to the starting
 * bottom margin, the text container's margin shrinks by that value and the audio layout grows to
 * the same height, so the two always sum to the start margin.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class BottomMarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final FaceWillFragment fragment;
    public final int bottomMargin;

    public BottomMarginUpdateListener(FaceWillFragment fragment, int bottomMargin) {
        this.fragment = fragment;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {

        int animatedValue = (int) valueAnimator.getAnimatedValue();

        RelativeLayout.LayoutParams relLp = (RelativeLayout.LayoutParams) fragment.textAniContainer.getLayoutParams();
        // With bottomMargin 120 and an animated value of 30, the margin becomes 90 and the height
        // 30; at the last frame the margin is 0 and the height 120.
        relLp.bottomMargin = bottomMargin - animatedValue;
        fragment.textAniContainer.setLayoutParams(relLp);

        ViewGroup.LayoutParams lLp = fragment.audioLayout.getLayoutParams();
        lLp.height = animatedValue;
        fragment.audioLayout.setLayoutParams(lLp);
    }
}
