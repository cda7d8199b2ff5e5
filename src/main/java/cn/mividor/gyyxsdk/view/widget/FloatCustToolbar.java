/*
 * Title bar inflated into this layout by resource name through RHelper. It keeps the back icon and
 * title views, and lets the owner set the title text and a back-click callback.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mividor.gyyxsdk.utils.RHelper;

/**
 * 页面标题栏：左侧返回图标 + 居中标题
 */
public class FloatCustToolbar extends RelativeLayout {
    private ImageView mIvLeft;
    private TextView mTvTitle;

    public FloatCustToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(RHelper.getLayoutResIDByName(context, "flypig_widget_float_cust_toolbar"), this);
        mIvLeft = (ImageView) findViewById(RHelper.getIdResIDByName(context, "gy_toolbar_iv_left"));
        mTvTitle = (TextView) findViewById(RHelper.getIdResIDByName(context, "gy_toolbar_tv_title"));
    }

    public void setTitleText(String title) {
        mTvTitle.setText(title);
    }

    public void setOnLeftImageClickListener(final OnLeftImageClickListener listener) {
        // A new click handler wraps the listener on every call, so the last call wins. The
        // listener is invoked with no null check, so it must not be null.
        mIvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick(v);
            }
        });
    }

    /**
     * 左侧返回图标的点击回调
     */
    public interface OnLeftImageClickListener {
        void onImageClick(View v);
    }
}
