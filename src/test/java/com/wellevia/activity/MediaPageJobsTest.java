/*
 * Drives the activity page's media jobs under Robolectric. Each test opens the web dialog through
 * the agent, or through the share entry, and posts JSON messages into the WebView's "sdkweb"
 * JavascriptInterface. It answers the permission and picker prompts through UnityHost, then polls
 * the scripts sent back to the page. Replies are matched by callbackId "c" and counted before each
 * post, so every test reads the reply that follows its own message. Events pushed through
 * nativeToJs are filtered by their type. Some tests set the album.dir and album.ratio system
 * properties, and both are cleared after every test.
 */
package com.wellevia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.rtmp.TXVodPlayer;
import com.unity3d.player.UnityHost;
import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.player.widget.WMLivePlayer;
import com.wellevia.activity.player.widget.WMVodPlayer;
import com.wellevia.activity.video.live.LivePlayerManager;
import com.wellevia.activity.widget.ImagePreviewListView;
import com.wellevia.unity.activity.CosTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * One test a media job of the page (requestPermission, share, images, players) through the page's
 * bridge, then a cancelled pick (-5), a screenshot cut outside the page (-7) and an album type not
 * supported (-502).
 */
public class MediaPageJobsTest extends CosTestBase {
    /**
     * Endpoint named in the uploadImg and uploadImgPicker messages; the tests expect the stored
     * image's url back under activity.example/uploads.
     */
    private static final String UPLOAD = "http://activity.example/activity/mobile/upload";

    /**
     * JUnit runs this after every test, failed ones included, so a ratio or album folder set by
     * one test never reaches the next.
     */
    @After
    public void forgetSettings() {
        System.clearProperty("album.dir");
        System.clearProperty("album.ratio");
    }

    /**
     * openWebView must answer 0 for the dialog to open; the code idles before the tag lookup so
     * the queued opening work has run, otherwise dialog() could return null.
     */
    private ActivityDialog open(String url) {
        assertEquals(0, agent.openWebView("n1", url, "{}"));
        idle();
        return dialog();
    }

    /**
     * The dialog is found by its fragment tag "ActivityDialog"; the result is null while no dialog
     * is showing.
     */
    private ActivityDialog dialog() {
        return (ActivityDialog) activity.getFragmentManager().findFragmentByTag("ActivityDialog");
    }

    /** The page posts message with callbackId "c"; the app's answer to it once it comes (waiting up to 5 s), or null. */
    private JSONObject page(String message) throws Exception {
        // Counting the answers before posting lets answer() skip replies to earlier messages.
        // replaceFirst puts the callbackId first inside the outer brace, e.g. {"funcname":"x"}
        // becomes {"callbackId":"c","funcname":"x"}, so a message passed in must not already carry
        // one.
        int before = printed("page <- window.sdkwebCallback").size();
        post(message.replaceFirst("\\{", "{\"callbackId\":\"c\","));
        return answer(before);
    }

    private void post(String message) throws Exception {
        // The bridge is held only as an Object, so postMessage is reached by reflection; messages
        // sent through here alone get no callbackId unless the caller wrote one in.
        Object bridge = shadowOf(dialog().getBrowser().getWebView()).getJavascriptInterface("sdkweb");
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, message);
        idle();
    }

    /** The first page answer after the first `before` ones. */
    private JSONObject answer(int before) throws Exception {
        // Polls up to 250 rounds of idle plus 20 ms sleep, about 5 s, stopping as soon as one more
        // answer than before exists.
        for (int i = 0; i < 250 && printed("page <- window.sdkwebCallback").size() == before; i++) {
            idle();
            Thread.sleep(20);
        }
        List<String> sent = printed("page <- window.sdkwebCallback");
        if (sent.size() == before) {
            return null;
        }
        // Takes the answer at index before, the first one after those already counted, not the
        // latest, so later replies cannot shift which one is read.
        String script = sent.get(before);
        // The script reads like a call with ("c", followed by a quoted JSON string. The text
        // between that 6-character marker and the last ')' is unquoted to a String by JSON.parse,
        // and parseObject then reads the object inside.
        return JSON.parseObject((String) JSON.parse(script.substring(script.indexOf("(\"c\", ") + 6, script.lastIndexOf(')'))));
    }

    /** The events of that type sent to the page so far, oldest first. */
    private List<JSONObject> events(String type) {
        List<JSONObject> found = new java.util.ArrayList<>();
        // All nativeToJs scripts are rescanned on each call, so the list always holds every event
        // of the type from the start of the test, oldest first.
        for (String script : printed("page <- window.nativeToJs && window.nativeToJs(")) {
            // The recorded text after the prefix, up to the last ')', is a quoted JSON string; it
            // is unquoted first and then parsed as the event object.
            JSONObject event = JSON.parseObject((String) JSON.parse(script.substring(0, script.lastIndexOf(')'))));
            if (type.equals(event.getString("type"))) {
                found.add(event);
            }
        }
        return found;
    }

    /** Waits until an event of that type was sent. */
    private JSONObject event(String type) throws Exception {
        // Waits up to about 5 s, idling between sleeps, until at least one event of the type has
        // been sent.
        for (int i = 0; i < 250 && events(type).isEmpty(); i++) {
            idle();
            Thread.sleep(20);
        }
        // Returns the oldest event of that type; if none came in time, get(0) throws
        // IndexOutOfBoundsException and the test fails there.
        return events(type).get(0);
    }

    /**
     * Clicks an item of the most recent AlertDialog, the image source chooser. In these tests item
     * 0 is followed by a permission prompt before the picker, and item 1 goes straight to the
     * picker.
     */
    private void chooseImageSource(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /**
     * NO_WRAP keeps the Base64 text on one line inside the JSON string. extra is raw JSON appended
     * after the img field, so it must be empty or start with a comma.
     */
    private JSONObject upload(byte[] png, String extra) throws Exception {
        return page("{\"funcname\":\"uploadImg\",\"data\":{\"url\":\"" + UPLOAD + "\",\"fileKey\":\"file\",\"img\":\""
                + android.util.Base64.encodeToString(png, android.util.Base64.NO_WRAP) + "\"" + extra + "}}");
    }

    @Test
    public void pageRequestPermissionAnswersGrantedOrFailed() throws Exception {
        open("http://activity.example/pages/signin.html");
        post("{\"callbackId\":\"c\",\"funcname\":\"requestPermission\",\"data\":{\"type\":\"camera\"}}");
        assertTrue(UnityHost.answerPermission(activity, false, false));
        assertEquals(-7, answer(0).getIntValue("code"));
        post("{\"callbackId\":\"c\",\"funcname\":\"requestPermission\",\"data\":{\"type\":\"camera\"}}");
        assertTrue(UnityHost.answerPermission(activity, true, false));
        assertEquals(0, answer(1).getIntValue("code"));
    }

    @Test
    public void sharePageCropsTheImageToTheRatioAsked() throws Exception {
        System.setProperty("album.ratio", "3:4");
        byte[] shot = png(48, 20);
        assertEquals(0, agent.graphicClippingAndShareSocialForumWithUrl(
                "{\"id\":\"g1\",\"value\":{\"url\":\"http://activity.example/pages/forum.html\"}}", shot, shot.length, common));
        idle();
        post("{\"funcname\":\"sharePageComplete\"}");
        JSONObject crop = event("cropResult").getJSONObject("data").getJSONObject("result");
        assertEquals(15, crop.getIntValue("width"));
        assertEquals(20, crop.getIntValue("height"));
        Bitmap cropped = BitmapFactory.decodeFile(crop.getString("filePath"));
        assertEquals(15, cropped.getWidth());
        assertEquals(Color.GREEN, cropped.getPixel(0, 0));

        agent.graphicClippingAndShareSocialForumWithUrl("{\"id\":\"g2\",\"value\":{\"url\":\"http://activity.example/pages/forum.html\","
                + "\"filePath\":\"/nowhere.png\"}}", null, 0, common);
        idle();
        post("{\"funcname\":\"sharePageComplete\"}");
        JSONObject failed = JSON.parseObject(next());
        assertEquals("g2", failed.getString("id"));
        assertEquals(-7, failed.getIntValue("code"));
    }

    @Test
    public void uploadImgCompressesSignsAndUploads() throws Exception {
        open("http://activity.example/pages/signin.html");
        JSONObject reply = upload(png(40, 20), ",\"maxWidth\":\"10\",\"params\":\"uid=u1\",\"signType\":\"app1\",\"appId\":\"app1\",\"needClientData\":\"1\"");
        JSONObject result = reply.getJSONObject("result");
        assertEquals(reply.toString(), 0, reply.getIntValue("code"));
        assertEquals(10, result.getIntValue("width"));
        assertEquals(5, result.getIntValue("height"));
        assertEquals("http://activity.example/uploads/1.jpg", result.getString("url"));
    }

    @Test
    public void uploadImgPickerTakesAPickedFileAndImgPickerAPhotoAsBase64() throws Exception {
        open("http://activity.example/pages/signin.html");
        post("{\"callbackId\":\"c\",\"funcname\":\"uploadImgPicker\",\"data\":{\"url\":\"" + UPLOAD + "\",\"fileKey\":\"file\",\"maxHeight\":\"6\"}}");
        chooseImageSource(1);
        assertTrue(UnityHost.answerPicker(activity, new String[] {file("p.png", png(30, 12)).getPath()}));
        assertEquals(15, answer(0).getJSONObject("result").getIntValue("width"));

        post("{\"callbackId\":\"c\",\"funcname\":\"imgPicker\",\"data\":{\"maxWidth\":\"3\"}}");
        chooseImageSource(0);
        assertTrue(UnityHost.answerPermission(activity, true, false));
        assertTrue(UnityHost.answerPicker(activity, new String[] {file("photo.png", png(12, 12)).getPath()}));
        byte[] photo = decode(answer(1).getJSONObject("result").getString("img"));
        assertEquals(3, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
    }

    @Test
    public void aCancelledPickAnswersMinusFive() throws Exception {
        open("http://activity.example/pages/signin.html");
        post("{\"callbackId\":\"c\",\"funcname\":\"imgPicker\",\"data\":{}}");
        chooseImageSource(1);
        assertTrue(UnityHost.answerPicker(activity, new String[0]));
        assertEquals(-5, answer(0).getIntValue("code"));
    }

    @Test
    public void openImagePickerUploadsThePickedImagesToStorage() throws Exception {
        open("http://activity.example/pages/signin.html");
        byte[] a = png(6, 6);
        post("{\"funcname\":\"custom\",\"type\":\"openImagePicker\",\"data\":{\"showMediaType\":1}}");
        assertTrue(UnityHost.answerPermission(activity, true, false));
        idle();
        assertTrue(UnityHost.answerPicker(activity, new String[] {file("a.png", a).getPath(), file("b.png", png(4, 4)).getPath()}));
        idle();
        assertEquals(1, events("startUploadingFiles").size());
        JSONObject finished = event("finishUploadingFiles").getJSONObject("data");
        JSONArray files = finished.getJSONObject("result").getJSONArray("files");
        assertEquals(2, files.size());
        assertArrayEquals(a, fetch(files.getJSONObject(0).getString("url")));
    }

    @Test
    public void anAvatarPickStoresOneImageCroppedSquare() throws Exception {
        open("http://activity.example/pages/signin.html");
        post("{\"funcname\":\"custom\",\"type\":\"openImagePicker\",\"data\":{\"showMediaType\":0,\"isAvatar\":true}}");
        assertTrue(UnityHost.answerPermission(activity, true, false));
        idle();
        assertTrue(UnityHost.answerPicker(activity, new String[] {file("tall.png", png(18, 30)).getPath(), file("b.png", png(4, 4)).getPath()}));
        idle();
        JSONObject result = event("finishUploadingFiles").getJSONObject("data").getJSONObject("result");
        assertEquals("avatar", result.getString("mediaType"));
        byte[] stored = fetch(result.getString("url"));
        Bitmap avatar = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(18, avatar.getWidth());
        assertEquals(18, avatar.getHeight());
    }

    @Test
    public void albumPickEditAndUploadOfNativeFiles() throws Exception {
        File album = new File(activity.getCacheDir(), "album-given");
        album.mkdirs();
        byte[] image = png(8, 6);
        Files.write(new File(album, "a.png").toPath(), image);
        Files.write(new File(album, "b.mp4").toPath(), bytes(500));
        System.setProperty("album.dir", album.getPath());
        open("http://activity.example/pages/signin.html");
        post("{\"callbackId\":\"c\",\"funcname\":\"showAlbumPicker\",\"data\":{\"mediaType\":4,\"maxCount\":5}}");
        assertTrue(UnityHost.answerPermission(activity, true, false));
        JSONObject picked = answer(0);
        assertEquals("0", event("onSupportCropVideo").getJSONObject("data").getString("status"));
        JSONArray files = picked.getJSONObject("result").getJSONArray("files");
        assertEquals(2, files.size());
        assertEquals(2, files.getJSONObject(1).getIntValue("fileType"));

        JSONObject edited = page("{\"funcname\":\"editNativeFile\",\"data\":{\"filePath\":\"" + files.getJSONObject(0).getString("filePath") + "\",\"fileType\":1}}");
        assertEquals(8, edited.getJSONObject("result").getIntValue("width"));
        assertEquals(-502, page("{\"funcname\":\"editNativeFile\",\"data\":{\"filePath\":\"" + files.getJSONObject(1).getString("filePath") + "\",\"fileType\":2}}").getIntValue("code"));

        JSONObject uploaded = page("{\"funcname\":\"uploadNativeFile2Cloud\",\"data\":{\"files\":[\"" + files.getJSONObject(0).getString("filePath")
                + "\",{\"filePath\":\"" + files.getJSONObject(1).getString("filePath") + "\"}]}}");
        JSONArray stored = uploaded.getJSONObject("result").getJSONArray("files");
        assertArrayEquals(image, fetch(stored.getJSONObject(0).getString("url")));
        assertTrue(stored.getJSONObject(1).getString("coverUrl").endsWith("_cover.jpg"));
    }

    @Test
    public void anAlbumTypeNotSupportedIsMinus502() throws Exception {
        open("http://activity.example/pages/signin.html");
        post("{\"callbackId\":\"c\",\"funcname\":\"showAlbumPicker\",\"data\":{\"mediaType\":7,\"maxCount\":1}}");
        assertTrue(UnityHost.answerPermission(activity, true, false));
        JSONObject data = event("albumStartUploading").getJSONObject("data");
        assertEquals(-502, data.getIntValue("code"));
        assertEquals(7, data.getJSONObject("result").getIntValue("mediaType"));
    }

    @Test
    public void savePhotoScreenshotAndImageBrowser() throws Exception {
        ActivityDialog dialog = open("http://activity.example/pages/signin.html");
        String url = upload(png(10, 10), "").getJSONObject("result").getString("url");
        assertEquals(0, page("{\"funcname\":\"savePhoto\",\"data\":{\"url\":\"" + url + "\"}}").getIntValue("code"));
        assertEquals(0, page("{\"funcname\":\"screenShots\",\"data\":{\"x\":0,\"y\":0,\"width\":20,\"height\":10,\"cut\":\"1\"}}").getIntValue("code"));

        post("{\"funcname\":\"openImageBrowser\",\"data\":{\"imageUrls\":[\"" + url + "\",\"" + url + "\"],\"index\":1}}");
        ImagePreviewListView preview = find(dialog.getContainer(), ImagePreviewListView.class);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(1, preview.getIndex());
        assertEquals(-9, page("{\"funcname\":\"openImageBrowser\",\"data\":{\"imageUrls\":[\"" + url + "\"]}}").getIntValue("code"));
        preview.performClick();
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(-7, page("{\"funcname\":\"openImageBrowser\",\"data\":{\"imageUrls\":[]}}").getIntValue("code"));
    }

    @Test
    public void aScreenshotCutOutsideThePageFails() throws Exception {
        open("http://activity.example/pages/signin.html");
        assertEquals(-7, page("{\"funcname\":\"screenShots\",\"data\":{\"x\":5000,\"y\":0,\"width\":20,\"height\":10,\"cut\":\"1\"}}").getIntValue("code"));
    }

    @Test
    public void liveAndVodPlayersKeepTheirState() throws Exception {
        ActivityDialog dialog = open("http://activity.example/pages/signin.html");
        assertEquals("true", page("{\"funcname\":\"canPlayVideo\"}").getJSONObject("result").getString("canPlay"));
        String id = page("{\"funcname\":\"createVideoPlayer\",\"data\":{\"url\":\"rtmp://live.example/s1\",\"autoPlay\":true}}")
                .getJSONObject("result").getString("playerId");
        idle();
        WMLivePlayer live = LivePlayerManager.getInstance().getPlayer();
        assertEquals("rtmp://live.example/s1", live.getUrl());
        assertEquals(V2TXLivePlayer.STATE_PLAYING, live.getState());
        page("{\"funcname\":\"controlVideoPlayer\",\"data\":{\"playerId\":\"" + id + "\",\"action\":\"pause\"}}");
        assertEquals(V2TXLivePlayer.STATE_PAUSED, live.getState());
        assertEquals(0, page("{\"funcname\":\"setPlayerBackground\"}").getIntValue("code"));
        assertEquals("{}", page("{\"funcname\":\"closeVideoPlayer\"}").toJSONString());
        assertEquals(V2TXLivePlayer.STATE_STOPPED, live.getState());
        assertNull(live.getParent());

        assertTrue(page("{\"funcname\":\"canPlayVod\"}").getJSONObject("result").getBooleanValue("canPlay"));
        String clip = file("v.mp4", bytes(200)).getPath();
        assertEquals(0, page("{\"funcname\":\"createVodPlayer\",\"data\":{\"urls\":[\"" + clip + "\"]}}").getIntValue("code"));
        WMVodPlayer vod = find(dialog.getContainer(), WMVodPlayer.class);
        assertEquals(TXVodPlayer.STATE_PLAYING, vod.getState());
        assertEquals(-9, page("{\"funcname\":\"createVodPlayer\",\"data\":{\"urls\":[\"" + clip + "\"]}}").getIntValue("code"));
        post("{\"funcname\":\"closeVodPlayer\"}");
        assertEquals(TXVodPlayer.STATE_STOPPED, vod.getState());
        assertNull(find(dialog.getContainer(), WMVodPlayer.class));
        assertEquals(-7, page("{\"funcname\":\"createVodPlayer\",\"data\":{\"urls\":[\"/nowhere.mp4\"]}}").getIntValue("code"));
    }

    @Test
    public void actSdkShareOpensTheShareSheet() throws Exception {
        open("http://activity.example/pages/signin.html");
        post("{\"funcname\":\"actSDKShare\",\"data\":{\"shareType\":2,\"platform\":\"forum\",\"content\":\"http://x.example/a\",\"title\":\"A\"}}");
        Intent link = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://x.example/a", link.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("A", link.getStringExtra(Intent.EXTRA_SUBJECT));

        String url = upload(png(6, 4), "").getJSONObject("result").getString("url");
        post("{\"funcname\":\"actSDKShare\",\"data\":{\"shareType\":3,\"content\":\"look\",\"imageUrl\":\"" + url + "\"}}");
        Intent image = null;
        // The image share starts later, so the loop keeps taking the next started activity for up
        // to about 5 s; if none comes, image stays null and the test fails on the next line.
        for (int i = 0; i < 250 && image == null; i++) {
            idle();
            Thread.sleep(20);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            image = chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(6, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream)).getWidth());
        assertEquals(-2, page("{\"funcname\":\"actSDKShare\",\"data\":{\"shareType\":9}}").getIntValue("code"));
    }

    /** The first view of that type under root, or null. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, pre-order search: the root itself is tested before its children, and the
        // first match wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The instanceof check in the loop condition makes plain views end the search at once
        // without a cast.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
