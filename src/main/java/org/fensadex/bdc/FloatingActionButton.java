/*
 * Provides the draggable view for the floating tip banner that FloatingActionService adds as an
 * overlay window. On construction it inflates the banner layout and renders
 * BaseApplication.tipText with the part inside the first "【…】" highlighted. It also keeps
 * references to the window manager and to the shared window parameters. Touch moves rewrite those
 * parameters so the window follows the finger, and lifting the finger pulls it back to x = 0.
 */
package org.fensadex.bdc;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;

public class FloatingActionButton extends FrameLayout {
    public Context context;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public float touchOffsetX;
    public float touchOffsetY;
    /**
     * Converts raw screen y into window y; it is -1 when the reflective lookup fails.
     */
    public int statusBarHeight;
    /**
     * True once a drag has moved the window since the last press; it decides whether touches reach
     * the normal click handling.
     */
    public boolean moved = false;

    public FloatingActionButton(Context context) {
        this(context,null);
    }

    public static FloatingActionButton create(Context context) {
        return new FloatingActionButton(context);
    }
    /**
     * Reads the internal dimension resource id by reflection and resolves it to pixels; any
     * exception is printed and -1 is returned.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c;
        Object obj;
        Field field;
        int x, sbar = -1;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }
    public final void initView() {
        View view= LayoutInflater.from(context).inflate(R.layout.layout_floating_button,null,false);
        String tipText = BaseApplication.tipText;
        // For "Bring 【ID card】 today" the parts are "Bring 【", "ID card" and "】 today", with the
        // middle one highlighted. Text ending in "】" leaves a single item once split drops the
        // empty tail, so it is shown unformatted.
        if(null != tipText && tipText.contains("【")){
            String[] texts = tipText.split("【", 2);
            if(texts.length > 1){
                String text1 = texts[0]+"【";
                String[] items = texts[1].split("】");
                if(items.length > 1){
                    String text2 = items[0];
                    // Only the first "【" and "】" split the text; later markers stay in the last part.
                    String text3 = texts[1].substring(text2.length());
                   tipText =  ("<font color=\"#a94442\">"+text1+"</font>")+ ("<strong color=\"#0000FF\">"+text2+"</strong>")+("<font color=\"#a94442\">"+text3+"</font>");
                }
            }
        }
        ((TextView)view.findViewById(R.id.text1)).setText(Html.fromHtml(tipText));
        addView(view,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // This is the object the service configured before creating this view, so moves here
        // change the live window's parameters.
        layoutParams = ((BaseApplication)getContext().getApplicationContext()).getLayoutParams();
        statusBarHeight=(getStatusBarHeight(this.context));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public FloatingActionButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        // Example: raw (300, 900), status bar 60 and press offset inside the view (20, 30) give
        // layoutParams (280, 810), which keeps the grabbed point under the finger.
        float y = event.getRawY() - statusBarHeight;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                moved = false;
                break;

            case MotionEvent.ACTION_MOVE:
                layoutParams.x = (int) (x - touchOffsetX);
                layoutParams.y = (int) (y - touchOffsetY);
                windowManager.updateViewLayout(this, layoutParams);
                moved = true;
                break;

            case MotionEvent.ACTION_UP:
                // 抬起时贴回左侧
                layoutParams.x  = 0;
                windowManager.updateViewLayout(this, layoutParams);
                break;
        }
        // After a drag the gesture is consumed, including its ACTION_UP, so it does not count as a
        // click; a plain tap falls through to FrameLayout handling.
        return moved?moved:super.onTouchEvent(event);
    }

    public FloatingActionButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be set before initView, which inflates the layout through this field.
        this.context = context;
        initView();
    }
}
