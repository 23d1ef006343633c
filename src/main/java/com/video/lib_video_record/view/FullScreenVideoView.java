/*
 * A VideoView whose measured size is always the default display's width and height, so the video
 * surface fills the display.
 */
package com.video.lib_video_record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * 通过设置宽高，来设置VideoView的边界，
 * 来实现全屏播放的功能
 * 其中onMeasure函数是控控件的大小
 */
public class FullScreenVideoView extends VideoView {

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = ((WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int height = ((WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        setMeasuredDimension(width, height);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

}
