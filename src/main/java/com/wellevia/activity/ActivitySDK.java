/*
 * Single front object of the activity SDK. init stores an ActivityConfig that later calls read:
 * the web-view methods give it to each ActivityDialog, and the data methods pass it, its signature
 * map or its channel and media ids to the platform and request managers. Shown dialogs stay in a
 * list from show until dismissal, and close and nativeToJs act on the newest one whose browser is
 * still present. Redeem and role requests share one path: requestActivityHost sends a signed POST
 * under the app id, and parseReply reads the JSON reply before the result is mapped to the
 * listener.
 */
package com.wellevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.google.gson.reflect.TypeToken;
import com.wellevia.activity.bean.open.AlbumEditorInfo;
import com.wellevia.activity.bean.open.DeeplinkBean;
import com.wellevia.activity.bean.open.SocialForumShareImgInfo;
import com.wellevia.activity.callback.ActivityCallbackManager;
import com.wellevia.activity.callback.ResultCallBack;
import com.wellevia.activity.chat.ChatApi;
import com.wellevia.activity.cos.UploadAndDownloadManager;
import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.jsbridge.WebViewBridgeManager;
import com.wellevia.activity.manager.ActivityPlatformManager;
import com.wellevia.activity.manager.ActivityRequestManager;
import com.wellevia.activity.manager.DomainManager;
import com.wellevia.activity.manager.MainThreadExecutor;
import com.wellevia.activity.manager.PermissionManager;
import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.models.GameUserInfoHolder;
import com.wellevia.activity.offline.OfflineManager;
import com.wellevia.activity.open.sub.AlbumAPI;
import com.wellevia.activity.redeem.RoleBean;
import com.wellevia.activity.share.ShareCacheManager;
import com.wellevia.activity.utils.FileUtil;
import com.wellevia.activity.utils.ImageFileUtil;
import com.wellevia.activity.utils.JsonUtils;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.video.vod.IVodShowListener;
import com.wellevia.activity.video.vod.VodPlayerManager;
import com.wellevia.album.AlbumManager;
import com.wellevia.album.OnCropCallback;
import com.wellevia.album.bean.MediaInfo;
import com.wellevia.permission.newapi.PermissionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the activity SDK. It holds the config set by init, which the data calls and the
 * next web view use, and the web views shown until they are dismissed; the app context and app id
 * go to ThreadManager.
 */
public class ActivitySDK {

    /**
     * Null until the first init or showSurveyUrl; the methods here check it before reading its
     * fields.
     */
    private ActivityConfig mConfig;
    /**
     * Oldest first. Each dialog is added when shown and removed by its own dismiss listener, so
     * the newest open one is found by searching from the end.
     */
    private final List<ActivityDialog> mDialogs = new ArrayList<>();

    private static class Holder {
        /**
         * Created when Holder is first loaded, which getInstance triggers; the JVM's class
         * initialisation runs this once, even across threads.
         */
        private static final ActivitySDK INSTANCE = new ActivitySDK();
    }

    private ActivitySDK() {
    }

    public static ActivitySDK getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Keeps the app context and the config; the app id is the first key of the config's signature
     * map.
     */
    public void init(Context context, ActivityConfig config) {
        // Only the application context is kept, so no activity is held; a null context is passed
        // on as null.
        ThreadManager.getInstance().setContext(context == null ? null : context.getApplicationContext());
        init(config);
        // Example: a LinkedHashMap {"1001":"sig"} sets app id "1001". With a HashMap the first key
        // is whichever one it iterates first. A null or empty map leaves the earlier app id in
        // place.
        if (config != null && config.mSignatureInfo != null && !config.mSignatureInfo.isEmpty()) {
            ThreadManager.getInstance().setAppId(config.mSignatureInfo.keySet().iterator().next());
        }
    }

    /** Replaces the config, e.g. with one made for the next web view. */
    public void init(ActivityConfig config) {
        // Affects later calls only; dialogs already shown were given the previous config. A null
        // config is accepted.
        mConfig = config;
    }

    /** The config set by the last init; null before. */
    public ActivityConfig getConfig() {
        return mConfig;
    }

    public void setGameUserInfo(Context context, GameUserInfo info) {
        GameUserInfoHolder.getInstance().setGameUserInfoBean(context, info);
    }

    /** Shows url in a web dialog on activity, with the current config. */
    public void showWebViewWithUrl(Activity activity, String url) {
        Logger.d("ActivitySDK showWebViewWithUrl url=" + url);
        // The dialog is built and every setting applied before show is called.
        final ActivityDialog dialog = ActivityDialog.newInstance(url);
        dialog.setConfig(mConfig);
        // A customer-service page shows the chat bar and emotion keyboard under it (panel mode).
        dialog.setPanelEnabled(mConfig != null && mConfig.serviceEnable);
        if (mConfig != null) {
            // A timeout of -1 is none given: the dialog keeps its own.
            if (mConfig.offScreenLoad || mConfig.offScreenTimeout >= 0) {
                // Example: offScreenLoad false with timeout -1 skips this call, while
                // offScreenLoad false with timeout 5 still passes both values.
                dialog.setOffScreenLoad(mConfig.offScreenLoad, mConfig.offScreenTimeout);
            }
            dialog.setLandscape(mConfig.landscape);
            dialog.setOrientationEnabled(mConfig.orientationEnabled);
        }
        // Both the add and the dismiss listener come before show, so a dialog is in the list
        // whenever it can be dismissed, and dismissal removes it.
        mDialogs.add(dialog);
        dialog.setDismissListener(new ActivityDialog.DismissListener() {
            @Override
            public void onDismissed() {
                mDialogs.remove(dialog);
            }
        });
        // Uses the activity's platform FragmentManager with the tag "ActivityDialog"; each call
        // adds another dialog.
        dialog.show(activity.getFragmentManager(), "ActivityDialog");
    }

    /**
     * Shows the survey at url as showWebViewWithUrl does, with the survey flag and listeners set on
     * the current config: the page's custom "finished-surveys" reaches onSurveyFinishListener, and
     * closing the view onSurveyCloseListener.
     */
    public void showSurveyUrl(Activity activity, String url, OnWebCloseListener onSurveyCloseListener,
                              OnSurveyFinishListener onSurveyFinishListener) {
        // The flag and listeners are written into the shared config, so they stay set for later
        // web views until init replaces the config.
        if (mConfig == null) {
            mConfig = new ActivityConfig();
        }
        mConfig.isSurvey = true;
        mConfig.mOnSurveyCloseListener = onSurveyCloseListener;
        mConfig.mOnSurveyFinishListener = onSurveyFinishListener;
        // From here the survey opens exactly like any other page, through the same dialog and the
        // same list.
        showWebViewWithUrl(activity, url);
    }

    /** Shows the live-show page at url in the web dialog, with the current config. */
    public void openCommonLiveShowView(Activity activity, String url) {
        showWebViewWithUrl(activity, url);
    }

    /** Closes the last web view shown that is still open. */
    public void close() {
        // With no open dialog, nothing happens.
        ActivityDialog dialog = openDialog();
        if (dialog != null) {
            dialog.closeDialog();
        }
    }

    /** The last web view shown whose browser is still there (closing removes it); null when none. */
    private ActivityDialog openDialog() {
        // Scans from the newest. A dialog whose getBrowser returns null is passed over, so an
        // older dialog that is still open can be chosen.
        for (int i = mDialogs.size() - 1; i >= 0; i--) {
            if (mDialogs.get(i).getBrowser() != null) {
                return mDialogs.get(i);
            }
        }
        return null;
    }

    /** Sends json to the page of the last web view still open; nothing happens when none is. */
    public void nativeToJs(String json) {
        nativeToJs(json, null);
    }

    /** Sends {"type":type,"data":data} to the page; a null data is sent as {}. */
    public void nativeToJsUseJSON(String type, JSONObject data) {
        // Example: type "login" with null data sends {"type":"login","data":{}}. org.json's put
        // with a null value removes the key, so a null type leaves "type" out.
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            Logger.e("ActivitySDK nativeToJsUseJSON " + e.getMessage());
        }
        nativeToJs(object.toString());
    }

    /**
     * Sends json to the page of the last web view still open, as window.nativeToJs(json); the value the
     * page's script returns (as the WebView gives it, JSON-encoded) goes to listener, when one is
     * given. Nothing happens when no page is open.
     */
    public void nativeToJs(String json, final OnJsResponseListener listener) {
        // The target is chosen when this is called, so a page opened afterwards receives nothing
        // from this call.
        ActivityDialog dialog = openDialog();
        if (dialog == null) {
            Logger.e("ActivitySDK nativeToJs no web view, json=" + json);
            return;
        }
        // The listener is wrapped only when one is given; a null callback asks for no result.
        WebViewBridgeManager.getInstance().nativeToJsWithWebView(json, dialog.getBrowser().getWebView(),
                listener == null ? null : new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        listener.onJsResponse(value);
                    }
                });
    }

    /** Saves offline copies of the pages, which a web view with offlineEnable then loads. */
    public void preDownloadHtmlResource(Context context, List<String> urls) {
        OfflineManager.getInstance().preDownload(context, urls);
    }

    public UploadAndDownloadManager cosAPI() {
        return UploadAndDownloadManager.getInstance();
    }

    public ChatApi chatAPI() {
        return ChatApi.getInstance();
    }

    // ---- activity server ----

    /**
     * A request to any url of the activity server, signed with the signature of scene (the app id)
     * when needEncrypt. The app and player params of ActivityPlatformManager go out with params,
     * which win over them.
     */
    public void getActivityData(Context context, String url, String scene, Map<String, String> params,
                                boolean needEncrypt, boolean isGet, OnActivityDataListener listener) {
        String signature = null;
        String channelId = null;
        String mediaId = null;
        if (mConfig != null) {
            if (mConfig.mSignatureInfo != null) {
                // A scene missing from the map gives a null signature, as does a config without a
                // map; without a config the channel and media ids also stay null.
                signature = mConfig.mSignatureInfo.get(scene);
            }
            channelId = mConfig.mChannelId;
            mediaId = mConfig.mMediaId;
        }
        ActivityRequestManager.getInstance().request(context, url, scene, signature,
                ActivityPlatformManager.buildUserParamsWithExtend(scene, context, null, params),
                needEncrypt, isGet, channelId, mediaId, listener);
    }

    /** A signed request to the social forum's url, made as getActivityData makes it. */
    public void getSocialForumData(Context context, String url, String scene, Map<String, String> params,
                                   boolean isGet, OnActivityDataListener listener) {
        getActivityData(context, url, scene, params, true, isGet, listener);
    }

    public void getActivityList(Context context, String scene, OnActivityListListener listener) {
        ActivityPlatformManager.getInstance().getActivityList(mConfig, context, scene, listener);
    }

    public void getActivityDetail(Context context, String scene, String activityId, OnActivityDetailListener listener) {
        ActivityPlatformManager.getInstance().getActivityDetail(mConfig, context, scene, activityId, listener);
    }

    /** Fetches the activities of the given types and shows the first one's page. */
    public void showActivityListByTypes(Activity activity, List<Integer> types, OnShowActivityListByTypeListener listener) {
        // The listener is registered with the current config before the fetch starts, so it is in
        // place whenever the outcome arrives.
        ActivityCallbackManager.getInstance().register(mConfig, listener);
        ActivityPlatformManager.getInstance().openActivityListByType(mConfig, activity, types);
    }

    public void showActivityListByTypesAndExtend(Activity activity, List<Integer> types, Map<String, String> extend,
                                                 OnShowActivityListByTypeListener listener) {
        ActivityCallbackManager.getInstance().register(mConfig, listener);
        ActivityPlatformManager.getInstance().showActivityListByTypesAndExtend(mConfig, activity, types, extend);
    }

    public void getActivityListByTypes(Activity activity, List<Integer> types, OnActivityListByTypeListener listener) {
        ActivityPlatformManager.getInstance().getActivityListByTypeWithListener(mConfig, activity, types, listener);
    }

    public void getActivityAwardsList(Activity activity, List<Integer> types, OnActivityAwardsListListener listener) {
        ActivityPlatformManager.getInstance().getActivityAwardsList(mConfig, activity, types, listener);
    }

    public void getActivityAwardsStatusWithType(Context context, List<String> types, OnActivityDataListener listener) {
        // The types here are strings, unlike the Integer types that the list calls take.
        ActivityPlatformManager.getInstance().getActivityListPrizeStatus(mConfig, context, types, listener);
    }

    public void receiveActivityAwardsWithId(Context context, String activityId, OnActivityDataListener listener) {
        ActivityPlatformManager.getInstance().receiveActivityAwards(mConfig, context, activityId, listener);
    }

    public void abortShowingActivityList() {
        ActivityPlatformManager.getInstance().abortShowingActivityList();
    }

    // ---- materials host ----

    public void getArticleMaterialActIdListWithAppId(String appId, List<String> types,
                                                     OnGetArticleMaterialActIdListListener listener) {
        // Takes an explicit app id and no config, unlike the activity-server calls above.
        ActivityPlatformManager.getInstance().getArticleMaterialActIdList(appId, types, listener);
    }

    public void getActivityMaterialActIdExist(List<String> types, OnGetArticleMaterialStatusListListener listener) {
        ActivityPlatformManager.getInstance().checkActivityMaterialActIdExist(types, listener);
    }

    public void getOutOfServiceAnnouncement(String serverId, IOutOfServerTipsListener listener) {
        ActivityPlatformManager.getInstance().getOutOfServiceAnnouncement(serverId, listener);
    }

    // ---- redeem and roles ----

    /**
     * Checks code at the activity server's redeem/verify: onSuccess for a reply with code 0 and
     * result.success true, otherwise onFail with the reply's code and message (-502 when the
     * request fails or the reply is not JSON).
     */
    public void redeemCodeVerify(Context context, String code, String extra, final OnRedeemListener listener) {
        // Both values are sent as given; a null extra stays in the HashMap.
        HashMap<String, String> params = new HashMap<>();
        params.put("redeemCode", code);
        params.put("extra", extra);
        requestActivityHost(context, "redeem/verify", params, new OnActivityDataListener() {
            @Override
            public void onActivityData(boolean success, String data) {
                JSONObject reply = parseReply(success, data);
                // The reply is parsed even without a listener, so a non-JSON reply is still
                // logged, but nothing is reported.
                if (listener == null) {
                    return;
                }
                // Examples: {"code":0,"result":{"success":true}} gives onSuccess, and
                // {"code":0,"result":{"success":false}} gives onFail(-502, ...).
                // {"code":1003,"message":"x"} gives onFail(1003,"x"). A reply without "code" reads
                // as -502 and fails with its message, or with "" when there is none.
                if (reply == null || reply.optInt("code", -502) != 0) {
                    listener.onFail(reply == null ? -502 : reply.optInt("code", -502),
                            reply == null ? "request failed or reply not json: " + data : reply.optString("message"));
                } else if (reply.optJSONObject("result") != null && reply.optJSONObject("result").optBoolean("success")) {
                    listener.onSuccess();
                } else {
                    listener.onFail(-502, "redeem code not verified. result = " + data);
                }
            }
        });
    }

    /**
     * Lists the roles of userId on serverId from the activity server's role/list: onSuccess with
     * the reply's result list (empty when there is none), otherwise onFail with the reply's code
     * and message (-502 when the request fails or the reply is not JSON).
     */
    public void getRolesWithServerId(Context context, String userId, String token, String serverId,
                                     final OnRolesListener listener) {
        // userId, token and serverId are sent as given; the app id and signature are added by
        // requestActivityHost.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("token", token);
        params.put("serverId", serverId);
        requestActivityHost(context, "role/list", params, new OnActivityDataListener() {
            @Override
            public void onActivityData(boolean success, String data) {
                JSONObject reply = parseReply(success, data);
                if (listener == null) {
                    return;
                }
                if (reply == null || reply.optInt("code", -502) != 0) {
                    listener.onFail(reply == null ? -502 : reply.optInt("code", -502),
                            reply == null ? "request failed or reply not json: " + data : reply.optString("message"));
                    return;
                }
                // A reply with code 0 but no "result" array, or one for which JsonUtils returns
                // null, reaches onSuccess with an empty list rather than onFail.
                JSONArray result = reply.optJSONArray("result");
                List<RoleBean> roles = result == null ? null
                        : JsonUtils.<List<RoleBean>>fromJson(result.toString(), new TypeToken<List<RoleBean>>() {
                        }.getType());
                listener.onSuccess(roles == null ? new ArrayList<RoleBean>() : roles);
            }
        });
    }

    /**
     * A signed POST to the activity host's /activity/mobile/endpoint for the app of init, made as
     * getActivityData makes it.
     */
    private void requestActivityHost(Context context, String endpoint, Map<String, String> params,
                                     OnActivityDataListener listener) {
        // Example: the endpoint "role/list" gives the activity host followed by
        // /activity/mobile/role/list. The scene is the app id, which init took from
        // mSignatureInfo's keys, so its signature is found in that map.
        getActivityData(context, DomainManager.getInstance().getActivityHost() + "/activity/mobile/" + endpoint,
                ThreadManager.getInstance().getAppId(), params, true, false, listener);
    }

    /** The reply {"code","message","result"}; null when the request failed or it is not JSON. */
    private static JSONObject parseReply(boolean success, String data) {
        // A failed request is never parsed; its data only goes into the listener's failure
        // message.
        if (success) {
            try {
                return new JSONObject(data);
            } catch (JSONException e) {
                Logger.e("ActivitySDK reply is not json: " + data);
            }
        }
        return null;
    }

    // ---- media and device ----

    /**
     * Shares the image to the social forum: it is kept (ShareCacheManager) and the forum's share
     * page at url opens; the page's sharePageComplete crops it and hands it to the page. Only
     * failures reach the listener: -2 without a url, then those of the share page.
     */
    public void graphicClippingAndShareSocialForumWithUrl(final Activity activity, final String url, SocialForumShareImgInfo info,
                                                          IOnOpenShareCommunityWithUrlListener listener) {
        // Checked before anything is stored, so a missing url leaves the share cache unchanged;
        // the listener is called directly here, so it must not be null.
        if (TextUtils.isEmpty(url)) {
            listener.onFail(-2, "url is empty");
            return;
        }
        // Stored before the page opens, so the share page finds the image and the listener when it
        // asks for them.
        ShareCacheManager.getInstance().setShareData(info, listener);
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                showWebViewWithUrl(activity, url);
            }
        });
    }

    /**
     * Opens the deeplink in the app that handles it; when none does, or there is no deeplink, the
     * web url (ACTION_VIEW). onFail(-7) when neither opens.
     */
    public void openDeeplinkUrl(Activity activity, DeeplinkBean bean, IOpenDeeplinkUrlListener listener) {
        // Example: a deeplink that no installed app resolves, with a web url set, falls back to
        // opening the url; when both are empty the result is onFail(-7).
        Intent intent = TextUtils.isEmpty(bean.deeplink) ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(bean.deeplink));
        if (intent == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            // The web intent is not resolved first; if no app takes it, startActivity throws and
            // the catch reports -7.
            intent = TextUtils.isEmpty(bean.url) ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(bean.url));
        }
        if (intent == null) {
            listener.onFail(-7, "no app opens " + bean.deeplink);
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.e("openDeeplinkUrl " + e);
            listener.onFail(-7, e.toString());
            return;
        }
        // onSuccess means only that startActivity returned without throwing.
        listener.onSuccess();
    }

    /**
     * Opens the image (its bytes, else the file at its path) in the album library's editor; the
     * edited image goes to onSuccess, and with saveAlbum also to the photo album. onFail -2 without
     * an image, -7 when it can't be saved, else the editor's code.
     */
    public void openImageEditWithImageData(final Activity activity, final AlbumEditorInfo info, final IImageEditorListener listener) {
        // Bytes take priority over the path: non-empty imageData is written to a temp file and
        // imagePath is then ignored.
        File file = info.imageData != null && info.imageData.length > 0 ? ImageFileUtil.writeTempFile(activity, info.imageData)
                : TextUtils.isEmpty(info.imagePath) ? null : new File(info.imagePath);
        // && stops at the first false, so AlbumAPI.init runs only for an existing file, and its
        // failure is also reported as "no image".
        if (file == null || !file.isFile() || !AlbumAPI.getInstance().init(activity)) {
            listener.onFail(-2, "no image");
            return;
        }
        // The edit path and callback are set before start, so the editor opens with both in place.
        AlbumManager.doEdit().setEditPath(file.getPath()).setOnEditCallback(new OnCropCallback() {
            @Override
            public void onSuccess(MediaInfo mediaInfo) {
                byte[] edited = FileUtil.readBytes(new File(mediaInfo.getShowPath()));
                // The edited file is read back into bytes. With saveAlbum off no save is tried,
                // and a failed read or save gives -7.
                if (edited == null || (info.saveAlbum && ImageFileUtil.saveToAlbum(activity, edited, null) == null)) {
                    listener.onFail(-7, "edited image can't be saved");
                    return;
                }
                listener.onSuccess(edited);
            }

            @Override
            public void onFail(int code, String msg) {
                // The editor's own code and message pass through unchanged.
                listener.onFail(code, msg);
            }
        }).start(activity);
    }

    /**
     * Saves the image (the bytes, else the file at path) to the photo album (MediaStore). onFail -6
     * without the permission (before Android 10), -2 when there is no image, -7 when it can't be saved.
     */
    public void saveImageToPhotoAlbum(Activity activity, final byte[] data, final String path, final ISaveAlbumPhotoListener listener) {
        // The application context is captured for the save, so the callback does not rely on the
        // activity.
        final Context context = activity.getApplicationContext();
        PermissionManager.getInstance().requestWritePermission(activity, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> granted, List<String> denied, List<String> neverAsk) {
                // The image is read only after the permission answer arrives.
                byte[] image = data != null && data.length > 0 ? data : TextUtils.isEmpty(path) ? null : FileUtil.readBytes(new File(path));
                // The denial check comes first, so an empty granted list gives -6 even when there
                // is also no image.
                if (granted.isEmpty()) {
                    listener.onFail(-6, "permission denied");
                } else if (image == null) {
                    listener.onFail(-2, "no image");
                } else if (ImageFileUtil.saveToAlbum(context, image, null) == null) {
                    // A null result from saveToAlbum counts as a failure.
                    listener.onFail(-7, "image can't be saved");
                } else {
                    listener.onSuccess();
                }
            }
        });
    }

    /** Plays the video (a file or a URL) full screen over the activity; see VodPlayerManager.show. */
    public void playVideoWithPath(Activity activity, String path, IVodShowListener listener) {
        VodPlayerManager.getInstance().show(activity, path, listener);
    }

    /** Closes the video that playVideoWithPath shows. */
    public void closeVideoPlayer() {
        VodPlayerManager.getInstance().close();
    }

    /** Engine permission types and statuses as PermissionManager.checkPermissionStatus gives them. */
    public int checkPermissionStatus(Activity activity, int permissionType) {
        return PermissionManager.getInstance().checkPermissionStatus(activity, permissionType);
    }

    public void requestPermission(Activity activity, int permissionType, IRequestPermissionListener listener) {
        PermissionManager.getInstance().requestPermission(activity, permissionType, listener);
    }

    /** Opens the app's page in the system settings, where permissions are granted. */
    public void jumpToPermissionSetting(Activity activity) {
        // The data Uri is "package:" followed by this app's package name, which selects the app's
        // own details page.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    // ---- listeners ----

    /** A page's action; answer it through the ResultCallBack. */
    public interface OnJsActionListener {
        void onJsAction(String payload, ResultCallBack resultCallBack);
    }

    public interface OnWebCloseListener {
        void onWebClose();
    }

    public interface OnSurveyFinishListener {
        void onSurveyFinish(String surveyId, String answerId);
    }

    public interface OnJsResponseListener {
        void onJsResponse(String response);
    }

    /**
     * success is false for a failed request; redeem and role lookups then report -502 with this
     * data in the message.
     */
    public interface OnActivityDataListener {
        void onActivityData(boolean success, String data);
    }

    public interface OnActivityListListener {
        void onActivityList(boolean success, String data);
    }

    public interface OnActivityDetailListener {
        void onActivityDetail(boolean success, String data);
    }

    public interface OnShowActivityListByTypeListener {
        void onSuccess();

        void onFail(int code, String msg);
    }

    public interface OnActivityListByTypeListener {
        void onSuccess(String data);

        void onFail(int code, String msg);
    }

    public interface OnActivityAwardsListListener {
        void onSuccess(String data);

        void onFail(int code, String msg);
    }

    public interface OnGetArticleMaterialActIdListListener {
        void onSuccess(List<String> actIds);

        void onFail(int code, String msg);
    }

    public interface OnGetArticleMaterialStatusListListener {
        void onSuccess(boolean exist);

        void onFail(int code, String msg);
    }

    public interface IOutOfServerTipsListener {
        void onSuccess(String boardContent, String errorContent, int serverStatus);

        void onFail(int code, String msg);
    }

    public interface OnRedeemListener {
        void onSuccess();

        void onFail(int code, String msg);
    }

    public interface OnRolesListener {
        void onSuccess(List<RoleBean> roles);

        void onFail(int code, String msg);
    }

    /** Only failures are reported; a share that opens reports nothing. */
    public interface IOnOpenShareCommunityWithUrlListener {
        void onFail(int code, String msg);
    }

    public interface IOpenDeeplinkUrlListener {
        void onSuccess();

        void onFail(int code, String msg);
    }

    public interface IImageEditorListener {
        void onSuccess(byte[] data);

        void onFail(int code, String msg);
    }

    public interface ISaveAlbumPhotoListener {
        void onSuccess();

        void onFail(int code, String msg);
    }

    public interface IRequestPermissionListener {
        void onRequestResult(int permissionType, int permissionStatus);
    }
}
