/*
 * Pairs an ImageView with a Drawable whose alpha it controls, plus a text value. The view is given
 * resource images, while alpha changes go to the drawable.
 */
package image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageHolder {

    public CharSequence text;
    //图片渲染ImageView
    public ImageView imageView;
    //需要设置透明度的drawable
    public Drawable drawable;
    public float alpha;
    public boolean ready;


    /**
     * 通过传入的参数初始化
     * @param imageView 负责重新渲染的View
     * @param res 待用的资源
     * @param drawable 需要设置透明度的drawable
     */
    public ImageHolder(ImageView imageView,int res,Drawable drawable){
        this.drawable=drawable;
        // With no drawable, the alpha field stays 0; setAlpha and setDrawableRes both need a
        // drawable.
        if(this.drawable!=null){
            //设置透明度
            setAlpha(1.0f);
        }
        this.ready=true;//准备完毕
        this.imageView=imageView;
        this.imageView.setImageResource(res);//设置需要展示的图片
    }

    /**
     * 设置drawable的透明度
     * @param alpha 0到1之间的透明度
     */
    public void setAlpha(float alpha){
        this.alpha=alpha;
        // Alpha from 0 to 1 is scaled to 0 to 255 and truncated, e.g. 0.5 gives 127.
        drawable.setAlpha((int)(this.alpha*255));
    }


    public void setDrawableRes(Context context, int drawableRes){
        //这里替换需要绘画的资源
        Drawable newDrawable=context.getResources().getDrawable(drawableRes).mutate();
        newDrawable.setBounds(this.drawable.getBounds());
        this.drawable=newDrawable;
        setAlpha(this.alpha);//保持原来的透明度
        if(imageView!=null){
            imageView.setImageResource(drawableRes);
        }
    }

    public void setText(CharSequence text) {
        this.text = text;
    }
}
