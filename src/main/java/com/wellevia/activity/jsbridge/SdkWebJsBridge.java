/*
 * Routes JSON messages from a web page's JavaScript to native actions. handleMessage receives the
 * raw text and a callback, and dispatchJsCall parses the text into a BaseInfo. The function name
 * inside that BaseInfo selects one method on the shared JsActionHandler, and matchesFuncName does
 * the name comparison. Most branches cast the parsed object to a specific model type and pass it
 * to the handler with the callback, and some also pass the inherited webView, config or
 * pageContext. Activity results go to the same handler, and an exception thrown during dispatch is
 * logged instead of being rethrown.
 */
package com.wellevia.activity.jsbridge;

import android.content.Intent;
import android.text.TextUtils;

import com.wellevia.activity.js.JsActionHandler;
import com.wellevia.activity.manager.ResultManager;
import com.wellevia.activity.models.ActSdkShareInfo;
import com.wellevia.activity.models.AjaxInfo;
import com.wellevia.activity.models.AlbumPickInfo;
import com.wellevia.activity.models.BaseInfo;
import com.wellevia.activity.models.BaseInfoParser;
import com.wellevia.activity.models.CaptureInfo;
import com.wellevia.activity.models.ChangeDatabaseActIdStatusInfo;
import com.wellevia.activity.models.CloseInfo;
import com.wellevia.activity.models.ControlVideoPlayerInfo;
import com.wellevia.activity.models.CreateVideoPlayerInfo;
import com.wellevia.activity.models.CreateVodPlayerInfo;
import com.wellevia.activity.models.CustomInfo;
import com.wellevia.activity.models.DatabaseInfo;
import com.wellevia.activity.models.EditFileInfo;
import com.wellevia.activity.models.EmojiInfo;
import com.wellevia.activity.models.LogInfo;
import com.wellevia.activity.models.NotifyNextShowInfo;
import com.wellevia.activity.models.OpenImageBrowserInfo;
import com.wellevia.activity.models.PermissionInfo;
import com.wellevia.activity.models.RenderPageCompleteInfo;
import com.wellevia.activity.models.RenderPageTimeoutInfo;
import com.wellevia.activity.models.RotateInfo;
import com.wellevia.activity.models.ShareInfo;
import com.wellevia.activity.models.UploadFileInfo;
import com.wellevia.activity.moment.jsaction.bean.ImagePickerBean;
import com.wellevia.activity.utils.JsonUtils;
import com.wellevia.activity.utils.Logger;
import com.wellevia.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own. The handler, config, web view and page context are inherited from
 * BaseJsBridge, so this class only adds the mapping from function names to handler calls.
 */
final class SdkWebJsBridge extends BaseJsBridge {

    /**
     * The base class keeps the handler, and every dispatch branch below calls it as
     * jsActionHandler.
     */
    public SdkWebJsBridge(JsActionHandler jsActionHandler) {
        super(jsActionHandler);
    }

    /**
     * Returns true as soon as one of the given names equals the parsed function name. For example,
     * with names "uploadImg" and "uploadImgPicker" and a funcname of "uploadImgPicker", the first
     * check is false and the second is true, so the loop stops there. With no names, or a null
     * funcname, the result is false.
     */
    private boolean matchesFuncName(BaseInfo baseInfo, String... names) {
        boolean result = false;
        for (String name : names) {
            result = name.equals(baseInfo.getFuncname());
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Each branch tests one name or a pair of names, and the first match handles the message.
     * Casts rely on BaseInfoParser returning the model subclass that matches the function name. A
     * mismatch throws ClassCastException, which reaches handleMessage, except in the ajax branch,
     * which catches it locally.
     */
    private void dispatchJsCall(String json, JsCallback jsCallback) {
        Logger.d("wp_log_console_wellevia", "JsToNative --> " + json);

        Logger.d("ActWebViewBridge this : " + this);
        BaseInfo baseInfo = BaseInfoParser.parse(json);
        Logger.d(baseInfo.toString() + "-" + baseInfo.getFuncname());
        if (this.matchesFuncName(baseInfo, "ajax")) {
            try {
                AjaxInfo ajaxInfo = (AjaxInfo) baseInfo;
                // The signing key is looked up in the config's signature map using the key name
                // the page sent. When config or the map is absent, the key is null.
                String signKey =
                        config != null && config.mSignatureInfo != null
                                ? config.mSignatureInfo.get(ajaxInfo.getSignatureKey())
                                : null;
                jsActionHandler.handleAjax(
                        signKey, ajaxInfo, config.mHeaderInfo, config.mChannelId,config.mMediaId, jsCallback);
            } catch (Exception e) {
                // This branch logs and swallows any exception, including a failed cast, so
                // jsCallback gets no result when the ajax setup fails.
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        } else if (matchesFuncName(baseInfo, "close")) {
            jsActionHandler.close();
        } else if (matchesFuncName(baseInfo, "safariOpen")) {
            jsActionHandler.openInBrowser(webView.getContext(), baseInfo, jsCallback);
        } else if (matchesFuncName(baseInfo, "share")) {
            ShareInfo shareInfo = (ShareInfo) baseInfo;
            jsActionHandler.share(shareInfo, jsCallback, config.mOnJsActionListener);
        } else if (matchesFuncName(baseInfo, "getUserMes")) {
            jsActionHandler.getUserMessage(baseInfo, jsCallback, config.mOnJsActionListener);
        } else if (this.matchesFuncName(baseInfo, "uploadImg", "uploadImgPicker")) {
            jsActionHandler.uploadImage(webView.getContext(), baseInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "imgPicker")) {
            jsActionHandler.pickImage(webView.getContext(), baseInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "custom")) {
            // Survey completion is only intercepted when a survey listener is registered. Without
            // one, a "finished-surveys" message falls through to the generic custom handling
            // below.
            if (config.mOnSurveyFinishListener != null) {
                CustomInfo customInfo = (CustomInfo) baseInfo;
                if ("finished-surveys".equals(customInfo.getmType())) {
                    Logger.d("wp_log_console_wellevia", "Survey data is: " + customInfo.toString());
                    JSONObject jsonObject = customInfo.getData();
                    if (jsonObject != null) {
                        try {
                            // getString throws JSONException when "survey_id" or "answerId" is
                            // missing. The listener is then skipped and the exception is only
                            // printed.
                            config.mOnSurveyFinishListener.onSurveyFinish(jsonObject.getString("survey_id"), jsonObject.getString("answerId"));
                            Logger.d("mOnSurveyFinishListener " + jsonObject.getString("survey_id") + " " + jsonObject.getString("answerId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.e("wp_log_console_wellevia", "Survey data is null!");
                    }
                    // Returning here keeps a finished survey from also reaching openImagePicker,
                    // getLoginData or handleCustom. jsCallback receives no result on this path.
                    return;
                }
            }
            CustomInfo customInfo = (CustomInfo) baseInfo;
            if (TextUtils.equals("openImagePicker", customInfo.getmType())) {
                // The custom data object is turned back into JSON text and mapped onto
                // ImagePickerBean. If the data is null, the exception reaches the catch in
                // handleMessage.
                ImagePickerBean imagePickerBean = JsonUtils.fromJson(customInfo.getData().toString(), ImagePickerBean.class);
                jsActionHandler.openImagePicker(imagePickerBean, jsCallback);
            } else if (TextUtils.equals("getLoginData", customInfo.getmType())) {
                jsActionHandler.getLoginData(jsCallback);
            } else {
                // Any other custom type goes to the handler's generic path, together with the
                // listener from the config.
                jsActionHandler.handleCustom(customInfo, jsCallback, config.mOnJsActionListener);
            }
        } else if (this.matchesFuncName(baseInfo, "log")) {
            jsActionHandler.log((LogInfo) baseInfo);
        } else if (this.matchesFuncName(baseInfo, "showConsole")) {
            jsActionHandler.showConsole(this.webView);
        } else if (this.matchesFuncName(baseInfo, "database")) {
            jsActionHandler.handleDatabase((DatabaseInfo) baseInfo, jsCallback, this.webView);
        } else if (this.matchesFuncName(baseInfo, "clearCookie")) {
            // The page URL from the config is passed so the handler knows which page the cookie
            // request refers to.
            jsActionHandler.clearCookie(baseInfo, jsCallback, this.webView, this.config.mUrl);
        } else if (this.matchesFuncName(baseInfo, "getDeviceInfo")) {
            // The device info call also receives the page URL and the channel and media ids from
            // the config.
            jsActionHandler.getDeviceInfo(jsCallback, this.webView, this.config.mUrl, this.config.mChannelId,this.config.mMediaId);
        } else if (this.matchesFuncName(baseInfo, "notifyNextShow")) {
            NotifyNextShowInfo notifyNextShowInfo = (NotifyNextShowInfo) baseInfo;
            jsActionHandler.notifyNextShow(webView.getContext(), notifyNextShowInfo);
        } else if (this.matchesFuncName(baseInfo, "requestPermission")) {
            jsActionHandler.requestPermission((PermissionInfo) baseInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "renderPageComplete")) {
            RenderPageCompleteInfo renderPageCompleteInfo = (RenderPageCompleteInfo) baseInfo;
            // Render completion and timeout receive the inherited page context in place of the
            // callback, so the page gets no reply through jsCallback from these two branches.
            jsActionHandler.renderPageComplete(renderPageCompleteInfo, this.pageContext);
        } else if (this.matchesFuncName(baseInfo, "renderPageTimeout")) {
            RenderPageTimeoutInfo renderPageTimeoutInfo = (RenderPageTimeoutInfo) baseInfo;
            jsActionHandler.renderPageTimeout(renderPageTimeoutInfo, this.pageContext);
        } else if (this.matchesFuncName(baseInfo, "canPlayVideo")) {
            jsActionHandler.canPlayVideo(jsCallback);
        } else if (this.matchesFuncName(baseInfo, "canPlayVod")) {
            jsActionHandler.canPlayVod(jsCallback);
        } else if (this.matchesFuncName(baseInfo, "setPlayerBackground")) {
            jsActionHandler.setPlayerBackground(jsCallback);
        } else if (this.matchesFuncName(baseInfo, "createVideoPlayer")) {
            CreateVideoPlayerInfo createVideoPlayerInfo = (CreateVideoPlayerInfo) baseInfo;
            jsActionHandler.createVideoPlayer(createVideoPlayerInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "controlVideoPlayer")) {
            ControlVideoPlayerInfo controlVideoPlayerInfo = (ControlVideoPlayerInfo) baseInfo;
            jsActionHandler.controlVideoPlayer(controlVideoPlayerInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "screenRotate")) {
            RotateInfo rotateInfo = (RotateInfo) baseInfo;
            jsActionHandler.rotateScreen(rotateInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "openNativeWebview")) {
            jsActionHandler.openNativeWebView(baseInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "savePhoto")) {
            jsActionHandler.savePhoto(baseInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "screenShots")) {
            CaptureInfo captureInfo = (CaptureInfo) baseInfo;
            jsActionHandler.takeScreenshot(captureInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "getWebViewState")) {
            jsActionHandler.getWebViewState(jsCallback);
        } else if (this.matchesFuncName(baseInfo, "closeVideoPlayer")) {
            jsActionHandler.closeVideoPlayer(jsCallback);
        } else if (this.matchesFuncName(baseInfo, "updateWebViewProperty")) {
            // Property updates are parsed into CloseInfo, so the parser must produce that type for
            // this name or the cast fails.
            CloseInfo closeInfo = (CloseInfo) baseInfo;
            jsActionHandler.updateWebViewProperty(closeInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "closeVodPlayer")) {
            jsActionHandler.closeVodPlayer(baseInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "createVodPlayer")) {
            CreateVodPlayerInfo createVodPlayerInfo = (CreateVodPlayerInfo) baseInfo;
            jsActionHandler.createVodPlayer(createVodPlayerInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "showAlbumPicker")) {
            AlbumPickInfo albumPickInfo = (AlbumPickInfo) baseInfo;
            jsActionHandler.showAlbumPicker(albumPickInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "sharePageComplete")) {
            jsActionHandler.sharePageComplete(baseInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "editNativeFile")) {
            EditFileInfo editFileInfo = (EditFileInfo) baseInfo;
            jsActionHandler.editNativeFile(editFileInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "uploadNativeFile2Cloud")) {
            UploadFileInfo uploadFileInfo = (UploadFileInfo) baseInfo;
            jsActionHandler.uploadNativeFileToCloud(uploadFileInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "actSDKShare")) {
            ActSdkShareInfo actSdkShareInfo = (ActSdkShareInfo) baseInfo;
            jsActionHandler.actSdkShare(actSdkShareInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "openImageBrowser")) {
            OpenImageBrowserInfo imageInfo = (OpenImageBrowserInfo) baseInfo;
            jsActionHandler.openImageBrowser(imageInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "downloadKeyboardEmojiData")) {
            EmojiInfo emojiInfo = (EmojiInfo) baseInfo;
            jsActionHandler.downloadKeyboardEmojiData(emojiInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "keyboardInputText")) {
            jsActionHandler.keyboardInputText(jsCallback);
        } else if (this.matchesFuncName(baseInfo, "cancelClosingNotice")) {
            // Receives neither the parsed message nor the callback, so the page gets no reply from
            // this branch.
            jsActionHandler.cancelClosingNotice();
        } else if (this.matchesFuncName(baseInfo, "vipCustomerServiceDownloadFile")) {
            jsActionHandler.vipCustomerServiceDownloadFile(baseInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "vipCustomerServiceGetLocalMsg")) {
            jsActionHandler.vipCustomerServiceGetLocalMsg(baseInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "resendVipCustomerServiceMsg")) {
            jsActionHandler.resendVipCustomerServiceMsg(baseInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "vipCustomerServiceGetKeFuInfo")) {
            jsActionHandler.vipCustomerServiceGetKeFuInfo(jsCallback);
        } else if (this.matchesFuncName(baseInfo, "vipCustomerServiceEvaluate")) {
            jsActionHandler.vipCustomerServiceEvaluate(baseInfo, jsCallback);
        } else if (this.matchesFuncName(baseInfo, "renderKefuPageComplete")) {
            jsActionHandler.renderKefuPageComplete(jsCallback);
        } else if (this.matchesFuncName(baseInfo, "getKeyboardInputHeight")) {
            jsActionHandler.getKeyboardInputHeight(jsCallback);
        } else if (this.matchesFuncName(baseInfo, "changeDatabaseActIdStatus")) {
            jsActionHandler.changeDatabaseActIdStatus((ChangeDatabaseActIdStatusInfo) baseInfo, jsCallback);
        } else {
            // An unknown function name is answered with the result that ResultManager builds for
            // code -1. That is the only reply this class sends directly rather than through the
            // handler.
            jsCallback.onResult(ResultManager.getInstance().createResult(-1));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of activities started by handler actions, such as pickers or permission screens,
        // are passed back unchanged so the handler can complete the pending callback.
        jsActionHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleMessage(String message, JsCallback jsCallback) {
        Logger.d("ActWebViewBridge handle json: " + message);
        // Exceptions from parsing, casting or handler calls stop here and are logged. The callback
        // is not invoked for such a failure, so the page gets no error result.
        try {
            this.dispatchJsCall(message, jsCallback);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("ActWebViewBridge handle e: " + e.getMessage());
        }
    }

    @Override
    protected String getBridgeName() {
        // The base class obtains this bridge's fixed name through this override.
        return "sdkweb";
    }
}
