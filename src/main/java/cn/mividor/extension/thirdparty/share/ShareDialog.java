/*
 * Shows a dialog with two WeChat targets and a cancel button, then builds a WeChat media message
 * from the ShareBean and sends it through the WeChat OpenSDK. The constructor inflates the layout
 * by resource name and wires all three buttons to onClick. onClick dismisses the dialog and calls
 * shareToWx with the matching scene. Every path reports to the one listener: a share click ends in
 * onComplete or onError, and the cancel button or back key ends in onCancel.
 */
package cn.mividor.extension.thirdparty.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import cn.mividor.extension.common.GyyxConfigParameters;
import cn.mividor.extension.common.GyyxListener;
import cn.mividor.extension.util.LogUtil;
import cn.mividor.extension.util.RHelper;

/**
 * 分享目标选择框：微信好友、微信朋友圈（微信 OpenSDK，appId 为 meta-data gyyx.wx_app_id）。
 * 发出请求 → onComplete（share_target）；微信未安装或发送失败 → onError（err_message）；取消 → onCancel。
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private final GyyxListener listener;
    private final GyyxConfigParameters config;
    private final ShareBean shareBean;

    /**
     * userLoginMap is only logged. The config supplies the WeChat app id, and the listener
     * receives every outcome.
     */
    public ShareDialog(Context context, final GyyxListener listener, GyyxConfigParameters config,
                       Map<String, String> userLoginMap, ShareBean shareBean) {
        super(context);
        this.listener = listener;
        this.config = config;
        this.shareBean = shareBean;
        LogUtil.i("ShareDialog " + shareBean.getShareType() + " role=" + userLoginMap);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(RHelper.getLayoutResIDByName(context, "adapter_dialog_share"));
        findViewById(RHelper.getIdResIDByName(context, "btn_wx_session")).setOnClickListener(this);
        findViewById(RHelper.getIdResIDByName(context, "btn_wx_timeline")).setOnClickListener(this);
        findViewById(RHelper.getIdResIDByName(context, "btn_share_cancel")).setOnClickListener(this);
        // Both the cancel button, via cancel(), and the back key arrive here, so one listener
        // covers both. dismiss() does not fire it, which is why the share buttons use dismiss.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name again, matching the constructor. Any id other than the two
        // checked falls through to the timeline branch.
        if (v.getId() == RHelper.getIdResIDByName(getContext(), "btn_share_cancel")) {
            cancel();
            return;
        }
        // Uses dismiss rather than cancel so that onCancel is not reported for a share that goes
        // ahead.
        dismiss();
        if (v.getId() == RHelper.getIdResIDByName(getContext(), "btn_wx_session")) {
            shareToWx(SendMessageToWX.Req.WXSceneSession, "wx_session");
        } else {
            shareToWx(SendMessageToWX.Req.WXSceneTimeline, "wx_timeline");
        }
    }

    private void shareToWx(int scene, String target) {
        // The third argument asks the OpenSDK to check the app signature. A fresh api object is
        // created for each share and is not kept.
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), config.getWxAppId(), true);
        // When WeChat is absent, the listener gets onError with nothing registered or sent.
        if (!api.isWXAppInstalled()) {
            error("未安装微信");
            return;
        }
        api.registerApp(config.getWxAppId());
        WXMediaMessage message = new WXMediaMessage();
        switch (shareBean.getShareType()) {
            case TEXT:
                // Text shares put the same string in both the text object and the description.
                message.mediaObject = new WXTextObject(shareBean.getShareText());
                message.description = shareBean.getShareText();
                break;
            case IMAGE:
                // Image shares carry only the bytes, with no title or description.
                message.mediaObject = new WXImageObject(shareBean.getShareDrawable());
                break;
            // WEBPAGE, and any other type, lands here. The URL becomes the page, and the text
            // serves as both title and description.
            default:
                WXWebpageObject page = new WXWebpageObject();
                page.webpageUrl = shareBean.getShareUrl();
                message.mediaObject = page;
                message.title = shareBean.getShareText();
                message.description = shareBean.getShareText();
                break;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction is the target name followed by the current millis; for example, millis 1234
        // on a timeline share gives wx_timeline1234.
        req.transaction = target + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // A false return means the request was not handed over. onComplete below reports only that
        // it was sent, with share_target set to wx_session or wx_timeline.
        if (!api.sendReq(req)) {
            error("分享失败");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("share_target", target);
        listener.onComplete(bundle);
    }

    /**
     * Common failure path that puts msg under err_message, the same key GameUpdate uses.
     */
    private void error(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("err_message", msg);
        listener.onError(bundle);
    }
}
