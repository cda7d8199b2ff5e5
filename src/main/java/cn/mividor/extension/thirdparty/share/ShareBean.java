/*
 * Value object for one share request. The type decides which of text, image bytes or URL the share
 * dialog reads when it builds the WeChat message.
 */
package cn.mividor.extension.thirdparty.share;

/**
 * 分享内容：文字、图片（字节）或网页（链接，文字作标题和描述）。
 */
public class ShareBean {
    public enum ShareType {
        TEXT, IMAGE, WEBPAGE
    }

    private final ShareType shareType;
    private final String shareText;
    /**
     * Left non-final so setShareDrawable can replace the bytes later. The array is stored and
     * returned as given, with no copy made in either direction.
     */
    private byte[] shareDrawable;
    private final String shareUrl;

    public ShareBean(ShareType shareType, String shareText, byte[] shareDrawable, String shareUrl) {
        this.shareType = shareType;
        this.shareText = shareText;
        this.shareDrawable = shareDrawable;
        this.shareUrl = shareUrl;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public String getShareText() {
        return shareText;
    }

    public byte[] getShareDrawable() {
        return shareDrawable;
    }

    public void setShareDrawable(byte[] shareDrawable) {
        this.shareDrawable = shareDrawable;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
