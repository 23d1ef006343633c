package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

// 完成流程，返回base64字符串，触发结束回调
public class FinishCallbackTask implements Runnable {

    public final FaceWillFragment fragment;
    public final String valueOne;
    public final String valueTwo;
    public final String valueThree;

    public FinishCallbackTask(FaceWillFragment fragment, String a, String b, String c) {
        this.fragment = fragment;
        this.valueOne = a;
        this.valueTwo = b;
        this.valueThree = c;
    }

    @Override
    public void run() {
        if (fragment.finishCallback != null) {
            // Passes the three values unchanged plus the merged bitmap string, which may still be
            // null if no merge finished.
            fragment.finishCallback.onFinish(valueOne, valueTwo, valueThree, fragment.mergedBitmapString);
        }
    }
}
