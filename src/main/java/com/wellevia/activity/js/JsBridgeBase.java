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
import com.wellevia.activity.models.UploadParams;
import com.wellevia.activity.moment.jsaction.bean.ImagePickerBean;
import com.wellevia.activity.utils.Logger;
import com.wellevia.jsbridge.JsCallback;

import java.util.Map;

/**
 * Base of ActivityJsImpl. It declares the methods ActivityJsImpl implements and maps each page
 * action of {@link JsActionHandler} onto them; the actions ActivityJsImpl has no method for are
 * written here.
 */
public abstract class JsBridgeBase implements JsActionHandler {

    public JsBridgeBase() {
    }

    // ---- implemented by ActivityJsImpl ----

    @Override
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void release();

    public abstract void uploadImg(Context context, UploadParams params, JsCallback callback);

    public abstract void selectImg(Context context, UploadParams params, JsCallback callback);

    @Override
    public abstract void openImagePicker(ImagePickerBean actionBean, JsCallback callback);

    @Override
    public abstract void cancelClosingNotice();

    public abstract void webViewRotate(RotateInfo baseInfo, JsCallback jsCallback);

    @Override
    public abstract void close();

    @Override
    public abstract void changeDatabaseActIdStatus(ChangeDatabaseActIdStatusInfo statusInfo, JsCallback jsCallback);

    public abstract void performDialogAction(JsCallback jsCallback);

    public abstract void getScalePercent(JsCallback jsCallback);

    public abstract void notifyClose(CloseInfo closeInfo, JsCallback jsCallback);

    @Override
    public abstract void createVideoPlayer(CreateVideoPlayerInfo playerInfo, JsCallback jsCallback);

    @Override
    public abstract void controlVideoPlayer(ControlVideoPlayerInfo controlInfo, JsCallback jsCallback);

    @Override
    public abstract void sharePageComplete(BaseInfo baseInfo, JsCallback jsCallback);

    public abstract void actSDKShare(ActSdkShareInfo shareInfo, JsCallback jsCallback);

    public abstract void destroyVideoPlayer(JsCallback jsCallback);

    @Override
    public abstract void canPlayVideo(JsCallback jsCallback);

    @Override
    public abstract void createVodPlayer(CreateVodPlayerInfo createVodPlayerInfo, JsCallback jsCallback);

    public abstract void handleVodPlayer(BaseInfo baseInfo, JsCallback jsCallback);

    @Override
    public abstract void canPlayVod(JsCallback jsCallback);

    public abstract void openImageListPreView(OpenImageBrowserInfo baseInfo, JsCallback jsCallback);

    public abstract void setSharePage(JsCallback jsCallback);

    public abstract void processInfoAction(BaseInfo baseInfo, JsCallback jsCallback);

    public abstract void performInfoAction(BaseInfo baseInfo, JsCallback jsCallback);

    public abstract void dispatchInfoAction(BaseInfo baseInfo, JsCallback jsCallback);

    public abstract void handleInfoAction(BaseInfo baseInfo, JsCallback jsCallback);

    public abstract void attachLivePlayer(JsCallback jsCallback);

    public abstract void innerOpenWebView(BaseInfo baseInfo, JsCallback jsCallback);

    public abstract void webViewCapture(CaptureInfo captureInfo, JsCallback jsCallback);

    public abstract void setWebViewCacheStatus(JsCallback jsCallback);

    public abstract void showInputDialog(JsCallback jsCallback);

    public abstract void getEmojiDataInfo(EmojiInfo emojiInfo, JsCallback jsCallback);

    @Override
    public abstract void showAlbumPicker(AlbumPickInfo pickInfo, JsCallback jsCallback);

    @Override
    public abstract void getLoginData(JsCallback jsCallback);

    @Override
    public abstract void savePhoto(BaseInfo baseInfo, JsCallback jsCallback);

    @Override
    public abstract void requestPermission(PermissionInfo permissionInfo, JsCallback jsCallback);

    @Override
    public abstract void editNativeFile(EditFileInfo fileInfo, JsCallback jsCallback);

    public abstract void uploadNativeFile(UploadFileInfo uploadFileInfo, JsCallback jsCallback);

    // ---- page actions under another name in ActivityJsImpl ----

    @Override
    public void uploadImage(Context context, BaseInfo baseInfo, JsCallback jsCallback) {
        uploadImg(context, (UploadParams) baseInfo, jsCallback);
    }

    @Override
    public void pickImage(Context context, BaseInfo baseInfo, JsCallback jsCallback) {
        selectImg(context, (UploadParams) baseInfo, jsCallback);
    }

    @Override
    public void rotateScreen(RotateInfo rotateInfo, JsCallback jsCallback) {
        webViewRotate(rotateInfo, jsCallback);
    }

    @Override
    public void openNativeWebView(BaseInfo baseInfo, JsCallback jsCallback) {
        innerOpenWebView(baseInfo, jsCallback);
    }

    @Override
    public void takeScreenshot(CaptureInfo captureInfo, JsCallback jsCallback) {
        webViewCapture(captureInfo, jsCallback);
    }

    @Override
    public void getWebViewState(JsCallback jsCallback) {
        getScalePercent(jsCallback);
    }

    @Override
    public void setPlayerBackground(JsCallback jsCallback) {
        attachLivePlayer(jsCallback);
    }

    @Override
    public void closeVideoPlayer(JsCallback jsCallback) {
        destroyVideoPlayer(jsCallback);
    }

    @Override
    public void updateWebViewProperty(CloseInfo closeInfo, JsCallback jsCallback) {
        notifyClose(closeInfo, jsCallback);
    }

    @Override
    public void closeVodPlayer(BaseInfo baseInfo, JsCallback jsCallback) {
        handleVodPlayer(baseInfo, jsCallback);
    }

    @Override
    public void uploadNativeFileToCloud(UploadFileInfo uploadFileInfo, JsCallback jsCallback) {
        uploadNativeFile(uploadFileInfo, jsCallback);
    }

    @Override
    public void actSdkShare(ActSdkShareInfo shareInfo, JsCallback jsCallback) {
        actSDKShare(shareInfo, jsCallback);
    }

    @Override
    public void openImageBrowser(OpenImageBrowserInfo imageInfo, JsCallback jsCallback) {
        openImageListPreView(imageInfo, jsCallback);
    }

    @Override
    public void downloadKeyboardEmojiData(EmojiInfo emojiInfo, JsCallback jsCallback) {
        getEmojiDataInfo(emojiInfo, jsCallback);
    }

    @Override
    public void keyboardInputText(JsCallback jsCallback) {
        showInputDialog(jsCallback);
    }

    @Override
    public void vipCustomerServiceDownloadFile(BaseInfo baseInfo, JsCallback jsCallback) {
        processInfoAction(baseInfo, jsCallback);
    }

    @Override
    public void vipCustomerServiceGetLocalMsg(BaseInfo baseInfo, JsCallback jsCallback) {
        performInfoAction(baseInfo, jsCallback);
    }

    @Override
    public void resendVipCustomerServiceMsg(BaseInfo baseInfo, JsCallback jsCallback) {
        dispatchInfoAction(baseInfo, jsCallback);
    }

    @Override
    public void vipCustomerServiceEvaluate(BaseInfo baseInfo, JsCallback jsCallback) {
        handleInfoAction(baseInfo, jsCallback);
    }

    @Override
    public void vipCustomerServiceGetKeFuInfo(JsCallback jsCallback) {
        setWebViewCacheStatus(jsCallback);
    }

    @Override
    public void renderKefuPageComplete(JsCallback jsCallback) {
        performDialogAction(jsCallback);
    }

    @Override
    public void getKeyboardInputHeight(JsCallback jsCallback) {
        setSharePage(jsCallback);
    }

    // ---- page actions written here ----

    @Override
    public void log(LogInfo logInfo) {
        Logger.d("wp_log_console_wellevia", "JsLog --> " + logInfo.getJsonObject().optJSONObject("data"));
    }

    @Override
    public void handleAjax(String signKey, AjaxInfo ajaxInfo, Map<String, String> headers, String channelId,
                           String mediaId, JsCallback jsCallback) {
        throw new UnsupportedOperationException("group C: page action ajax");
    }

    @Override
    public void openInBrowser(Context context, BaseInfo baseInfo, JsCallback jsCallback) {
        throw new UnsupportedOperationException("group C: page action safariOpen");
    }

    @Override
    public void share(ShareInfo shareInfo, JsCallback jsCallback, ActivitySDK.OnJsActionListener listener) {
        throw new UnsupportedOperationException("group C: page action share");
    }

    @Override
    public void getUserMessage(BaseInfo baseInfo, JsCallback jsCallback, ActivitySDK.OnJsActionListener listener) {
        throw new UnsupportedOperationException("group C: page action getUserMes");
    }

    @Override
    public void handleCustom(CustomInfo customInfo, JsCallback jsCallback, ActivitySDK.OnJsActionListener listener) {
        throw new UnsupportedOperationException("group C: page action custom (onJsAction)");
    }

    @Override
    public void showConsole(WebView webView) {
        throw new UnsupportedOperationException("group C: page action showConsole");
    }

    @Override
    public void handleDatabase(DatabaseInfo databaseInfo, JsCallback jsCallback, WebView webView) {
        throw new UnsupportedOperationException("group C: page action database");
    }

    @Override
    public void clearCookie(BaseInfo baseInfo, JsCallback jsCallback, WebView webView, String url) {
        throw new UnsupportedOperationException("group C: page action clearCookie");
    }

    @Override
    public void getDeviceInfo(JsCallback jsCallback, WebView webView, String url, String channelId, String mediaId) {
        throw new UnsupportedOperationException("group C: page action getDeviceInfo");
    }

    @Override
    public void notifyNextShow(Context context, NotifyNextShowInfo notifyNextShowInfo) {
        throw new UnsupportedOperationException("group C: page action notifyNextShow");
    }

    @Override
    public void renderPageComplete(RenderPageCompleteInfo info, ActivityDialog pageContext) {
        // The dialog's load listener hears it from WebViewBridgeManager.onPageMessage, which
        // BaseJsBridge calls after this message is handled.
        Logger.d("renderPageComplete pageContext = " + pageContext);
    }

    @Override
    public void renderPageTimeout(RenderPageTimeoutInfo info, ActivityDialog pageContext) {
        // As renderPageComplete: WebViewBridgeManager.onPageMessage tells the load listener.
        Logger.d("renderPageTimeout pageContext = " + pageContext);
    }
}
