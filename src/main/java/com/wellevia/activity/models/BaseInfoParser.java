/*
 * Reads the raw text once with org.json, picks a class by funcname, and lets Gson build it from
 * the data object alone. It then writes the funcname and the full root onto the result. "custom"
 * is built by hand, keeping its type and its raw data as JSON. The static block fills TYPES once,
 * and afterwards the table is only read.
 */
package com.wellevia.activity.models;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses a page message {"funcname":..,"type":..,"data":{..}} into the BaseInfo subclass that
 * SdkWebJsBridge casts to for that funcname; the subclass fields are filled from "data" by name.
 * Any other funcname gives a plain BaseInfo.
 */
public final class BaseInfoParser {

    private static final Gson GSON = new Gson();

    /**
     * Several funcnames may share one class; for example, uploadImg, uploadImgPicker and imgPicker
     * all give UploadParams.
     */
    private static final Map<String, Class<? extends BaseInfo>> TYPES = new HashMap<>();

    static {
        TYPES.put("ajax", AjaxInfo.class);
        TYPES.put("share", ShareInfo.class);
        TYPES.put("uploadImg", UploadParams.class);
        TYPES.put("uploadImgPicker", UploadParams.class);
        TYPES.put("imgPicker", UploadParams.class);
        TYPES.put("log", LogInfo.class);
        TYPES.put("database", DatabaseInfo.class);
        TYPES.put("notifyNextShow", NotifyNextShowInfo.class);
        TYPES.put("requestPermission", PermissionInfo.class);
        TYPES.put("renderPageComplete", RenderPageCompleteInfo.class);
        TYPES.put("renderPageTimeout", RenderPageTimeoutInfo.class);
        TYPES.put("createVideoPlayer", CreateVideoPlayerInfo.class);
        TYPES.put("controlVideoPlayer", ControlVideoPlayerInfo.class);
        TYPES.put("screenRotate", RotateInfo.class);
        TYPES.put("screenShots", CaptureInfo.class);
        TYPES.put("updateWebViewProperty", CloseInfo.class);
        TYPES.put("createVodPlayer", CreateVodPlayerInfo.class);
        TYPES.put("showAlbumPicker", AlbumPickInfo.class);
        TYPES.put("editNativeFile", EditFileInfo.class);
        TYPES.put("uploadNativeFile2Cloud", UploadFileInfo.class);
        TYPES.put("actSDKShare", ActSdkShareInfo.class);
        TYPES.put("openImageBrowser", OpenImageBrowserInfo.class);
        TYPES.put("downloadKeyboardEmojiData", EmojiInfo.class);
        TYPES.put("changeDatabaseActIdStatus", ChangeDatabaseActIdStatusInfo.class);
    }

    private BaseInfoParser() {
    }

    /**
     * Text that is not a JSON object gives an empty BaseInfo (null funcname), which the bridge
     * answers as an unknown funcname.
     */
    public static BaseInfo parse(String json) {
        JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            return new BaseInfo();
        }
        // A missing funcname gives null. HashMap.get(null) then finds no class, so the message
        // becomes a plain BaseInfo.
        String funcname = root.optString("funcname", null);
        // optJSONObject gives null when data is absent or is not an object. Gson then parses "{}",
        // so every field keeps its initial value.
        JSONObject data = root.optJSONObject("data");
        BaseInfo info;
        if ("custom".equals(funcname)) {
            // custom skips Gson: its data stays an org.json object, and its type is read from the
            // root, not from data.
            CustomInfo customInfo = new CustomInfo();
            customInfo.mType = root.optString("type", null);
            customInfo.data = data;
            info = customInfo;
        } else {
            Class<? extends BaseInfo> type = TYPES.get(funcname);
            if (type == null) {
                info = new BaseInfo();
            } else {
                // Gson matches keys to field names. Keys without a field are dropped, and fields
                // without a key keep their initial values.
                info = GSON.fromJson(data == null ? "{}" : data.toString(), type);
            }
        }
        if (info instanceof OpenImageBrowserInfo) {
            // The preview shows imgList and the check reads imageUrls: one parsed list for both.
            ((OpenImageBrowserInfo) info).imgList = ((OpenImageBrowserInfo) info).imageUrls;
        }
        info.funcname = funcname;
        info.jsonObject = root;
        return info;
    }
}
