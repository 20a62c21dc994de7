package com.wellevia.activity.utils;

import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.models.BaseInfo;
import com.wellevia.jsbridge.JsCallback;

/**
 * The customer-service page's actions (vipCustomerService*, renderKefuPageComplete,
 * getKeyboardInputHeight), as JsBridgeBase routes them.
 */
public final class JsActionUtil {

    private JsActionUtil() {
    }

    /** renderKefuPageComplete. */
    public static void performDialogAction(ActivityDialog dialog, JsCallback jsCallback) {
        throw new UnsupportedOperationException("group E: renderKefuPageComplete");
    }

    /** getKeyboardInputHeight. */
    public static void setSharePage(ActivityDialog dialog, JsCallback jsCallback) {
        throw new UnsupportedOperationException("group E: getKeyboardInputHeight");
    }

    /** vipCustomerServiceGetKeFuInfo. */
    public static void setWebViewCacheStatus(JsCallback jsCallback) {
        throw new UnsupportedOperationException("group E: vipCustomerServiceGetKeFuInfo");
    }

    /** vipCustomerServiceDownloadFile. */
    public static void processInfoAction(BaseInfo baseInfo, JsCallback jsCallback) {
        throw new UnsupportedOperationException("group E: vipCustomerServiceDownloadFile");
    }

    /** vipCustomerServiceGetLocalMsg. */
    public static void performInfoAction(BaseInfo baseInfo, JsCallback jsCallback) {
        throw new UnsupportedOperationException("group E: vipCustomerServiceGetLocalMsg");
    }

    /** resendVipCustomerServiceMsg. */
    public static void dispatchInfoAction(BaseInfo baseInfo, JsCallback jsCallback) {
        throw new UnsupportedOperationException("group E: resendVipCustomerServiceMsg");
    }

    /** vipCustomerServiceEvaluate. */
    public static void handleInfoAction(BaseInfo baseInfo, JsCallback jsCallback) {
        throw new UnsupportedOperationException("group E: vipCustomerServiceEvaluate");
    }
}
