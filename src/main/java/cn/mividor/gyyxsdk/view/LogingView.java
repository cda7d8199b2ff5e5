/*
 * Inflates a loading layout into this view, gives its container a dialog-style background and
 * starts an endless spin on its image. Resource ids are looked up by name through RHelper at
 * runtime, so the layout must contain the ids rl_wait_content and rl_loging.
 */
package cn.mividor.gyyxsdk.view;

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

import cn.mividor.gyyxsdk.utils.RHelper;

/**
 * 描述：加载动画.
 */
public class LogingView extends RelativeLayout {
    /**
     * Holds what inflate returns; because the layout is attached to this view, that return value
     * is this view itself.
     */
    private RelativeLayout mlayout = null;

    public LogingView(Context context) {
        super(context);
    }

    public LogingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LogingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The guard keeps the layout from being inflated twice if init runs again on the same
        // instance.
        if (mlayout == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a non-null root and attach on, inflate adds the layout's children to this view
            // and returns the root. The root is this RelativeLayout, which is why the cast holds.
            mlayout = (RelativeLayout) inflater.inflate(RHelper
                    .getLayoutResIDByName(context,
                            "flypig_widget_loading"), this);
        }
        // Both lookups search the tree under mlayout. A missing id gives null and fails on the
        // next call that uses it.
        ImageView imageView = (ImageView) mlayout.findViewById(RHelper.getIdResIDByName(context, "rl_wait_content"));
        RelativeLayout relative = (RelativeLayout) mlayout.findViewById(RHelper.getIdResIDByName(context, "rl_loging"));


        relative.setBackgroundResource(RHelper.getDrawableResIDByName(context, "flypig_dialog_wait_window"));


        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.3f);
        aa.setInterpolator(new LinearInterpolator());
        aa.setRepeatCount(Animation.INFINITE);
        aa.setDuration(500);
        aa.setFillAfter(true);
        // Pivots of 0.5 relative to self turn the image about its own centre. It makes one full
        // turn every 1500 ms, and the linear interpolator keeps the speed constant so there is no
        // visible pause between repeats.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1500);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(aa);
        animationSet.addAnimation(rotateAnimation);
        imageView.startAnimation(rotateAnimation);
    }

}
