/*
 * Runnable that resets the wave view's bar heights and then removes it from layout with GONE;
 * ShowAsrWaitTipTask performs the same two steps.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

import android.view.View;

//异步任务，隐藏波形图
public class HideWaveTask implements Runnable {

    public final FaceWillFragment fragment;

    public HideWaveTask(FaceWillFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.waveView.resetHeights();
        fragment.waveView.setVisibility(View.GONE);
    }
}
