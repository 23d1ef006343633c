// Stand-in for the vendor auth SDK's loading text widget, with only what loading/DotAnimator
// calls: the elapsed time (a/b), the step between dots (e), the time after which the dots stop
// (g) and the DotAnimator it reposts (h). A dot every 500 ms, three dots at most.
package com.tencent.authsdk.widget;

import android.content.Context;
import android.widget.TextView;

import loading.DotAnimator;

public class LoadingTextView extends TextView {
    private int elapsed;
    private final int step = 500;
    private final int limit = 1500;
    private final Runnable dots = new DotAnimator(this);

    public LoadingTextView(Context context) {
        super(context);
    }

    public static int a(LoadingTextView view) {
        return view.elapsed;
    }

    public static void b(LoadingTextView view, int elapsed) {
        view.elapsed = elapsed;
    }

    public static int e(LoadingTextView view) {
        return view.step;
    }

    public static int g(LoadingTextView view) {
        return view.limit;
    }

    public static Runnable h(LoadingTextView view) {
        return view.dots;
    }
}
