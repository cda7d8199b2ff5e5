/*
 * Shows a picture code drawn by the server and hands the typed answer back to the caller. Each
 * load makes a fresh key, stores it in mPictureKey and requests the image for that key off the
 * main thread. The confirm button returns that same key as "cookie" and the trimmed input as
 * "code" under VIEW_FINISH_PICTURE_VERIFY_BACK_FLAG. mPictureKey is overwritten on every reload,
 * so the returned cookie always belongs to the most recently requested picture, even if that image
 * has not arrived yet.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.mividor.gyyxsdk.utils.NetHelper;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.UrlEnum;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 图片验证码：用新的随机 key 向服务器取图片（服务器把图上的字绑定到这个 key），
 * 用户输入后以结果码 11 返回 cookie（key）和 code（输入的字）。点图片换一张。
 */
public class GyPictureVerificationActivity extends GyBaseActivity {

    ImageView mIvPicture;
    EditText mEtPictureCode;
    /**
     * Key of the latest request. loadPicture writes it on the main thread; the UI-thread callback
     * reads it to drop stale images, and confirm returns it.
     */
    String mPictureKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_picture_verification"));
        setTitleBar(RHelper.getStringResNameByName(this, "gy_picture_verification_title_txt"));
        mIvPicture = findViewById(RHelper.getIdResIDByName(this, "iv_picture_code"));
        mEtPictureCode = findViewById(RHelper.getIdResIDByName(this, "et_picture_code"));
        Button btnConfirm = findViewById(RHelper.getIdResIDByName(this, "btn_picture_confirm"));
        View ivBack = findViewById(RHelper.getIdResIDByName(this, "iv_back_for_left"));

        mIvPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPicture();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mEtPictureCode.getText().toString().trim();
                // An empty or whitespace-only entry keeps the page open with a toast, and no
                // result is set.
                if (TextUtils.isEmpty(code)) {
                    showToastMsg(RHelper.getStringResNameByName(GyPictureVerificationActivity.this, "gy_picture_code_null_toast_txt"));
                    return;
                }
                Intent data = new Intent();
                data.putExtra("cookie", mPictureKey);
                data.putExtra("code", code);
                setResult(GyConstants.VIEW_FINISH_PICTURE_VERIFY_BACK_FLAG, data);
                finish();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first picture is requested as soon as the views are wired, so the image view stays
        // empty until the network returns.
        loadPicture();
    }

    /**
     * 在工作线程取图片，取到后回到主线程显示；取不到时提示并保留旧图
     */
    private void loadPicture() {
        // A random UUID with its dashes removed, leaving 32 hex characters, so every tap asks for
        // a new picture under a new key.
        final String key = UUID.randomUUID().toString().replace("-", "");
        // Set before the thread starts, so a confirm tap made during loading already returns the
        // new key.
        mPictureKey = key;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("key", key);
                // Runs on the worker thread; a null bitmap is treated below as a network failure.
                final Bitmap bitmap = NetHelper.getHttpBitmap(UrlEnum.PICTURE_CODE.getUrl(), map);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 期间又换了一张时，丢弃旧请求的图片
                        if (!key.equals(mPictureKey) || isFinishing()) {
                            return;
                        }
                        if (bitmap == null) {
                            showToastMsg(RHelper.getStringResNameByName(GyPictureVerificationActivity.this, "gy_net_no_net"));
                        } else {
                            mIvPicture.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }
}
