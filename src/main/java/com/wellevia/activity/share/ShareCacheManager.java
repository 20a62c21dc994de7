/*
 * Process-wide singleton that holds one pending share image and its failure listener from
 * setShareData until the call that ends the share. Both ending calls clear the pair, so each image
 * is reported at most once. A later setShareData replaces any pair still pending.
 */
package com.wellevia.activity.share;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.bean.open.SocialForumShareImgInfo;

/**
 * Keeps the image the engine hands in for cropping and sharing to the social forum, and reports
 * how the share page ended.
 */
public final class ShareCacheManager {

    private static final ShareCacheManager INSTANCE = new ShareCacheManager();

    private SocialForumShareImgInfo shareData;

    private ActivitySDK.IOnOpenShareCommunityWithUrlListener listener;

    private ShareCacheManager() {
    }

    public static ShareCacheManager getInstance() {
        return INSTANCE;
    }

    /** The image handed in, or null. */
    public SocialForumShareImgInfo getShareData() {
        return shareData;
    }

    /** Keeps the image to share and who hears a failure. */
    public void setShareData(SocialForumShareImgInfo shareData, ActivitySDK.IOnOpenShareCommunityWithUrlListener listener) {
        // Overwrites any pending pair, and passing nulls clears it.
        this.shareData = shareData;
        this.listener = listener;
    }

    /** Tells the engine the share failed, and forgets the image. */
    public void notifyFail(int code, String msg) {
        // The listener is copied before clearing so it can still be called; because clearing
        // happens first, a listener that sets new share data keeps it.
        ActivitySDK.IOnOpenShareCommunityWithUrlListener failed = listener;
        setShareData(null, null);
        if (failed != null) {
            failed.onFail(code, msg);
        }
    }

    /** The image reached the share page: it is forgotten; a share that opens tells the engine nothing. */
    public void notifyResult(String result, String extra) {
        setShareData(null, null);
    }
}
