/*
 * Lists every action a page can ask of the native side, each taking the parsed message model for
 * that action and, when the page awaits an answer, the JsCallback that carries it. Actions without
 * a JsCallback (close, log, showConsole, notifyNextShow, the two render-page reports,
 * cancelClosingNotice) give the page no reply. The caller supplies what the page doesn't send: the
 * signing key, headers, channel and media ids, the WebView and its url, the ActivityDialog, or the
 * engine listener. onActivityResult is not a page action; it carries Android activity results to
 * the handler.
 */
package com.wellevia.activity.js;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.models.ActSdkShareInfo;
import com.wellevia.activity.models.AjaxInfo;
import com.wellevia.activity.models.AlbumPickInfo;
import com.wellevia.activity.models.BaseInfo;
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
import com.wellevia.jsbridge.JsCallback;

import java.util.Map;

/**
 * The page's actions, one method per funcname that SdkWebJsBridge dispatches. Replies go back
 * through the JsCallback.
 */
public interface JsActionHandler {

    /**
     * signKey, headers, channelId and mediaId come from the caller, not the page; JsBridgeBase
     * signs with signKey and adds both ids to the request params.
     */
    void handleAjax(String signKey, AjaxInfo ajaxInfo, Map<String, String> headers, String channelId,
                    String mediaId, JsCallback jsCallback);

    void close();

    void openInBrowser(Context context, BaseInfo baseInfo, JsCallback jsCallback);

    /**
     * share, getUserMessage and handleCustom hand the message to the engine through listener; in
     * JsBridgeBase a null listener is answered with an error code rather than ignored.
     */
    void share(ShareInfo shareInfo, JsCallback jsCallback, ActivitySDK.OnJsActionListener listener);

    void getUserMessage(BaseInfo baseInfo, JsCallback jsCallback, ActivitySDK.OnJsActionListener listener);

    /**
     * uploadImage and pickImage expect baseInfo to be an UploadParams; JsBridgeBase casts it
     * without checking.
     */
    void uploadImage(Context context, BaseInfo baseInfo, JsCallback jsCallback);

    void pickImage(Context context, BaseInfo baseInfo, JsCallback jsCallback);

    void openImagePicker(ImagePickerBean actionBean, JsCallback jsCallback);

    void getLoginData(JsCallback jsCallback);

    void handleCustom(CustomInfo customInfo, JsCallback jsCallback, ActivitySDK.OnJsActionListener listener);

    void log(LogInfo logInfo);

    void showConsole(WebView webView);

    /**
     * In JsBridgeBase the WebView only supplies the Context whose preferences hold the data.
     */
    void handleDatabase(DatabaseInfo databaseInfo, JsCallback jsCallback, WebView webView);

    /**
     * In JsBridgeBase url is only logged; every cookie in the app's store is removed.
     */
    void clearCookie(BaseInfo baseInfo, JsCallback jsCallback, WebView webView, String url);

    /**
     * In JsBridgeBase url, channelId and mediaId are echoed back to the page with the device
     * fields.
     */
    void getDeviceInfo(JsCallback jsCallback, WebView webView, String url, String channelId, String mediaId);

    void notifyNextShow(Context context, NotifyNextShowInfo notifyNextShowInfo);

    void requestPermission(PermissionInfo permissionInfo, JsCallback jsCallback);

    void renderPageComplete(RenderPageCompleteInfo info, ActivityDialog pageContext);

    void renderPageTimeout(RenderPageTimeoutInfo info, ActivityDialog pageContext);

    void canPlayVideo(JsCallback jsCallback);

    void canPlayVod(JsCallback jsCallback);

    void setPlayerBackground(JsCallback jsCallback);

    void createVideoPlayer(CreateVideoPlayerInfo playerInfo, JsCallback jsCallback);

    void controlVideoPlayer(ControlVideoPlayerInfo controlInfo, JsCallback jsCallback);

    void rotateScreen(RotateInfo rotateInfo, JsCallback jsCallback);

    void openNativeWebView(BaseInfo baseInfo, JsCallback jsCallback);

    void savePhoto(BaseInfo baseInfo, JsCallback jsCallback);

    void takeScreenshot(CaptureInfo captureInfo, JsCallback jsCallback);

    void getWebViewState(JsCallback jsCallback);

    void closeVideoPlayer(JsCallback jsCallback);

    void updateWebViewProperty(CloseInfo closeInfo, JsCallback jsCallback);

    void closeVodPlayer(BaseInfo baseInfo, JsCallback jsCallback);

    void createVodPlayer(CreateVodPlayerInfo createVodPlayerInfo, JsCallback jsCallback);

    void showAlbumPicker(AlbumPickInfo pickInfo, JsCallback jsCallback);

    void sharePageComplete(BaseInfo baseInfo, JsCallback jsCallback);

    void editNativeFile(EditFileInfo fileInfo, JsCallback jsCallback);

    void uploadNativeFileToCloud(UploadFileInfo uploadFileInfo, JsCallback jsCallback);

    void actSdkShare(ActSdkShareInfo shareInfo, JsCallback jsCallback);

    void openImageBrowser(OpenImageBrowserInfo imageInfo, JsCallback jsCallback);

    void downloadKeyboardEmojiData(EmojiInfo emojiInfo, JsCallback jsCallback);

    void keyboardInputText(JsCallback jsCallback);

    void cancelClosingNotice();

    /**
     * The vipCustomerService and kefu actions reach ActivityJsImpl under unrelated method names;
     * JsBridgeBase holds the pairing.
     */
    void vipCustomerServiceDownloadFile(BaseInfo baseInfo, JsCallback jsCallback);

    void vipCustomerServiceGetLocalMsg(BaseInfo baseInfo, JsCallback jsCallback);

    void resendVipCustomerServiceMsg(BaseInfo baseInfo, JsCallback jsCallback);

    void vipCustomerServiceGetKeFuInfo(JsCallback jsCallback);

    void vipCustomerServiceEvaluate(BaseInfo baseInfo, JsCallback jsCallback);

    void renderKefuPageComplete(JsCallback jsCallback);

    void getKeyboardInputHeight(JsCallback jsCallback);

    void changeDatabaseActIdStatus(ChangeDatabaseActIdStatusInfo statusInfo, JsCallback jsCallback);

    /**
     * requestCode tells the handler which of the activities it started is answering; data may
     * carry that activity's result.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
