/*
 * Serves the web page's bridge calls inside an ActivityDialog: image pick and upload, screenshots,
 * photo saving, sharing, video players, emoji input, album and file work, and permission requests.
 * Image pick and upload share one flow: a source dialog leads to a permission request, then the
 * camera or a content chooser, then onActivityResult. That step compresses the image on a one-off
 * background thread and either answers with base64 or uploads the file over HTTP. The flow keeps
 * its state in fields (two callbacks, the upload params, the last image Uri and a static camera
 * file path), which finishUpload and deleteTempImageFiles reset. Replies reach the page either
 * through a JsCallback, usually posted to the UI thread, or as events through
 * ActivitySDK.nativeToJs.
 */
package com.wellevia.activity.js;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.dialog.callback.PermissionResultCallback;
import com.wellevia.activity.emoji.EmotionResourceLoader;
import com.wellevia.activity.manager.ActIdStatusManager;
import com.wellevia.activity.manager.AppContextManager;
import com.wellevia.activity.manager.DensityHelper;
import com.wellevia.activity.manager.PermissionManager;
import com.wellevia.activity.manager.ResultManager;
import com.wellevia.activity.manager.StringResolver;
import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.media.MediaPicker;
import com.wellevia.activity.media.bean.MediasInfo;
import com.wellevia.activity.media.scanner.MediaType;
import com.wellevia.activity.media.upload.UploadException;
import com.wellevia.activity.media.upload.UploadHelper;
import com.wellevia.activity.models.ActSdkShareInfo;
import com.wellevia.activity.models.AlbumPickInfo;
import com.wellevia.activity.models.BaseInfo;
import com.wellevia.activity.models.CaptureInfo;
import com.wellevia.activity.models.ChangeDatabaseActIdStatusInfo;
import com.wellevia.activity.models.ClientDataBuilder;
import com.wellevia.activity.models.CloseInfo;
import com.wellevia.activity.models.ControlVideoPlayerInfo;
import com.wellevia.activity.models.CreateVideoPlayerInfo;
import com.wellevia.activity.models.CreateVodPlayerInfo;
import com.wellevia.activity.models.EditFileInfo;
import com.wellevia.activity.models.EmojiInfo;
import com.wellevia.activity.models.OpenImageBrowserInfo;
import com.wellevia.activity.models.PermissionInfo;
import com.wellevia.activity.models.RotateInfo;
import com.wellevia.activity.models.UploadFileInfo;
import com.wellevia.activity.models.UploadParams;
import com.wellevia.activity.moment.jsaction.bean.ImagePickerBean;
import com.wellevia.activity.moment.jsaction.bean.JsAction;
import com.wellevia.activity.moment.jsaction.bean.JsActionResult;
import com.wellevia.activity.moment.login.LoginDataManager;
import com.wellevia.activity.net.HttpRequest;
import com.wellevia.activity.net.ResponseCallback;
import com.wellevia.activity.open.sub.AlbumAPI;
import com.wellevia.activity.panel.view.panel.EmotionPanelDialog;
import com.wellevia.activity.panel.view.panel.delegate.EmotionPanelDelegate;
import com.wellevia.activity.panel.view.panel.delegate.EmotionPanelDelegateImpl;
import com.wellevia.activity.panel.view.panel.emotion.EmotionItemInfo;
import com.wellevia.activity.panel.view.panel.listener.EmotionInputListener;
import com.wellevia.activity.share.ShareCacheManager;
import com.wellevia.activity.utils.FileUtil;
import com.wellevia.activity.utils.ImageFileUtil;
import com.wellevia.activity.utils.JsActionUtil;
import com.wellevia.activity.utils.JsonUtils;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.MediaUtil;
import com.wellevia.activity.utils.NetworkUtil;
import com.wellevia.activity.utils.ParamUtil;
import com.wellevia.activity.utils.ResourceUtils;
import com.wellevia.activity.utils.ShareUtil;
import com.wellevia.activity.utils.SignUtil;
import com.wellevia.activity.utils.UploadStateUtil;
import com.wellevia.activity.utils.UriPathResolver;
import com.wellevia.activity.video.live.LivePlayerConfig;
import com.wellevia.activity.video.live.LivePlayerManager;
import com.wellevia.activity.video.vod.VodPlayerManager;
import com.wellevia.album.AlbumManager;
import com.wellevia.album.CropRatio;
import com.wellevia.album.OnCropCallback;
import com.wellevia.album.action.CropAction;
import com.wellevia.album.action.SelectedAction;
import com.wellevia.album.bean.MediaInfo;
import com.wellevia.jsbridge.JsCallback;
import com.wellevia.permission.newapi.PermissionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides activityDialog, the image flow keeps several fields. uploadCallback and uploadParams are
 * set for each upload and cleared in finishUpload. pickCallback is set for each pick and read only
 * when the answer is ready. imageUri holds the camera output or the Uri returned by the chooser.
 * The static cameraPhotoPath is shared by every instance and cleared once its file is deleted. The
 * helper classes in this package reach back into activityDialog and into openCamera,
 * openAlbumChooser, runOnUiThread and saveCapturedBitmap.
 */
final class ActivityJsImpl extends JsBridgeBase {

    /**
     * 上传图片的回调
     */
    private JsCallback uploadCallback;

    /**
     * Host dialog, package-private so the permission, share and capture helpers can read it.
     * release sets it to null; after that, guarded entry points return without replying and
     * runOnUiThread drops whatever is posted to it.
     */
    ActivityDialog activityDialog;

    /**
     * 选择图片的回调
     */
    private JsCallback pickCallback;


    /**
     * 图片的URI
     */
    private Uri imageUri;

    /**
     * 待上传的path,也是拍照之后的原图path
     */
    private static String cameraPhotoPath;

    /**
     * 上传信息
     */
    private UploadParams uploadParams;

    ActivityJsImpl(ActivityDialog activityDialog) {
        this.activityDialog = activityDialog;
        new LivePlayerConfig();
        Logger.d("ActivityJsImpl this = " + this + ", mActivityDialog = " + this.activityDialog);
    }

    /**
     * Turns an upload-param string into an int and returns -1 for null, empty or non-numeric text,
     * so "800" gives 800 while "" and "80%" give -1. Callers also pass -1 when uploadParams is
     * null, so both cases reach ImageFileUtil the same way.
     */
    private int parseIntSafe(String value) {
        int ret = -1;
        try {
            ret = Integer.parseInt(value);
        } catch (Exception ex) {
            Logger.e(ex.toString());
        }
        return ret;
    }

    // 在媒体库中插入一条照片记录
    private Uri insertImageUri(Context context) {
        // Creates an empty JPEG entry in MediaStore for the camera to write into, named from the
        // current time, e.g. JPEG_1234567890.jpg. The external image collection is used when
        // external storage is mounted, otherwise the internal one. The returned content Uri (null
        // if the insert fails) becomes imageUri in openCamera.
        String state = Environment.getExternalStorageState();
        long time = System.currentTimeMillis();
        String filename = "JPEG_" + time + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = null;
        // 判断外部存储是否可用
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
        }
        return uri;
    }


    /**
     * Builds the pick reply. A non-empty url gives {"code":0,"message":<success
     * text>,"result":{"img":url}}. An empty one gives code -1, the failure text and errorMsg in
     * result.img, so the page sees the exception text from buildPickResult, or an empty string
     * when there was none.
     */
    private JSONObject buildImgResult(String url, String errorMsg) {
        int code;
        String message;
        if (TextUtils.isEmpty(url)) {
            code = -1;
            message = getStringResource("wp_act_img_js_failed");
        } else {
            code = 0;
            message = getStringResource("wp_act_img_js_success");
            // On success the img field carries the data itself, so the error text is replaced by
            // it.
            errorMsg = url;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("message", message);
            JSONObject content = new JSONObject();
            content.put("img", errorMsg);
            result.putOpt("result", content);
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    // 通过文件管理器选择图片
    void openAlbumChooser(int requestCode) {

        // Starts the system content picker for any image type. Its result comes back through
        // onActivityResult with the same requestCode: 10000 for a pick, 10001 for an upload. With
        // no dialog, or when starting throws, nothing is sent to the page.
        Logger.w("chooseAlbum requestCode=" + requestCode);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        if (activityDialog != null) {
            try {
                activityDialog.startActivityForResult(intent, requestCode);
            } catch (Exception ex) {
                Logger.e("ActivityJsImpl chooseImg" + ex.getMessage());
            }
        }
    }

    /**
     * Delivers a reply on the UI thread. The callback is captured when this is called, so clearing
     * a callback field afterwards does not stop a reply already posted. If the dialog or its
     * activity is gone, runOnUiThread drops the runnable and the page never hears back.
     */
    private void replyWithString(final JsCallback jsCallback, final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jsCallback.onCallBack(result);
            }
        });
    }

    /**
     * Package-private so ShareSaveListener can post through it. It does nothing when the dialog or
     * its activity is gone, so every posted reply depends on the host still being alive.
     */
    void runOnUiThread(Runnable runnable) {
        if (activityDialog != null && activityDialog.getActivity() != null) {
            activityDialog.getActivity().runOnUiThread(runnable);
        }
    }

    // 打开相机
    void openCamera(int requestCode) {

        // Starts the camera app with an output location chosen by API level. That location is kept
        // in imageUri so onActivityResult can compress the photo even when the camera returns no
        // data.
        Intent takePictureIntent = null;

        // 打开相机(适配Android 7.0问题)
        takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0以上版本
            imageUri = insertImageUri(activityDialog.getActivity().getApplicationContext());
            Logger.d("chooseCamera mCameraPhotoPath uri= " + imageUri);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // 授予对输出Uri的写入权限
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            //7.0以下版本
            File imageFile = ImageFileUtil.createImageFile(activityDialog.getActivity().getApplicationContext());
            // Before 7.0 the camera writes straight to a file. Its absolute path also goes into
            // the static cameraPhotoPath, so later steps can fall back to it and
            // deleteTempImageFiles can remove it.
            if (imageFile != null) {
                cameraPhotoPath = imageFile.getAbsolutePath();
                takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                Logger.d("chooseCamera mCameraPhotoPath = " + cameraPhotoPath);
                imageUri = Uri.fromFile(imageFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                takePictureIntent = null;
            }
        }

        Logger.w("takePictureIntent " + (takePictureIntent == null ? "= null" : "!= null"));

        // The request code is passed on unchanged, so onActivityResult routes the photo to picking
        // (10000) or uploading (10001).
        try {
            if (activityDialog != null) {
                activityDialog.startActivityForResult(takePictureIntent, requestCode);
            }
        } catch (Exception ex) {
            Logger.e("exception " + ex.getMessage());
            // No camera could be started: the pending pick or upload is answered as cancelled.
            onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Ends an upload. It answers uploadCallback, deletes the compressed file and any camera temp
     * file, then clears uploadParams and uploadCallback so the next upload starts fresh. The reply
     * is posted before the fields are cleared; replyWithString has already captured the callback,
     * so the page still receives it.
     */
    private void finishUpload(final String resultJson, final File imgFile) {

        Logger.w("mUploadCallback " + (uploadCallback == null ? "= null" : "!= null"));

        if (null != uploadCallback) {
            replyWithString(uploadCallback, resultJson);
        }

        Logger.e(resultJson);

        deleteTempImageFiles(imgFile);

        uploadParams = null;

        uploadCallback = null;

    }

    /**
     * Deletes the given file if there is one, then the camera file named by cameraPhotoPath, and
     * sets that path to null so the file is deleted only once. Because the path is static, this
     * also removes a camera file recorded by another instance.
     */
    private void deleteTempImageFiles(File imgFile) {

        if (null != imgFile) {
            Logger.d("deleteTempImageFile imgFile = " + imgFile.getAbsolutePath());
            Logger.v("delete = " + imgFile.delete());
        }

        if (!TextUtils.isEmpty(cameraPhotoPath)) {
            Logger.d("deleteTempImageFile mCameraPhotoPath = " + cameraPhotoPath);
            Logger.v("delete = " + new File(cameraPhotoPath).delete());
            cameraPhotoPath = null;
        }

    }

    /**
     * 保存截图，需要时按截图区域裁剪
     */
    void saveCapturedBitmap(boolean needCut, Bitmap bitmap, CaptureInfo captureInfo, final JSONObject result,
                            final JsCallback jsCallback) {
        // Runs on a ThreadManager thread, called from WebCaptureTask or WebCaptureDraw. It fills
        // the result object that WebCaptureCallback created with code 0 or -7, saves the bitmap
        // (cut first when needCut) as a JPEG in a capture folder, and posts the result to
        // jsCallback on the UI thread.
        Bitmap targetBitmap;
        if (needCut) {
            // The cut box comes from the page in dp and is converted to bitmap pixels with the
            // activity's density, e.g. x = 100 dp becomes 300 px at a density of 3.
            int x = DensityHelper.getInstance().dpToPx(activityDialog.getActivity(), captureInfo.x);
            int y = DensityHelper.getInstance().dpToPx(activityDialog.getActivity(), captureInfo.y);
            int cutHeight = DensityHelper.getInstance().dpToPx(activityDialog.getActivity(), captureInfo.height);
            int cutWidth = DensityHelper.getInstance().dpToPx(activityDialog.getActivity(), captureInfo.width);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // 裁剪区域不能超出原图
            if (x >= width) {
                // A box that starts past the right edge gets width 0. Bitmap.createBitmap rejects
                // a zero width or height, so the catch below reports -7; the same holds for the
                // height check.
                cutWidth = 0;
            } else if (x + cutWidth > width) {
                // A box running past the edge is trimmed to fit. On a bitmap 1080 px wide, x = 900
                // and cutWidth = 300 exceed the edge, so cutWidth becomes 1080 - 900 = 180.
                cutWidth = width - x;
            }
            if (y >= height) {
                cutHeight = 0;
            } else if (y + cutHeight > height) {
                cutHeight = height - y;
            }
            targetBitmap = bitmap;
            try {
                targetBitmap = Bitmap.createBitmap(bitmap, x, y, cutWidth, cutHeight);
            } catch (Exception e) {
                // A failed cut leaves no bitmap, so the save step below is skipped and writes the
                // -7 again.
                targetBitmap = null;
                try {
                    result.put("code", -7);
                    result.put("message", "失败");
                } catch (JSONException jsonError) {
                    Logger.e("json catch exception :" + jsonError.getMessage());
                }
            }
        } else {
            targetBitmap = bitmap;
        }
        Logger.d("webViewCapture save image. needCut = " + needCut + ", tmpBitmap = " + targetBitmap);
        // The name is unique per millisecond, e.g. JPEG_1234567890.jpg, and ensureFile runs on the
        // target file before the bitmap is written.
        String fileName = "JPEG_" + System.currentTimeMillis() + ".jpg";
        File downloadFile = ImageFileUtil.createSaveFile(activityDialog.getActivity(), "capture", fileName);
        FileUtil.ensureFile(downloadFile);
        Logger.d("webViewCapture downloadFile = " + downloadFile.getAbsolutePath());
        try {
            if (targetBitmap != null && ImageFileUtil.saveBitmap(activityDialog.getActivity(), targetBitmap, Bitmap.CompressFormat.JPEG,
                    downloadFile, false)) {
                result.put("code", 0);
                result.put("message", "成功");
            } else {
                result.put("code", -7);
                result.put("message", "失败");
            }
        } catch (JSONException e) {
        }
        // The reply is posted to the UI thread because this method runs on a worker thread. When
        // jsCallback is null, the result is filled in but never sent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (jsCallback != null) {
                    jsCallback.onCallBack(result.toString());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Receives results for both the camera and the content chooser and works out a file path
        // and Uri for the chosen image. Request 10000 goes to the pick reply and 10001 to the
        // upload. Every result, including other request codes, is then handed to the dialog's
        // browser.
        Logger.v("onActivityResult resultCode = " + resultCode + ", requestCode = " + requestCode +
                ", data = " + ((data != null) ? data.getDataString() : "null"));

        String imagePath = "";
        // A returned Uri replaces imageUri, so a chooser pick is what gets compressed. When data
        // has no Uri, as a camera result may not, imageUri keeps the value openCamera stored.
        if (data != null && !TextUtils.isEmpty(data.getDataString()) && activityDialog != null) {
            imagePath = UriPathResolver.getPath(activityDialog.getActivity(), Uri.parse(data.getDataString()));
            imageUri = Uri.parse(data.getDataString());
        }
        Logger.d("onActivityResult imgPath = " + imagePath);

        Logger.d("onActivityResult uri = " + imageUri);

        //适配Androidq
        if (TextUtils.isEmpty(imagePath)) {
            // On Android Q and later the path is retried from imageUri when the returned data gave
            // none. Before Q an empty path is left for the callers to fall back to
            // cameraPhotoPath.
            if (ImageFileUtil.isAndroidQ()) {
                if (imageUri != null) {
                    imagePath = UriPathResolver.getPath(activityDialog.getActivity(), imageUri);
                    Logger.d("onActivityResult AndroidQ imgPath = " + imagePath);
                }
            }
        }

        // 回调到H5（选择图片的分支）
        if (requestCode == 10000) {

            // Only RESULT_OK counts as a found image. RESULT_CANCELED, including the one
            // openCamera sends when the camera cannot start, leads to the -5 reply.
            pickImageByPath(imagePath, resultCode == Activity.RESULT_OK);

        } else if (requestCode == 10001) {

            // 压缩后上传
            compressAndUpload(imagePath, resultCode == Activity.RESULT_OK);
        }

        // This class handles the result first; then both browser hooks receive every result, so
        // results the browser started itself still reach it.
        if (activityDialog != null && activityDialog.getBrowser() != null) {
            activityDialog.getBrowser().onActivityResult(requestCode, resultCode, data);
            activityDialog.getBrowser().onActivityResultInternal(resultCode, data);
        }
    }

    /**
     * 图片处理过程中可能会耗费一定时间，使用异步线程方式处理
     *
     * @param imagePath    图片文件路径
     * @param foundedImage 是否选中了图片文件
     */
    private void compressAndUpload(String imagePath, boolean foundedImage) {

        // Second half of an upload for images taken or chosen on the device. A cancel ends the
        // upload through finishUpload with result -5. Otherwise the image at imageUri is
        // compressed on a background thread, using the size and quality limits from uploadParams,
        // and the file is sent by uploadImageFile on the UI thread.
        Logger.v("uploadImg begin uploadImg path = " + cameraPhotoPath);
        if (!foundedImage) {
            finishUpload(ResultManager.getInstance().getResult(-5), null);
            return;
        }
        // An empty path falls back to the camera file. The path is only logged from here on;
        // compression reads imageUri.
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = cameraPhotoPath;
        }

        Logger.v("path = " + imagePath);

        final String finalImagePath = imagePath;

        runInBackground(new Runnable() {
            @Override
            public void run() {
                Logger.v("uploadImg begin compress path = " + finalImagePath);
                // Each limit is -1 when uploadParams is gone or the value is not a number, e.g.
                // maxWidth "1280" gives 1280 and "" gives -1.
                int maxWidth = (uploadParams == null) ? -1 : parseIntSafe(uploadParams.getMaxWidth());
                int maxHeight = (uploadParams == null) ? -1 : parseIntSafe(uploadParams.getMaxHeight());
                int quality = (uploadParams == null) ? -1 : parseIntSafe(uploadParams.getQuality());
                // If the dialog was released while the task waited, it ends without a reply.
                if (activityDialog == null) {
                    Logger.e("activity dialog is null, can't create temp picture");
                    return;
                }
                // compressImage produces a separate file from imageUri. That file is what gets
                // uploaded and what finishUpload deletes afterwards.
                final File file = ImageFileUtil.compressImage(activityDialog.getActivity(), imageUri, maxWidth, maxHeight, quality);
                Logger.d("uploadImg compressImgPath: " + (file == null ? "null" : file.getAbsolutePath()));

                Logger.v("uploadImg end compress path = " + finalImagePath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            uploadImageFile(file);
                        } else if (uploadCallback != null) {
                            replyWithString(uploadCallback, "img is null");
                        }
                    }
                });

            }
        });
    }


    /**
     * 图片处理和文件读写可能时间较长，需要异步处理
     *
     * @param foundedImage
     * @param imagePath
     */
    private void pickImageByPath(String imagePath,
                                 final boolean foundedImage) {
        // Builds the pick answer off the UI thread, since it compresses and base64-encodes the
        // image, then posts it to pickCallback. The field is read only when the answer is ready,
        // so if another pick replaced it in the meantime, the newer caller receives this answer.
        // With no callback the answer is dropped.
        runInBackground(new Runnable() {
            @Override
            public void run() {

                final String pickResult = buildPickResult(imagePath, foundedImage);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != pickCallback) {
                            pickCallback.onCallBack(pickResult);
                        }
                    }
                });

            }
        });
    }

    private String buildPickResult(String imagePath,
                                   boolean foundedImage) {

        // Returns the JSON string for a pick. It is -5 when the dialog is gone or the user
        // cancelled; otherwise it is the buildImgResult reply holding either the base64 image or
        // the error text. Once a path is known, it also deletes any camera temp file.
        String resultJson = "";
        String errorMsg = "";

        if (activityDialog == null) {
            Logger.e("activity dialog is null, can't create temp picture");
            resultJson = ResultManager.getInstance().getResult(-5);
            return resultJson;
        }

        if (foundedImage) {

            if (TextUtils.isEmpty(imagePath)) {
                imagePath = cameraPhotoPath; // 未拿到路径时使用拍照路径
            }

            int maxWidth = (uploadParams == null) ? -1 : parseIntSafe(uploadParams.getMaxWidth());
            int maxHeight = (uploadParams == null) ? -1 : parseIntSafe(uploadParams.getMaxHeight());
            int quality = (uploadParams == null) ? -1 : parseIntSafe(uploadParams.getQuality());

            String img = "";

            try {
                // The image is read from imageUri, not imagePath, and scaled and re-encoded with
                // the limits above. Any failure leaves img empty and its text in errorMsg, which
                // buildImgResult turns into a code -1 reply.
                img = ImageFileUtil.compressToBase64(activityDialog.getActivity(), imageUri, maxWidth, maxHeight, quality);
                Logger.e("img = " + img);
            } catch (Exception e) {
                Logger.e(e.toString());
                errorMsg = e.toString();
            }

            // 构造字符串
            resultJson = buildImgResult(img, errorMsg).toString();

        } else {
            resultJson = ResultManager.getInstance().getResult(-5); // 未找到文件
        }

        // The base64 string now holds the image, so the camera temp file is no longer needed. An
        // album pick also removes any camera file still recorded from an earlier capture.
        if (!TextUtils.isEmpty(imagePath)) {
            deleteTempImageFiles(null);
        }

        Logger.d("result = " + resultJson);

        return resultJson;
    }

    // 上传图片
    private void uploadImageWithPermission(final UploadParams params, final JsCallback callback) {

        // Starts an upload. The URL must pass NetworkUtil.isHttpUrl and fileKey must be non-empty.
        // When funcname is "uploadImg", an img source must also be given. Failing any check
        // answers -2 at once on the calling thread.
        if (!NetworkUtil.isHttpUrl(params.getUrl())
                || TextUtils.isEmpty(params.getFileKey())
                || (TextUtils.isEmpty(params.getImg()) && "uploadImg".equals(params.getFuncname()))) {
            callback.onCallBack(ResultManager.getInstance().getResult(-2)); // 参数有误
            return;
        }

        // With no dialog the call ends without a reply, before any state is stored.
        if (activityDialog == null) {
            Logger.e("activity dialog is null, can't create temp picture");
            return;
        }

        // Stored before either branch so finishUpload, compressAndUpload and uploadImageFile can
        // read them later. This replaces the state of any upload still in flight.
        uploadCallback = callback;
        uploadParams = params;

        // Without an img source the user picks one. The source dialog leads to the camera or the
        // chooser with request 10001, and compressAndUpload continues from onActivityResult.
        if (TextUtils.isEmpty(params.getImg())) {
            showImageSourceDialog(10001, callback);
            return;
        } else {
            PermissionManager.getInstance().requestStoragePermission(activityDialog, new PermissionResultCallback() {

                @Override
                public void onPermissionResult(List<String> permissions, List<String> permissionsDenied,
                                               List<String> permissionsNeverAsked) {
                    // Only a granted WRITE_EXTERNAL_STORAGE lets the given source be compressed; a
                    // denial answers -6.
                    if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        File file = null;
                        int maxWidth = parseIntSafe(params.getMaxWidth());
                        int maxHeight = parseIntSafe(params.getMaxHeight());
                        int quality = parseIntSafe(params.getQuality());
                        try {
                            // If compression throws, the exception text is sent as the reply. A
                            // null file sends a plain message, and a real file goes on to
                            // uploadImageFile.
                            file = ImageFileUtil.compressImageSource(activityDialog.getActivity(), params.getImg(), maxWidth, maxHeight, quality);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(e.toString());
                            replyWithString(callback, e.toString());
                            return;
                        }
                        Logger.e("image = " + (file == null ? "null" : file.getAbsolutePath()));
                        if (file != null) {
                            uploadImageFile(file);
                            return;
                        } else {
                            replyWithString(callback, "image is null");
                        }
                    } else {
                        replyWithString(callback, ResultManager.getInstance().getResult(-6));
                    }
                }
            });
        }
    }

    /**
     * Asks the user to choose camera (item 0) or files (item 1). ImageSourceListener carries
     * requestCode and callback through the permission request to openCamera or openAlbumChooser.
     * Dismissing the dialog answers -5 directly on the UI thread.
     */
    private void showImageSourceDialog(final int requestCode, JsCallback callback) {
        if (activityDialog == null || activityDialog.getActivity() == null) {
            Logger.e("activityDialog is null!!!");
            return;
        }
        // Item order matters: ImageSourceListener treats index 0 as the camera and any other index
        // as files.
        String[] items = {getStringResource("wp_act_tip_open_type_camera"),
                getStringResource("wp_act_tip_open_files")};
        new AlertDialog.Builder(activityDialog.getActivity()).setTitle(getStringResource("wp_act_img_select"))
                // 添加一个列表的属性
                .setItems(items, new ImageSourceListener(this, requestCode, callback))
                //设置对话框的关闭监听
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Logger.d("chooseImg onCancel");
                        if (callback != null) {
                            callback.onCallBack(
                                    ResultManager.getInstance().getResult(-5)
                            );
                        }
                    }
                }).create().show();
    }



    /**
     * Sends one image file as a multipart POST to the upload URL. The request carries the
     * query-style params, an optional signature, the dialog's headers and an optional client-data
     * header. Both outcomes end in finishUpload, which also deletes the file.
     */
    private void uploadImageFile(final File file) {

        String path = (file != null) ? file.getAbsolutePath() : "";
        Logger.v("path = " + path);

        // When offline, it answers -3 and returns before any request is built.
        if (!NetworkUtil.isNetworkAvailable(activityDialog.getActivity())) {
            if (uploadCallback != null) {
                replyWithString(uploadCallback, ResultManager.getInstance().getResult(-3));
            }
            return;
        }

        // With no file, the camera file path is used instead.
        if (TextUtils.isEmpty(path)) {
            path = cameraPhotoPath;
        }

        Logger.d("path = " + path);

        // The params are checked again because uploadParams may have been cleared or replaced
        // since the upload began. This -2 is sent straight to the callback, not posted.
        if (TextUtils.isEmpty(path) || (this.uploadParams == null) || !NetworkUtil.isHttpUrl(this.uploadParams.getUrl())
                || TextUtils.isEmpty(this.uploadParams.getFileKey())) {
            if (uploadCallback != null) {
                uploadCallback.onCallBack(ResultManager.getInstance().getResult(-2));
            }
            return;
        }

        Logger.v("uploadImg begin requestImageNet path = " + path);

        // 替换url中的参数
        HashMap<String, String> params = ParamUtil.parseQuery(this.uploadParams.getParams());
        // 计算签名信息
        String sign = "";
        // The signing key is looked up in the dialog config's mSignatureInfo under the request's
        // signType. With no key the request is sent unsigned, without the appId and t additions.
        String key = "";
        if (null != activityDialog
                && null != activityDialog.getConfig() && null != activityDialog.getConfig().mSignatureInfo) {
            key = activityDialog.getConfig().mSignatureInfo.get(this.uploadParams.getSignType());
        }

        Logger.d("key empty = " + TextUtils.isEmpty(key));
        // 没有传key,不计算签名
        if (!TextUtils.isEmpty(key)) {
            // 添加参数
            if (!params.containsKey("appId")) {
                // appId is added only when the params lack it, so a caller-supplied appId is
                // signed exactly as given.
                params.put("appId", this.uploadParams.getAppId());
            }
            // 添加时间戳
            params.put("t", String.valueOf(System.currentTimeMillis()));
            // 计算签名
            sign = SignUtil.sign(params, key);
        }

        // Every param becomes a form field, including appId and t when signing. sign is added only
        // after it is computed, so it never covers itself. For example, params a=1 with a key are
        // sent as a, appId, t and then sign.
        HttpRequest httpRequest = new HttpRequest(this.uploadParams.getUrl(), HttpRequest.Method.POST);
        for (Map.Entry<String, String> param : params.entrySet()) {
            httpRequest.addParam(param.getKey(), param.getValue());
        }
        if (!TextUtils.isEmpty(sign)) {
            // 添加签名参数
            httpRequest.addParam("sign", sign);
        }
        // The file is attached under the caller's fileKey field name.
        httpRequest.addFile(this.uploadParams.getFileKey(), path);

        // Headers from the dialog config are added to every upload.
        if (activityDialog != null
                && activityDialog.getConfig() != null) {
            if (null != activityDialog.getConfig().mHeaderInfo
                    && activityDialog.getConfig().mHeaderInfo.size() > 0) {
                for (Map.Entry<String, String> header :
                        activityDialog.getConfig().mHeaderInfo.entrySet()) {
                    httpRequest.addHeader(header.getKey(), header.getValue());
                }
            }
        }

        // 上传项header添加
        if ("1".equals(uploadParams.getNeedClientData())) {
            // When needClientData is "1", an X-Client-Data header carries ClientDataBuilder's
            // output for the config's channel and media ids. Null ids are passed when there is no
            // config.
            String channelId = null;
            String appId = null;
            if (activityDialog != null
                    && activityDialog.getConfig() != null) {
                channelId = activityDialog.getConfig().mChannelId;
                appId = activityDialog.getConfig().mMediaId;
            }

            if (activityDialog != null) {
                String header = ClientDataBuilder.getInstance().build(
                        activityDialog.getActivity().getApplicationContext(), channelId, appId).toString();
                Logger.d("uploadImg Header=" + header);
                httpRequest.addHeader("X-Client-Data", header);
            }
        }

        // On success the page receives the server's response body unchanged; on a network error it
        // receives -3. Either way finishUpload posts the reply and clears the upload state.
        httpRequest.enqueue(new ResponseCallback<String>() {
            @Override
            public void onResponse(String data) {

                Logger.v("uploadImg onResponse end uploadImg success! path = " + data);
                finishUpload(data, file);

            }

            @Override
            public void onError(Throwable throwable) {

                Logger.v("uploadImg onError end uploadImg error! throwable = " + throwable.toString());
                finishUpload(ResultManager.getInstance().getResult(-3), file);

            }

        });
    }

    @Override
    public void release() {
        // Dismisses the dialog if it is showing and drops the reference. Afterwards, guarded entry
        // points return without replying and posted replies are dropped. The static
        // cameraPhotoPath is left as it is.
        Logger.d("release this = " + this + ", mActivityDialog = " + activityDialog);
        if (activityDialog != null) {
            if (activityDialog.isShowingDialog()) {
                activityDialog.dismissSafely();
            }
            activityDialog = null;
        }
    }

    /**
     * Looks up a string resource by name. Any failure, including a released dialog, gives an empty
     * string, so dialog titles and pick messages can come out blank.
     */
    private String getStringResource(String resName) {
        try {
            resName = StringResolver.getString(activityDialog.getActivity().getApplicationContext(), resName);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.toString());
            resName = "";
        }
        return resName;
    }

    @Override
    public void uploadImg(Context context, UploadParams params, JsCallback callback) {
        // Bridge entry for uploads; all the work happens in uploadImageWithPermission.
        Logger.d("uploadImg mActivityDialog " + (activityDialog == null ? "= null" : "!= null"));
        uploadImageWithPermission(params, callback);
    }

    @Override
    public void selectImg(Context context, UploadParams params, JsCallback callback) {
        // Bridge entry for picking an image as base64. Here the params only supply the size and
        // quality limits used by buildPickResult.
        Logger.d("mActivityDialog " + (activityDialog == null ? "= null" : "!= null"));
        startPickImage(params, callback);
    }

    @Override
    public void openImagePicker(ImagePickerBean actionBean, JsCallback callback) {
        // Opens the media picker after a media permission request and uploads what is chosen.
        // Every outcome reaches the page as an event through ActivitySDK.nativeToJs rather than
        // through the callback. With a null bean, no dialog or no granted permission, nothing is
        // sent.
        if (actionBean == null) {
            Logger.e("openImagePicker data format error");
            return;
        }
        if (activityDialog == null || activityDialog.getActivity() == null) {
            return;
        }
        Logger.v("openImagePicker", "openImagePicker requestPermission");
        PermissionManager.getInstance().requestMediaPermission(activityDialog.getActivity(), new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> permissions,
                                           List<String> permissionsDenied,
                                           List<String> permissionsNeverAsked) {

                // Any granted permission is enough to continue. Avatar mode forces image-only
                // media through toMediaType(1). Videos are limited to 300 * 1000 = 300000 for
                // duration and 300 * 1024 * 1024 = 314572800 for size.
                if (permissions.size() > 0) {
                    // 开启图片选择
                    actionBean.toImagePicker()
                            .setMediaType(toMediaType(actionBean.isAvatar() ? 1 : actionBean.getShowMediaType()))
                            .setVideoLimitDuration(300 * 1000)
                            .setVideoLimitSize(300 * 1024 * 1024)
                            .addSelectorListener(new MediaPicker.OnSelectorListener() {
                                @Override
                                public void onResult(List<MediasInfo> mediasInfoList) {
                                    // A null list is treated the same as an empty one.
                                    if (mediasInfoList == null || mediasInfoList.isEmpty()) {
                                        // 用户主动取消该操作
                                        Logger.d("openImagePicker user canceled? because medias is null or empty");
                                        String resultJson = JsonUtils.toJson(JsActionResult.cancelUploadingFiles());
                                        ActivitySDK.getInstance().nativeToJs(resultJson);
                                        return;
                                    }
                                    Logger.v("openImagePicker", "onResult mediasInfoList = " + mediasInfoList.size());
                                    // The listener builds its event from the same three-way choice
                                    // that starts the upload below. Avatar and video use only the
                                    // first item; anything else sends the whole list as images.
                                    UploadHelper.UploadListener uploadListener = new UploadHelper.UploadListener() {
                                        @Override
                                        public void onSuccess() {
                                            String resultJson = "";
                                            try {
                                                // If building the success result throws, a -10001
                                                // failure event is sent instead.
                                                JsAction result = actionBean.isAvatar() ?
                                                        // 如果是头像，返回头像结果
                                                        JsActionResult.createAvatarResult(mediasInfoList.get(0)) :
                                                        actionBean.isVideo(mediasInfoList.get(0)) ?
                                                                // 如果是视频 返回视频结果
                                                                JsActionResult.createVideoResult(mediasInfoList.get(0)) :
                                                                // 其他返回图片列表结果
                                                                JsActionResult.createImagesResult(mediasInfoList);
                                                resultJson = JsonUtils.toJson(result);
                                                Logger.v("openImagePicker", "nativeToJs onSuccess resultJson = " + resultJson);
                                            } catch (Exception e) {
                                                resultJson = JsonUtils.toJson(JsActionResult.createFailFinishResult(-10001,
                                                        "upload onSuccess. " + "code exception."));
                                            }
                                            Logger.v("openImagePicker", "nativeToJs onSuccess resultJson = " + resultJson);
                                            ActivitySDK.getInstance().nativeToJs(resultJson);
                                        }

                                        @Override
                                        public void onFail(int code, String msg) {
                                            String resultJson;
                                            try {
                                                // The code argument is replaced by the code of an
                                                // UploadException taken from the media results. For
                                                // avatar or video it comes from the first item;
                                                // otherwise from the first failed item, defaulting
                                                // to -1 when none failed. If this lookup throws,
                                                // -10000 is sent.
                                                UploadException exception = null;
                                                if (actionBean.isAvatar()) {
                                                    exception = mediasInfoList.get(0).getMediaResult().getException();
                                                    code = exception.getCode();
                                                } else if (actionBean.isVideo(mediasInfoList.get(0))) {
                                                    exception = mediasInfoList.get(0).getMediaResult().getException();
                                                    code = exception.getCode();
                                                } else {
                                                    exception = new UploadException(-1, "not found exception from uploadResult", null);
                                                    for (MediasInfo mediasInfo : mediasInfoList) {
                                                        if (!mediasInfo.getMediaResult().isSuccess()) {
                                                            exception = mediasInfo.getMediaResult().getException();
                                                            break;
                                                        }
                                                    }
                                                    code = exception.getCode();
                                                }
                                                JsAction result = JsActionResult.createFailFinishResult(code, exception.getMsg());
                                                resultJson = JsonUtils.toJson(result);
                                            } catch (Exception e) {
                                                resultJson = JsonUtils.toJson(JsActionResult.createFailFinishResult(-10000, "upload onFail. " + "code exception. "));
                                            }
                                            Logger.v("openImagePicker", "nativeToJs onFail resultJson = " + resultJson);
                                            ActivitySDK.getInstance().nativeToJs(resultJson);
                                        }
                                    };
                                    // 通知js开始上传
                                    ActivitySDK.getInstance().nativeToJsUseJSON("startUploadingFiles", null);

                                    // The start event always goes out before the upload is
                                    // launched, so it reaches the page ahead of any success or
                                    // failure event.
                                    if (actionBean.isAvatar()) { // 头像模式
                                        UploadHelper.uploadAvatar(activityDialog.getActivity(),
                                                mediasInfoList.get(0), uploadListener);
                                    } else if (actionBean.isVideo(mediasInfoList.get(0))) { // 视频模式
                                        UploadHelper.uploadVideo(activityDialog.getActivity(), mediasInfoList.get(0), uploadListener);
                                    } else { // 多图模式
                                        UploadHelper.uploadImages(activityDialog.getActivity(), mediasInfoList, uploadListener);
                                    }
                                }
                            })
                            .start(activityDialog.getActivity());
                }

            }
        });
    }

    /**
     * Maps the page's media code to a picker type: 1 gives IMAGE, 2 gives VIDEO, and any other
     * value, such as 0 or 3, gives ALL.
     */
    private MediaType toMediaType(int mediaType) {
        if (mediaType == 1) {
            return MediaType.IMAGE;
        }
        if (mediaType == 2) {
            return MediaType.VIDEO;
        }
        return MediaType.ALL;
    }

    /**
     * Stores the limits and the callback, then opens the source dialog with request 10000, which
     * onActivityResult routes to pickImageByPath. The callback also gets -5 or -6 directly if the
     * user cancels or denies a permission.
     */
    private void startPickImage(final UploadParams params, final JsCallback callback) {
        this.uploadParams = params;
        this.pickCallback = callback;
        showImageSourceDialog(10000, callback);
    }

    private void runInBackground(Runnable runnable) {
        // Each call gets its own single-thread executor. shutdown lets the queued task finish and
        // then ends the thread, so tasks from different calls run in parallel with no ordering
        // between them.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(runnable);
        executorService.shutdown();
    }

    @Override
    public void cancelClosingNotice() {
        // Once the dialog is released this does nothing; the page is never answered.
        if (activityDialog != null) {
            Logger.d("cancelClosingNotice setClosingNotice.");
            activityDialog.setWebViewClosingSoon(false);
        }
    }

    @Override
    public void webViewRotate(RotateInfo rotateInfo, final JsCallback jsCallback) {
        Logger.d("webViewRotate start.");
        // rotate 1 turns the dialog's orientation mode on and any other value turns it off. The
        // callback is never answered.
        if (activityDialog != null && rotateInfo != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()) {
                activityDialog.setOrientationActive(rotateInfo.rotate == 1);
            }
        }
    }

    /**
     * 通知客户端内页关闭
     */
    @Override
    public void close() {
        if (this.activityDialog != null) {
            this.activityDialog.closeDialog();
        }
    }

    /**
     * 录屏更改status
     *
     * @param statusInfo
     * @param jsCallback
     */
    @Override
    public void changeDatabaseActIdStatus(ChangeDatabaseActIdStatusInfo statusInfo, final JsCallback jsCallback) {
        // ActIdStatusManager owns the reply. When the dialog is gone or its activity is missing or
        // finishing, the page gets no answer.
        if (activityDialog != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()) {
                ActIdStatusManager.changeStatus(activity, statusInfo, jsCallback);
            }
        }
    }

    @Override
    public void performDialogAction(JsCallback jsCallback) {
        if (activityDialog != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()) {
                JsActionUtil.performDialogAction(activityDialog, jsCallback);
            }
        }
    }

    /**
     * 返回页面缩放比例
     *
     * @param jsCallback
     */
    @Override
    public void getScalePercent(JsCallback jsCallback) {

        // Always reports 100, posted to the UI thread:
        // {"code":0,"message":"success","result":{"scalePercent":100}}.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject result = new JSONObject();
            result.put("scalePercent", 100);
            jsonObject.put("code", 0);
            jsonObject.put("message", "success");
            jsonObject.put("result", result);
        } catch (JSONException e) {

        }

        replyWithString(jsCallback, jsonObject.toString());
    }

    @Override
    public void notifyClose(CloseInfo closeInfo, JsCallback jsCallback) {

        // Acknowledges with an empty JSON object posted to the UI thread.
        replyWithString(jsCallback, "{}");
    }

    /**
     * 创建播放器
     *
     * @param playerInfo
     * @param jsCallback
     */
    @Override
    public void createVideoPlayer(CreateVideoPlayerInfo playerInfo, JsCallback jsCallback) {

        // Without a callback nothing happens. Otherwise LivePlayerManager either creates the
        // player or, when the dialog, info or activity is missing, reports the failure, so a
        // caller with a callback always gets an answer.
        if (jsCallback == null) return;
        if (activityDialog != null && playerInfo != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()) {
                LivePlayerManager.getInstance().createPlayer(activityDialog, playerInfo, jsCallback);
                return;
            }
        }
        LivePlayerManager.getInstance().notifyCreateFailed(activityDialog, jsCallback);
    }

    /**
     * 视频播放器更改参数
     *
     * @param controlInfo
     * @param jsCallback
     */
    @Override
    public void controlVideoPlayer(ControlVideoPlayerInfo controlInfo, JsCallback jsCallback) {
        // A null info gets no reply. Otherwise the change is applied and then confirmed with code
        // 0, echoing controlInfo.playerId; the confirmation is sent regardless of what
        // controlPlayer did.
        if (null == controlInfo)
            return;
        LivePlayerManager.getInstance().controlPlayer(controlInfo);
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject result = new JSONObject();
            result.put("playerId", controlInfo.playerId);
            jsonObject.put("code", 0);
            jsonObject.put("message", "成功");
            jsonObject.put("result", result);
        } catch (JSONException e) {
        }
        replyWithString(jsCallback, jsonObject.toString());
    }

    @Override
    public void sharePageComplete(BaseInfo baseInfo, JsCallback jsCallback) {
        // Takes the image cached by ShareCacheManager and opens the album cropper on it. The crop
        // is reported to the page through nativeToJs and to the share cache through notifyResult.
        // Failures close the dialog and go to notifyFail. jsCallback is never answered here.
        Logger.d("sharePageComplete.");
        if (activityDialog != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()
                    && ShareCacheManager.getInstance().getShareData() != null) {
                String filePath = ShareCacheManager.getInstance().getShareData().getFilePath();
                Logger.d("sharePageComplete. filePath = " + filePath);
                // Cached bytes take precedence over the cached path. They are written to a temp
                // file, and that file's path is used when the file is non-empty.
                if (ShareCacheManager.getInstance().getShareData().getFileBytes() != null
                        && ShareCacheManager.getInstance().getShareData().getFileBytes().length > 0) {
                    File tempFile = ImageFileUtil.writeTempFile(activity, ShareCacheManager.getInstance().getShareData().getFileBytes());
                    if (tempFile != null && tempFile.length() > 0) {
                        filePath = tempFile.getAbsolutePath();
                        Logger.d("sharePageComplete. tempFile filePath = " + filePath);
                    }
                }

                Logger.d("sharePageComplete. filePath show = " + filePath);

                // 路径有效时进入裁剪
                if (!TextUtils.isEmpty(filePath)) {
                    // The album API is initialised with this activity before the crop action is
                    // built from AlbumManager.
                    AlbumAPI.getInstance().init(activity);
                    CropAction action = AlbumManager.doCrop();
                    // 横屏适配
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        action.useScreenOrientationLandscape();
                    }
                    action.setCropPath(filePath)
                            .setCropRatio(new CropRatio[]{
                                    CropRatio.RATIO_0_0,
                                    CropRatio.RATIO_3_4,
                                    CropRatio.RATIO_4_3,
                                    CropRatio.RATIO_1_1})
                            .setUseCompress(false)
                            .setOnCropCallback(new OnCropCallback() {
                                @Override
                                public void onSuccess(MediaInfo mediaInfo) {
                                    Logger.d("sharePageComplete onSuccess. mediaInfo = " + mediaInfo);
                                    // A missing result or show path closes the dialog and fails
                                    // the share with -502, the same as an empty input path below.
                                    if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.getShowPath())) {
                                        Logger.d("sharePageComplete onSuccess. mediaInfo or getShowPath is null.");

                                        if (activityDialog != null) {
                                            // 退出分享页
                                            activityDialog.closeDialog();
                                            ShareCacheManager.getInstance().notifyFail(-502, "mediaInfo or getShowPath is null.");
                                        }
                                        return;
                                    }

                                    Logger.d("sharePageComplete onSuccess. mediaInfo.getShowPath() = " + mediaInfo.getShowPath());
                                    // The page receives the cropped file info with its width and
                                    // height, and notifyResult is then called with two nulls.
                                    JsAction actionResult = JsActionResult.createCropResult(
                                            UploadStateUtil.createFileInfo(mediaInfo.getShowPath()), mediaInfo.width, mediaInfo.height);
                                    String resultJson = JsonUtils.toJson(actionResult);
                                    ActivitySDK.getInstance().nativeToJs(resultJson);
                                    ShareCacheManager.getInstance().notifyResult(null, null);
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    Logger.d("sharePageComplete onFail. code = " + code + ", msg = " + msg);
                                    if (activityDialog != null) {
                                        // 退出分享页
                                        activityDialog.closeDialog();
                                        ShareCacheManager.getInstance().notifyFail(code, msg);
                                    }
                                }
                            })
                            .start(activity);
                } else {
                    if (activityDialog != null) {
                        // 退出分享页
                        activityDialog.closeDialog();
                        ShareCacheManager.getInstance().notifyFail(-502, "input filePath or byteArray is empty.");
                    }
                }
                return;
            }
        }
        // Reached only when the dialog, the activity or the cached share data is missing; the page
        // gets no answer.
        Logger.d("sharePageComplete ERROR_INNER.");
    }

    /**
     * 通知客户端分享
     *
     * @param shareInfo
     * @param jsCallback
     */
    @Override
    public void actSDKShare(ActSdkShareInfo shareInfo, final JsCallback jsCallback) {
        // Shares through ShareUtil by shareInfo.shareType: 1 is text, 2 is a link, and 3 is an
        // image, which first needs write permission and continues in ShareCallback. Only an
        // unknown type (-2) or a missing dialog, activity or shareInfo (-7) answers the callback.
        Logger.d("actSDKShare.");
        if (activityDialog != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()) {
                if (shareInfo != null) {
                    if (shareInfo.shareType == 1) {
                        ShareUtil.shareText(activity, shareInfo.platform, shareInfo.content);
                    } else if (shareInfo.shareType == 3) {
                        // The activity is captured now so ShareResultTask can share from it once
                        // the download and save have finished.
                        PermissionManager.getInstance().requestWritePermission(activityDialog.getActivity(), new ShareCallback(this, shareInfo
                                , activity));

                    } else if (shareInfo.shareType == 2) {
                        ShareUtil.shareLink(activity, shareInfo.platform, shareInfo.content, shareInfo.title);
                    } else {
                        UploadStateUtil.callbackError(-2, "baseInfo.shareType is illegal.", jsCallback);
                    }
                    return;
                }
            }
        }

        Logger.d("actSDKShare ERROR_INNER.");
        UploadStateUtil.callbackError(-7, "share inner error.", jsCallback);
    }

    @Override
    public void destroyVideoPlayer(JsCallback jsCallback) {
        // Replies {} on the calling thread instead of posting to the UI thread.
        LivePlayerManager.getInstance().destroyPlayers();

        if (jsCallback != null) {
            jsCallback.onCallBack("{}");
        }
    }

    /**
     * canPlayVideo
     *
     * @param jsCallback
     */
    @Override
    public void canPlayVideo(JsCallback jsCallback) {
        // canPlay is true only on Android 5.0 or later and only when the live player class can be
        // loaded by name.
        if (jsCallback == null) return;
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject result = new JSONObject();
            boolean canPlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            try {
                Class.forName("com.tencent.live2.V2TXLivePlayer");
            } catch (ClassNotFoundException e) {
                canPlay = false;
            }
            // Stored as the string "true" or "false", unlike canPlayVod, which stores a JSON
            // boolean.
            result.put("canPlay", String.valueOf(canPlay));
            jsonObject.put("code", 0);
            jsonObject.put("message", "成功");
            jsonObject.put("result", result);
        } catch (JSONException e) {
            Logger.e("canPlayVideo error msg = " + e.getMessage());
        }
        replyWithString(jsCallback, jsonObject.toString());
    }

    /**
     * 创建vod播放器
     *
     * @param createVodPlayerInfo
     * @param jsCallback
     */
    @Override
    public void createVodPlayer(CreateVodPlayerInfo createVodPlayerInfo, JsCallback jsCallback) {

        // The dialog is passed to VodPlayerManager even when it is null.
        VodPlayerManager.getInstance().createPlayer(activityDialog, createVodPlayerInfo, jsCallback);
    }

    @Override
    public void handleVodPlayer(BaseInfo baseInfo, JsCallback jsCallback) {
        // Only reattaches the dialog to the VOD manager; nothing is sent back.
        if (activityDialog == null) return;
        VodPlayerManager.getInstance().attachDialog(activityDialog);
    }

    /**
     * canPlayVod
     *
     * @param jsCallback
     */
    @Override
    public void canPlayVod(JsCallback jsCallback) {
        // Same test as canPlayVideo, using the VOD player class, but canPlay is stored as a JSON
        // boolean.
        if (jsCallback == null) return;
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject result = new JSONObject();
            boolean canPlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            try {
                Class.forName("com.tencent.rtmp.TXVodPlayer");
            } catch (ClassNotFoundException e) {
                canPlay = false;
            }
            result.put("canPlay", canPlay);
            jsonObject.put("code", 0);
            jsonObject.put("message", "成功");
            jsonObject.put("result", result);
        } catch (JSONException e) {
            Logger.e("canPlayVod error msg = " + e.getMessage());
        }
        replyWithString(jsCallback, jsonObject.toString());
    }

    // 打开图片列表
    @Override
    public void openImageListPreView(OpenImageBrowserInfo imageInfo, JsCallback jsCallback) {

        // Hands the URL list to the dialog's preview. A null or empty list answers -7, a preview
        // that already exists answers -9, and success sends nothing from here.
        Logger.d("openImageListPreView.");
        if (activityDialog != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()
                    && imageInfo != null) {
                Logger.d("openImageListPreView setPreViewList.");
                // 验证一下参数
                if (null == imageInfo.imageUrls
                        || (imageInfo.imageUrls != null && imageInfo.imageUrls.size() <= 0)) {
                    UploadStateUtil.callbackError(-7, "openImageListPreView imageUrls data error.", jsCallback);
                    return;
                }
                if (!activityDialog.setPreviewList(imageInfo)) {
                    UploadStateUtil.callbackError(-9, "ImageListPreView exists.", jsCallback);
                }
                return;
            }
        }
        Logger.d("openImageListPreView ERROR_INNER.");
        UploadStateUtil.callbackError(-7, "openImageListPreView error.", jsCallback);
    }

    @Override
    public void setSharePage(JsCallback jsCallback) {
        // This and the JsActionUtil calls below leave the reply to the helper. A released dialog
        // or a finishing activity means the page gets no answer.
        if (activityDialog != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()) {
                JsActionUtil.setSharePage(activityDialog, jsCallback);
            }
        }
    }

    @Override
    public void processInfoAction(BaseInfo baseInfo, JsCallback jsCallback) {
        if (activityDialog != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()) {
                JsActionUtil.processInfoAction(baseInfo, jsCallback);
            }
        }
    }

    @Override
    public void performInfoAction(BaseInfo baseInfo, JsCallback jsCallback) {
        if (activityDialog != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()) {
                JsActionUtil.performInfoAction(baseInfo, jsCallback);
            }
        }
    }

    @Override
    public void dispatchInfoAction(BaseInfo baseInfo, JsCallback jsCallback) {
        if (activityDialog != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()) {
                JsActionUtil.dispatchInfoAction(baseInfo, jsCallback);
            }
        }
    }

    @Override
    public void handleInfoAction(BaseInfo baseInfo, JsCallback jsCallback) {
        if (activityDialog != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()) {
                JsActionUtil.handleInfoAction(baseInfo, jsCallback);
            }
        }
    }

    @Override
    public void attachLivePlayer(JsCallback jsCallback) {
        // The success reply is sent, on the calling thread, whenever the dialog exists, even when
        // attaching was skipped because the activity is finishing.
        if (activityDialog != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()) {
                LivePlayerManager.getInstance().attachDialog(activityDialog);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject result = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("message", "success");
                jsonObject.put("result", result);
                jsCallback.onCallBack(jsonObject.toString());
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void innerOpenWebView(BaseInfo baseInfo, JsCallback jsCallback) {
        Logger.d("innerOpenWebView " + "ActivityJsImpl this = " + this);
        // Reads data.url from the raw JSON, e.g. {"data":{"url":...}}, and opens it in a new web
        // view from this activity. A missing or empty url does nothing, and no reply is ever sent.
        if (activityDialog != null
                && baseInfo != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()) {
                if (baseInfo.getJsonObject() != null) {
                    JSONObject data = baseInfo.getJsonObject().optJSONObject("data");
                    String url = data == null ? "" : data.optString("url");
                    Logger.d("innerOpenWebView " + "url = " + url);

                    if (!TextUtils.isEmpty(url)) {
                        ActivitySDK.getInstance().showWebViewWithUrl(activity, url);
                    }
                }
            }
        }
    }

    @Override
    public void webViewCapture(CaptureInfo captureInfo, final JsCallback jsCallback) {
        // Asks for write permission. WebCaptureCallback then captures the web view on a worker
        // thread, and saveCapturedBitmap answers the page.
        Logger.d("webViewCapture start.");
        PermissionManager.getInstance().requestWritePermission(activityDialog.getActivity(), new WebCaptureCallback(this, captureInfo, jsCallback));
    }

    @Override
    public void setWebViewCacheStatus(JsCallback jsCallback) {
        if (activityDialog != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()) {
                JsActionUtil.setWebViewCacheStatus(jsCallback);
            }
        }
    }

    /**
     * 提示输入表情
     *
     * @param jsCallback
     */
    @Override
    public void showInputDialog(final JsCallback jsCallback) {
        // Shows the emoji panel and answers jsCallback once for every text the user submits, with
        // {"code":0,"result":{"text":...}}, so one call can produce many replies. The default
        // emoji pack loads separately, and its outcome is posted to the UI thread before it
        // reaches the panel delegate.
        if (activityDialog != null
                && activityDialog.getActivity() != null
                && !activityDialog.getActivity().isFinishing()) {
            // The delegate wraps this panel instance and is the only link between the loader's
            // callbacks and the panel.
            final EmotionPanelDialog dialog = EmotionPanelDialog.newInstance(EmotionResourceLoader.getInstance().getEmotionConfig());
            final EmotionPanelDelegate emojiPanelDelegate = new EmotionPanelDelegateImpl(dialog);
            dialog.setPanelStyle(activityDialog.getPanelStyle());
            dialog.show(activityDialog.getFragmentManager(), "emotion-keyboard");
            dialog.setOnInputListener(new EmotionInputListener() {
                @Override
                public void onInput(String content) {

                    Logger.d("EmotionDemoActivity", "content=" + content);

                    JSONObject jsonObject = new JSONObject();
                    JSONObject result = new JSONObject();
                    try {
                        jsonObject.put("code", 0);
                        jsonObject.put("message", "成功");
                        result.put("text", content);
                        jsonObject.put("result", result);
                    } catch (Exception e) {
                        Logger.e("onUploadNativeFile catch :" + e.getMessage());
                    }

                    // 回调输入成功
                    jsCallback.onCallBack(jsonObject.toString());
                }

            });


            // The load starts after the panel is shown, so the panel appears before the pack
            // arrives and is filled in or marked failed when the load returns.
            EmotionResourceLoader.getInstance().loadDefaultEmotion(new EmotionResourceLoader.LoadCallback() {

                @Override
                public void onSuccess(final EmotionItemInfo zipItemInfo) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("showInputDialog. onSuccess zipItemInfo = " + zipItemInfo);
                            emojiPanelDelegate.onEmotionLoaded(zipItemInfo);
                        }
                    });
                }

                @Override
                public void onFail(final EmotionItemInfo zipItemInfo, final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("showInputDialog. onFail zipItemInfo = " + zipItemInfo + ", msg = " + message);
                            emojiPanelDelegate.onEmotionLoadFailed(zipItemInfo, message);
                        }
                    });
                }
            });
        }
    }

    /**
     * 获取表情数据
     *
     * @param emojiInfo
     * @param jsCallback
     */
    @Override
    public void getEmojiDataInfo(EmojiInfo emojiInfo, final JsCallback jsCallback) {
        // Loads the pack described by emojiInfo and answers with code 0, or with -7 and the
        // loader's message. The reply is made on the loader's callback thread, not posted to the
        // UI thread.
        Logger.d("getEmojiDataInfo.");
        EmotionResourceLoader.getInstance().loadEmoji(emojiInfo, new EmotionResourceLoader.LoadCallback() {

            @Override
            public void onSuccess(final EmotionItemInfo zipItemInfo) {
                Logger.d("getEmojiDataInfo. onSuccess zipItemInfo = " + zipItemInfo);
                replyEmojiPack(jsCallback, 0, "成功", zipItemInfo);
            }

            @Override
            public void onFail(final EmotionItemInfo zipItemInfo, final String message) {
                Logger.d("getEmojiDataInfo. onFail zipItemInfo = " + zipItemInfo + ", msg = " + message);
                replyEmojiPack(jsCallback, -7, message, zipItemInfo);
            }
        });
    }

    /**
     * Tells the page of one pack: {"code","message","result":{"name","version"}}.
     */
    private static void replyEmojiPack(JsCallback jsCallback, int code, String message, EmotionItemInfo pack) {
        // result holds the pack's name and version, e.g.
        // {"code":0,"message":...,"result":{"name":...,"version":...}}, and is left out when the
        // pack is null.
        JSONObject reply = new JSONObject();
        try {
            reply.put("code", code);
            reply.put("message", message);
            if (pack != null) {
                reply.put("result", new JSONObject().put("name", pack.name).put("version", pack.version));
            }
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        if (jsCallback != null) {
            jsCallback.onCallBack(reply.toString());
        }
    }

    @Override
    public void showAlbumPicker(final AlbumPickInfo pickInfo, final JsCallback jsCallback) {
        // First tells the page through nativeToJs whether video cropping is licensed ("1" or "0").
        // Then, if the album API initialises, it asks for media permission and opens the album
        // picker for the requested media type. MediaUtil configures the action and sends the
        // replies under a timestamp identifier.
        Logger.d("showAlbumPicker.");
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonObject.put("type", "onSupportCropVideo");
            data.put("status", AlbumAPI.getInstance().ismHasLicense() ? "1" : "0");
            jsonObject.put("data", data);
        } catch (JSONException e) {
        }
        ActivitySDK.getInstance().nativeToJs(jsonObject.toString());
        // A released dialog, or init returning false, stops here after the licence event has
        // already been sent.
        if (activityDialog != null && AlbumAPI.getInstance().init(activityDialog.getActivity())) {
            PermissionManager.getInstance().requestMediaPermission(activityDialog.getActivity(), new PermissionUtil.PermissionCallback() {
                @Override
                public void onPermissionResult(List<String> permissions, List<String> permissionsDenied,
                                               List<String> permissionsNeverAsked) {
                    // Checked again because the dialog may be released while the permission prompt
                    // is showing; any granted permission is enough.
                    if (activityDialog != null && pickInfo != null && permissions != null && permissions.size() > 0) {
                        Activity activity = activityDialog.getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            AlbumAPI.getInstance().init(activity);
                            // The identifier is the current time in milliseconds as text; it ties
                            // this pick to the events MediaUtil and the cancel path send.
                            String identifier = String.valueOf(System.currentTimeMillis());
                            SelectedAction action = AlbumManager.doSelected();
                            action.setShowGif(false);
                            action.setShowCamera(false);
                            action.setUseCrop(false);
                            // 横屏适配
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                action.useScreenOrientationLandscape();
                            }
                            Logger.d("showAlbumPicker. baseInfo.mediaType = " + pickInfo.mediaType);
                            // 1 selects images, 2 videos, 4 multiple types and 3 mixed. Any other
                            // value sends a -502 cancel event and never starts the picker.
                            int mediaType = pickInfo.mediaType;
                            if (mediaType == 1) {
                                MediaUtil.setupImageSelection(activity, action, pickInfo, jsCallback, identifier);
                            } else if (mediaType == 2) {
                                MediaUtil.setupVideoSelection(activity, action, pickInfo, jsCallback, identifier);
                            } else if (mediaType == 4) {
                                MediaUtil.setupMultiTypeSelection(activity, action, pickInfo, jsCallback, identifier);
                            } else {
                                // Type 3 passes this check and continues to the mixed selection.
                                if (mediaType != 3) {
                                    JsAction<JsActionResult<JsActionResult.AlbumUploadBean>> cancelAction =
                                            JsActionResult.cancelAlbumStartUploading(identifier, mediaType,
                                                    pickInfo.maxCount, -502, "not support this mediaType.");
                                    ActivitySDK.getInstance().nativeToJs(JsonUtils.toJson(cancelAction));
                                    return;
                                }
                                MediaUtil.setupMixedSelection(activity, action, pickInfo, jsCallback, identifier);
                            }
                            action.start(activity);
                        }
                    }
                }
            });
        } else {
            Logger.d("showAlbumPicker ERROR_INNER.");
        }
    }

    @Override
    public void getLoginData(JsCallback jsCallback) {
        // Uses the dialog's application context while the dialog exists and the app-wide context
        // after release, so this call still answers once the dialog is gone.
        Context context = activityDialog != null && activityDialog.getActivity() != null
                ? activityDialog.getActivity().getApplicationContext()
                : AppContextManager.getInstance().getContext();
        replyWithString(jsCallback, JsonUtils.toJson(JsActionResult.createGetLoginDataResult(
                LoginDataManager.getInstance().getLoginData(context))));
    }

    @Override
    public void savePhoto(BaseInfo baseInfo, final JsCallback jsCallback) {
        Logger.d("savePhoto start.");
        // Downloads the image at data.url and saves it as PNG or JPEG, answering 0 or -7. When
        // permission is denied, the dialog is gone or url is empty, nothing is sent.
        PermissionManager.getInstance().requestWritePermission(activityDialog.getActivity(), new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> permissions, List<String> permissionsDenied,
                                           List<String> permissionsNeverAsked) {
                if (activityDialog != null
                        && baseInfo != null) {
                    if (permissions != null && permissions.size() > 0) {
                        Activity activity = activityDialog.getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            if (baseInfo.getJsonObject() != null) {
                                JSONObject data = baseInfo.getJsonObject().optJSONObject("data");
                                final String url = data == null ? "" : data.optString("url");
                                if (!TextUtils.isEmpty(url)) {
                                    Logger.d("savePhoto url = " + url);
                                    ThreadManager.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            HttpRequest.downloadBitmap(url, new ResponseCallback<Bitmap>() {

                                                @Override
                                                public void onResponse(Bitmap bitmap) {
                                                    if (bitmap != null) {

                                                        // The name is the URL's last path segment without
                                                        // the query. A URL ending in /a/pic.PNG?x=1 gives
                                                        // pic.PNG, which is saved as PNG under <ms>pic.PNG.
                                                        // One ending in /img?id=3 gives img, which is saved
                                                        // as JPEG_<ms>.jpg. A .jpeg name also takes the
                                                        // JPEG_ form.
                                                        String urlWithoutQuery = url.contains("?") ? url.substring(0, url.lastIndexOf("?")) : url;
                                                        String fileName = urlWithoutQuery.substring(urlWithoutQuery.lastIndexOf("/") + 1);

                                                        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                                                        // 判断后缀是否为.png图片
                                                        if (!TextUtils.isEmpty(fileName) && fileName.toLowerCase().endsWith(".png")) {
                                                            compressFormat = Bitmap.CompressFormat.PNG;
                                                        }

                                                        if (!TextUtils.isEmpty(fileName) &&
                                                                ((fileName.toLowerCase().endsWith(".png") || fileName.toLowerCase().endsWith(".jpg")))) {
                                                            fileName = System.currentTimeMillis() + fileName;
                                                        } else {
                                                            fileName = "JPEG_" + System.currentTimeMillis() + ".jpg";
                                                        }

                                                        File downloadFile = ImageFileUtil.createSaveFile(activityDialog.getActivity(), "savePhoto", fileName);
                                                        FileUtil.ensureFile(downloadFile);

                                                        if (ImageFileUtil.saveBitmap(activityDialog.getActivity(),
                                                                bitmap,
                                                                compressFormat,
                                                                downloadFile, true)) { // 保存成功

                                                            final JSONObject jsonObject = new JSONObject();
                                                            try {
                                                                jsonObject.put("code", 0);
                                                                jsonObject.put("message", "成功");
                                                            } catch (Exception e) {
                                                                Logger.e("json catch :" + e.getMessage());
                                                            }

                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (jsCallback != null) {
                                                                        jsCallback.onCallBack(jsonObject.toString());
                                                                    }
                                                                }
                                                            });
                                                            return;
                                                        }
                                                    }
                                                    // Reached when the bitmap is null or saving fails;
                                                    // -7 is posted to the UI thread.
                                                    replyWithString(jsCallback, ResultManager.getInstance().getResult(-7));
                                                }

                                                @Override
                                                public void onError(Throwable throwable) {
                                                    Logger.e("savePhoto onError.");
                                                    // 下载图片失败
                                                    replyWithString(jsCallback, ResultManager.getInstance().getResult(-7));
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void requestPermission(PermissionInfo permissionInfo, final JsCallback jsCallback) {
        // Maps the type "camera", "readExternalStorage", "recordAudio" or "writeExternalStorage"
        // to an Android permission. It fills in any texts the page left empty from resources, asks
        // once, and answers 0 if any permission was granted, otherwise -7.
        if (activityDialog != null
                && permissionInfo != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()) {
                String permission = "";
                if (TextUtils.equals("camera", permissionInfo.type)) { // 相机
                    permission = Manifest.permission.CAMERA;

                    // Texts are filled in only when empty, so the page can supply its own wording
                    // for any of the four.
                    if (TextUtils.isEmpty(permissionInfo.description)) {
                        permissionInfo.description = StringResolver.getString(activity, "wp_act_tip_open_camera");
                    }
                    if (TextUtils.isEmpty(permissionInfo.rationale)) {
                        permissionInfo.rationale = StringResolver.getString(activity, "wp_act_tip_open_camera_permission");
                    }
                    if (TextUtils.isEmpty(permissionInfo.settingTip)) {
                        permissionInfo.settingTip = StringResolver.getString(activity, "wp_act_tip_open_camera_permission");
                    }
                    if (TextUtils.isEmpty(permissionInfo.retryTip)) {
                        permissionInfo.retryTip = StringResolver.getString(activity, "wp_act_tip_retry_permission");
                    }
                } else if (TextUtils.equals("readExternalStorage", permissionInfo.type)) {
                    permission = Manifest.permission.READ_EXTERNAL_STORAGE;

                    if (TextUtils.isEmpty(permissionInfo.description)) {
                        permissionInfo.description = ResourceUtils.getString(activity, "wp_act_tip_read_external_storage");
                    }
                    if (TextUtils.isEmpty(permissionInfo.rationale)) {
                        permissionInfo.rationale = ResourceUtils.getString(activity, "wp_act_tip_read_write_storage");
                    }
                    if (TextUtils.isEmpty(permissionInfo.settingTip)) {
                        permissionInfo.settingTip = ResourceUtils.getString(activity, "wp_act_tip_read_write_storage");
                    }
                    if (TextUtils.isEmpty(permissionInfo.retryTip)) {
                        permissionInfo.retryTip = ResourceUtils.getString(activity, "wp_act_tip_retry_permission");
                    }
                } else if (TextUtils.equals("recordAudio", permissionInfo.type)) { // 麦克风
                    permission = Manifest.permission.RECORD_AUDIO;

                    if (TextUtils.isEmpty(permissionInfo.description)) {
                        permissionInfo.description = StringResolver.getString(activity, "wp_act_tip_microphone");
                    }
                    if (TextUtils.isEmpty(permissionInfo.rationale)) {
                        permissionInfo.rationale = StringResolver.getString(activity, "wp_act_tip_mic_permission");
                    }
                    if (TextUtils.isEmpty(permissionInfo.settingTip)) {
                        permissionInfo.settingTip = StringResolver.getString(activity, "wp_act_tip_mic_permission");
                    }
                    if (TextUtils.isEmpty(permissionInfo.retryTip)) {
                        permissionInfo.retryTip = ResourceUtils.getString(activity, "wp_act_tip_retry_permission");
                    }
                } else if (TextUtils.equals("writeExternalStorage", permissionInfo.type)) {
                    permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

                    if (TextUtils.isEmpty(permissionInfo.description)) {
                        permissionInfo.description = ResourceUtils.getString(activity, "wp_act_tip_write_external_storage");
                    }
                    if (TextUtils.isEmpty(permissionInfo.rationale)) {
                        permissionInfo.rationale = ResourceUtils.getString(activity, "wp_act_tip_read_write_storage");
                    }
                    if (TextUtils.isEmpty(permissionInfo.settingTip)) {
                        permissionInfo.settingTip = ResourceUtils.getString(activity, "wp_act_tip_read_write_storage");
                    }
                    if (TextUtils.isEmpty(permissionInfo.retryTip)) {
                        permissionInfo.retryTip = ResourceUtils.getString(activity, "wp_act_tip_retry_permission");
                    }
                }

                Logger.d("PERMISSION = " + permission);
                // Any type other than the four above leaves permission empty, and the call ends
                // without asking or replying.
                if (TextUtils.isEmpty(permission)) {
                    return;
                }

                // A single-entry map pairs the permission with its description. The texts are
                // passed as an array in the order rationale, settingTip, retryTip.
                LinkedHashMap<String, String> permissionAndDescriptionMap = new LinkedHashMap<String, String>();
                permissionAndDescriptionMap.put(permission, permissionInfo.description);

                PermissionUtil.requestPermission(activity, true, new String[]{permissionInfo.rationale, permissionInfo.settingTip,
                        permissionInfo.retryTip}, permissionAndDescriptionMap, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onPermissionResult(List<String> permissions, List<String> permissionsDenied,
                                                   List<String> permissionsNeverAsked) {
                        Logger.d("requestPermission onPermissionResult.");
                        JSONObject jsonObject = new JSONObject();
                        if (permissions != null && permissions.size() > 0) {
                            try {
                                jsonObject.put("code", 0);
                                jsonObject.put("message", "成功");
                            } catch (Exception e) {
                                Logger.e("onPermissionResult list catch :" + e.getMessage());
                            }
                        } else {
                            try {
                                jsonObject.put("code", -7);
                                jsonObject.put("message", "失败");
                            } catch (Exception e) {
                                Logger.e("onPermissionResult catch :" + e.getMessage());
                            }
                        }
                        if (jsCallback != null) {
                            jsCallback.onCallBack(jsonObject.toString());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void editNativeFile(EditFileInfo fileInfo, final JsCallback jsCallback) {
        // Routes a valid file path to MediaUtil by fileType: 1 is an image, 2 a video and 3 any
        // other file; MediaUtil then answers the page. A bad path or type answers -2, and a
        // missing dialog or finishing activity answers -7.
        Logger.d("editNativeFile.");
        if (activityDialog != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()) {
                String msg = "";
                Logger.d("editNativeFile. baseInfo = " + fileInfo);
                if (fileInfo != null && UploadStateUtil.isValidFilePath(fileInfo.filePath)) {
                    if (fileInfo.fileType == 1) {
                        MediaUtil.editImageFile(activity, fileInfo, jsCallback);
                        return;
                    } else if (fileInfo.fileType == 2) {
                        MediaUtil.editVideoFile(activity, fileInfo, jsCallback);
                        return;
                    } else if (fileInfo.fileType == 3) {
                        MediaUtil.editGenericFile(activity, fileInfo, jsCallback);
                        return;
                    } else {
                        msg = "baseInfo.fileType is illegal.  baseInfo.fileType : " + fileInfo.fileType;
                    }
                } else {
                    msg = "baseInfo.filePath is non-compliant.";
                }
                UploadStateUtil.callbackError(-2, msg, jsCallback);
                return;
            }
        }

        Logger.d("editNativeFile ERROR_INNER.");
        UploadStateUtil.callbackError(-7, "Not meet the criteria", jsCallback);
    }

    @Override
    public void uploadNativeFile(UploadFileInfo uploadFileInfo, final JsCallback jsCallback) {
        // Starts UploadStateUtil's upload of the listed files, which answers the page. A non-empty
        // files list is required, otherwise -7 is sent.
        Logger.d("onUploadNativeFile.");
        if (activityDialog != null) {
            Activity activity = activityDialog.getActivity();
            if (activity != null && !activity.isFinishing()
                    && uploadFileInfo != null
                    && uploadFileInfo.files.size() > 0) {
                // Only uploadMode 1 may start while another upload is running. Any other mode gets
                // -9 with the running upload's identifier, e.g.
                // {"code":-9,...,"result":{"identifier":...}}.
                if (uploadFileInfo.uploadMode != 1 && UploadStateUtil.isUploading()) {
                    Logger.d("onUploadNativeFile isUploading");
                    JSONObject jsonObject = new JSONObject();
                    JSONObject result = new JSONObject();
                    try {
                        jsonObject.put("code", -9);
                        jsonObject.put("message", "Current task is uploading.");
                        result.put("identifier", UploadStateUtil.getUploadingIdentifier());
                        jsonObject.put("result", result);
                    } catch (Exception e) {
                        Logger.e("onUploadNativeFile catch :" + e.getMessage());
                    }
                    if (jsCallback != null) {
                        jsCallback.onCallBack(jsonObject.toString());
                    }
                    return;
                }
                UploadStateUtil.uploadFiles(activity, uploadFileInfo, jsCallback);
                return;
            }
        }
        Logger.d("onUploadNativeFile ERROR_INNER.");
        UploadStateUtil.callbackError(-7, "Not meet the criteria", jsCallback);
    }
}
