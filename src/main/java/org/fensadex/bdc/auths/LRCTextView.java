/*
 * Shows one line of text twice, white underneath and red on top, and reveals the red copy from the
 * left by setting its width to a fraction of the white copy's width. setLrc puts the text in both
 * views and shrinks the font to fit the screen, setPercent sets the highlighted share, and the
 * stored percent is reapplied when the window becomes visible.
 */
package org.fensadex.bdc.auths;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class LRCTextView extends RelativeLayout {

    public TextView baseText;
    public TextView highlightText;

    public float percent;
    public String lrcText = "";

    public LRCTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LRCTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Lowers the size 1px at a time on a copy of the base paint until the whole string fits the
     * screen width minus this view's horizontal padding, then sets that pixel size on both views
     * so they stay aligned.
     */
    public final void fitTextToWidth(String lrc) {
        //获取屏幕宽度
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int availableWidth = screenWidth - getPaddingLeft() - getPaddingRight();
        if (availableWidth <= 0) {
            return;
        }

        TextPaint textPaint = new TextPaint(baseText.getPaint());
        float textSize = textPaint.getTextSize();

        while (textPaint.measureText(lrc) > availableWidth) {
            //每次递减size的大小
            textSize = textSize - 1;
            textPaint.setTextSize(textSize);
        }
        baseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        highlightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

    }

    public final void initViews() {
        baseText = new TextView(getContext());
        baseText.setText(this.lrcText);
        baseText.setTextColor(Color.WHITE);
        baseText.setEllipsize(null);
        baseText.setSingleLine();
        baseText.setTextSize(30);
        // Both views start at 30sp and keep at most 20 characters, because length filters also
        // apply to text given to setText.
        baseText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        highlightText = new TextView(getContext());
        highlightText.setTextColor(Color.RED);
        highlightText.setText(this.lrcText);
        highlightText.setEllipsize(null);
        highlightText.setSingleLine();
        highlightText.setTextSize(30);
        highlightText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        this.addView(baseText);
        this.addView(highlightText);
        // A zero width hides the red overlay until a percent is applied; because it is added after
        // the base view, it draws on top at the same position.
        highlightText.setWidth(0);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == View.VISIBLE) {
            // Before layout the base view's width is 0, so the stored percent is reapplied after a
            // 10 ms delay.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setPercent(percent);
                }
            }, 10);
        }

    }

    public void setLrc(String lrc) {
        this.lrcText = lrc;
        baseText.setText(lrc);
        highlightText.setText(lrc);
        if (!TextUtils.isEmpty(lrc)) {
            fitTextToWidth(lrc);
        }
    }

    public void setPercent(float percent) {
        this.percent = percent;
        // The width comes from the base view, e.g. 400px at 0.25 gives a 100px highlight; a value
        // above 1 gives a width that setSelectWidth rejects, which leaves the old highlight.
        int newWidth = (int) (getSelectWidth() * percent);
        setSelectWidth(newWidth);

    }

    private int getSelectWidth() {
        return baseText.getWidth();
    }

    private void setSelectWidth(int w) {
        if (w <= getSelectWidth()) {
            highlightText.setWidth(w);
        }
    }

}
