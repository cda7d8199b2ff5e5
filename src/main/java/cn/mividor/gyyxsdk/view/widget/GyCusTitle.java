/*
 * Provides a title bar that inflates the dialog title layout into itself and sets its text through
 * setTitleTxt.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mividor.gyyxsdk.utils.RHelper;

public class GyCusTitle extends RelativeLayout {
    TextView mTvTitle;
    private RelativeLayout layout = null;
    public GyCusTitle(Context context) {
        super(context);
        init(context);
    }

    public GyCusTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GyCusTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        if (layout == null){
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with this view as root attaches the children here and returns this view.
            layout = (RelativeLayout) layoutInflater.inflate(RHelper.getLayoutResIDByName(context, "flypig_widget_dialog_title"), this);
        }
        // setTitleTxt needs this view, so the layout must contain tv_title_txt.
        mTvTitle = (TextView) layout.findViewById(RHelper.getIdResIDByName(context, "tv_title_txt"));
    }

    public void setTitleTxt(String str){
        mTvTitle.setText(str);
    }

}
