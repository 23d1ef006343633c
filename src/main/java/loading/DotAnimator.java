/*
 * A Runnable bound to one LoadingTextView. Each time it runs it updates values read from the view,
 * stops if a check on them fails, and otherwise adds a dot to the text and schedules a further
 * runnable on the view after a delay.
 */
package loading;

import com.tencent.authsdk.widget.LoadingTextView;

/**
 * 点动画处理
 */
public class DotAnimator implements Runnable {

    public final LoadingTextView view;

    public DotAnimator(LoadingTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        LoadingTextView.b(view,LoadingTextView.a(this.view) + LoadingTextView.e(this.view));
        if (LoadingTextView.a(this.view) > LoadingTextView.g(this.view)) {
            return;
        }
        // Each run that passes the check adds exactly one "." to the text shown.
        String text = this.view.getText().toString() + ".";
        this.view.setText(text);
        // postDelayed queues the runnable on the view's message queue, so the next step runs on
        // the UI thread after the delay.
        this.view.postDelayed(LoadingTextView.h(this.view), LoadingTextView.e(this.view));
    }
}
