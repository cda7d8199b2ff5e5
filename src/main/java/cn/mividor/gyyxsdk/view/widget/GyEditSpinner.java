/*
 * Account field with a drop-down of saved accounts. setItemData copies the accounts into mItems,
 * which the popup's ArrayAdapter reads directly. Clicking the icon toggles the popup;
 * showPopupWindow builds the list, adapter and PopupWindow on first use and reuses them
 * afterwards. Picking a row fills the field, closes the popup and, when a Handler was set, posts
 * the account to it.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号输入框 + 下拉图标；点下拉图标弹出已保存账号列表（PopupWindow）。
 * 选中一项：填入输入框，并给 handler 发 LOGIN_PHONE_MATCH_COMPLETE（obj = 选中的账号）。
 */
public class GyEditSpinner extends RelativeLayout {
    private EditText mEditText;
    private ImageView mIvDropDown;
    private TextView mTvTokenInvalid;
    private PopupWindow mPopupWindow;
    /**
     * Owned by this view and handed to the ArrayAdapter as its own list, so setItemData refills it
     * in place rather than replacing it.
     */
    private final List<String> mItems = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    /**
     * Optional; without it, a pick only fills the field.
     */
    private Handler mHandler;

    public GyEditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(RHelper.getLayoutResIDByName(context, "flypig_widget_edit_spinner"), this);
        mEditText = (EditText) findViewById(RHelper.getIdResIDByName(context, "gy_edit_spinner_et"));
        mIvDropDown = (ImageView) findViewById(RHelper.getIdResIDByName(context, "gy_edit_spinner_iv_drop_down"));
        mTvTokenInvalid = (TextView) findViewById(RHelper.getIdResIDByName(context, "gy_edit_spinner_tv_token_invalid"));
        mIvDropDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the icon closes the open popup.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    showPopupWindow();
                }
            }
        });
    }

    private void showPopupWindow() {
        // With no saved accounts, the icon does nothing.
        if (mItems.isEmpty()) {
            return;
        }
        if (mPopupWindow == null) {
            Context context = getContext();
            ListView listView = new ListView(context);
            // The adapter is built on mItems, so a row position is also an index into mItems.
            mAdapter = new ArrayAdapter<>(context, RHelper.getLayoutResIDByName(context, "flypig_widget_edit_spinner_item"), mItems);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String account = mItems.get(position);
                    // The field is filled before the message is posted, so a handler that reads
                    // getText sees the picked account.
                    setText(account);
                    mPopupWindow.dismiss();
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(GyConstants.LOGIN_PHONE_MATCH_COMPLETE, account));
                    }
                }
            });
            // Width is taken from this view at that moment, matching the field; the popup is
            // focusable, so it takes focus and the back key closes it.
            mPopupWindow = new PopupWindow(listView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 有背景时点外部才能关闭
            mPopupWindow.setBackgroundDrawable(context.getDrawable(RHelper.getDrawableResIDByName(context, "flypig_edit_spinner_popup_bg")));
            mPopupWindow.setOutsideTouchable(true);
        } else {
            // On a reused popup, the width is refreshed in case this view was resized, and the
            // adapter is told about any setItemData changes.
            mPopupWindow.setWidth(getWidth());
            mAdapter.notifyDataSetChanged();
        }
        // The popup is anchored below this whole view, not just below the icon.
        mPopupWindow.showAsDropDown(this);
    }

    public EditText getmEditText() {
        return mEditText;
    }

    public String getText() {
        // Appending "" turns the Editable into a String.
        return mEditText.getText() + "";
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setText(String text) {
        mEditText.setText(text);
        // Moves the cursor to the end of the new text.
        mEditText.setSelection(mEditText.getText().length());
    }

    public void setItemData(List<String> items) {
        mItems.clear();
        // A null list simply empties the drop-down.
        if (items != null) {
            mItems.addAll(items);
        }
        // Before the first popup there is no adapter yet; it will be built on the refilled list.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @param visibility View.VISIBLE / View.INVISIBLE
     */
    public void setDropDownIconShowState(int visibility) {
        mIvDropDown.setVisibility(visibility);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * 当前账号的 token 无效时显示“已失效”标记
     */
    public void setTokenValidState(boolean isValid) {
        // GONE when the token is valid, so the label takes no space.
        mTvTokenInvalid.setVisibility(isValid ? View.GONE : View.VISIBLE);
    }

    public void dismiss() {
        // Does nothing when the popup was never built or is already closed.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
