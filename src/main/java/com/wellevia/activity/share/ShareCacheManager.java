package com.wellevia.activity.share;

import com.wellevia.activity.bean.open.SocialForumShareImgInfo;

/**
 * Keeps the image the engine hands in for cropping and sharing to the social forum, and reports
 * how the share page ended.
 */
public final class ShareCacheManager {

    private static final ShareCacheManager INSTANCE = new ShareCacheManager();

    private SocialForumShareImgInfo shareData;

    private ShareCacheManager() {
    }

    public static ShareCacheManager getInstance() {
        return INSTANCE;
    }

    /** The image handed in, or null. */
    public SocialForumShareImgInfo getShareData() {
        return shareData;
    }

    public void notifyFail(int code, String msg) {
        throw new UnsupportedOperationException("group F: share page failure to the engine");
    }

    public void notifyResult(String result, String extra) {
        throw new UnsupportedOperationException("group F: share page result to the engine");
    }
}
