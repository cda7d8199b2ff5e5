/*
 * A RelativeLayout that inflates the "adapter_widget_loading" layout into itself and looks up its
 * image and content container by resource name through RHelper. It then sets the container's
 * background and spins the image endlessly. Only the two constructors that take an AttributeSet
 * run this setup.
 */
package cn.mividor.extension.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mividor.extension.util.RHelper;

public class LogingView extends RelativeLayout{
    
    /**
     * mLogingImg is the image that spins, mLayoutContent is the container that gets the
     * wait-window background, and mlayout holds the inflated root.
     */
    private ImageView mLogingImg;
    private RelativeLayout mLayoutContent;
    private RelativeLayout mlayout = null;
    
    public LogingView(Context context) {
        super(context);
    }
    
    public LogingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }
    
    public LogingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }
   
    //初始化
    private void init(Context context) {
        // The null guard keeps a second init call from inflating the children again. Because this
        // view is passed as the root, inflate attaches the children here and returns this view, so
        // mlayout is this object.
        if (mlayout == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mlayout = (RelativeLayout) layoutInflater.inflate(RHelper.getLayoutResIDByName(context, "adapter_widget_loading"), this);
        }
        // Ids and drawables are resolved by name at runtime, so these names must exist in the host
        // app's resources or the lookups fail.
        mLogingImg = (ImageView) this.mlayout.findViewById(RHelper.getIdResIDByName(context, "rl_wait_content"));
        mLayoutContent = (RelativeLayout) this.mlayout.findViewById(RHelper.getIdResIDByName(context, "rl_loging"));
        mLayoutContent.setBackgroundResource(RHelper.getDrawableResIDByName(context, "adapter_dialog_wait_window"));
        //透明度渐变
        Animation animation = new AlphaAnimation(1.0F, 0.3F);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(500L);
        animation.setFillAfter(true);
        //旋转
        Animation rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        // The pivot is relative to self, so the image turns about its centre. It runs forever, one
        // full turn every 1500 ms.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1500L);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(animation);
        set.addAnimation(rotateAnimation);
        this.mLogingImg.startAnimation(rotateAnimation);
       
    }
   
}
