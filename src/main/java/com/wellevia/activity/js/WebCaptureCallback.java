/*
 * Runs after the write permission request for webViewCapture. When the dialog, captureInfo, a
 * granted permission, a live activity and the browser are all present, it creates the result
 * object, reads whether to cut (cut equal to "1") and hands both to WebCaptureTask on a
 * ThreadManager thread. saveCapturedBitmap later fills that object and answers. If any of these
 * conditions is missing, -7 is answered at once.
 */
package com.wellevia.activity.js;

import android.app.Activity;

import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.models.CaptureInfo;
import com.wellevia.activity.utils.Logger;
import com.wellevia.jsbridge.JsCallback;
import com.wellevia.permission.newapi.PermissionUtil;

import java.util.List;

import org.json.JSONObject;

class WebCaptureCallback implements PermissionUtil.PermissionCallback {

    final ActivityJsImpl jsImpl;
    final CaptureInfo captureInfo;
    final JsCallback jsCallback;

    WebCaptureCallback(ActivityJsImpl jsImpl, CaptureInfo captureInfo, JsCallback jsCallback) {
        this.jsImpl = jsImpl;
        this.captureInfo = captureInfo;
        this.jsCallback = jsCallback;
    }

    @Override
    public void onPermissionResult(List<String> permissions, List<String> permissionsDenied,
                                   List<String> permissionsNeverAsked) {

        if (jsImpl.activityDialog != null
                && captureInfo != null) {
            if (permissions != null && permissions.size() > 0) {

                final Activity activity = jsImpl.activityDialog.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (jsImpl.activityDialog.getBrowser() != null) {

                        final JSONObject jsonObject = new JSONObject();

                        // Only the hand-off can fail here; if execute throws, -7 is sent directly
                        // from this thread.
                        try {
                            // 是否需要裁剪
                            final boolean needCut = "1".equals(captureInfo.cut);

                            Logger.d("webViewCapture ThreadExecutor.execute.");
                            ThreadManager.execute(new WebCaptureTask(this, needCut, jsonObject));

                        } catch (Exception e) {
                            Logger.e("json catch :" + e.getMessage());
                            try {
                                jsonObject.put("code", -7);
                                jsonObject.put("message", "失败");
                            } catch (Exception jsonError) {
                                Logger.e("json catch exception :" + jsonError.getMessage());
                            }
                            // 回调失败
                            if (jsCallback != null) {
                                jsCallback.onCallBack(jsonObject.toString());
                            }
                        }
                        return;
                    }
                }
            }
        }

        // Shared failure reply for every guard above that did not pass.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", -7);
            jsonObject.put("message", "失败");
        } catch (Exception e) {
            Logger.e("json list catch :" + e.getMessage());
        }
        // 回调失败
        if (jsCallback != null) {
            jsCallback.onCallBack(jsonObject.toString());
        }
    }
}
