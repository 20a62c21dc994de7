/*
 * Drives the engine's media and device calls through agent and checks their effects on the
 * Robolectric device: started intents, MediaStore rows, the shown video player and permission
 * state. Answers arrive on the shared answers queue through listener proxies and are read back
 * with next(). For permissions, idle() first runs the main looper so the request is made.
 * UnityHost.answerPermission then answers it as the system dialog would. Within a test the steps
 * build on each other, for example a denial followed by a later grant.
 */
package com.wellevia.unity.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.Settings;

import com.unity3d.player.UnityHost;
import com.wellevia.activity.player.widget.WMVodPlayer;
import com.wellevia.activity.video.vod.VodPlayerManager;
import com.tencent.rtmp.TXVodPlayer;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * One test a media or device job of the engine through ActivityUnityAgent, then the
 * permission outcomes: granted, denied, denied for good.
 */
public class MediaDeviceJobsTest extends CosTestBase {

    /** A callback that queues "<method> <args…>" (bytes as Base64), as cb does, for methods without arguments too. */
    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        // Each argument goes in as its string form, with no Base64 step. A null args array, as for
        // a method without parameters, counts as no arguments, and Object's own methods are queued
        // like any other call.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            StringBuilder line = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) {
                line.append(' ').append(arg);
            }
            answers.add(line.toString());
            return null;
        });
    }

    /** The photo album's entries, as "name mime path", newest last. */
    private String album(int index) {
        // Reads the images collection with no selection and no sort order, so the row order is the
        // provider's. index picks a row by position, and null means there is no such row.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor == null || !cursor.moveToPosition(index)) {
                return null;
            }
            return cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2);
        }
    }

    @Test
    public void deeplinkOpensItsAppElseTheWebUrl() throws Exception {
        ComponentName forum = new ComponentName("com.example.forum", "com.example.forum.PostActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("forum");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(forum);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(forum, filter);

        agent.OpenDeeplinkUrl("forum://post/7", "https://forum.example/post/7", listener(OnActivitySDKCallback.IOpenDeeplinkUrlListener.class));
        assertEquals("onSuccess", next());
        // getNextStartedActivity removes the intent from the queue, so the second check sees the
        // fallback's intent and not the first one again.
        assertEquals("forum://post/7", shadowOf(activity).getNextStartedActivity().getDataString());
        agent.OpenDeeplinkUrl("game://none", "https://forum.example/post/7", listener(OnActivitySDKCallback.IOpenDeeplinkUrlListener.class));
        assertEquals("onSuccess", next());
        assertEquals("https://forum.example/post/7", shadowOf(activity).getNextStartedActivity().getDataString());
        agent.OpenDeeplinkUrl("game://none", "", listener(OnActivitySDKCallback.IOpenDeeplinkUrlListener.class));
        assertTrue(next().startsWith("onFail -7 "));
    }

    @Test
    public void editorHandsBackTheImageAndSavesIt() throws Exception {
        byte[] image = png(12, 8);
        // The first call passes the image bytes with save set to true. The second passes only a
        // file path, and a path with no file behind it fails with -2 and "no image".
        agent.OpenImageEdit(image, null, true, listener(OnActivitySDKCallback.IImageEditorListener.class));
        assertArrayEquals(image, decode(next().substring("onSuccess ".length())));
        // The saved entry's name and path are not fixed, so only the .png ending of the name and
        // the image/png type are checked.
        assertTrue(album(0), album(0).contains(".png image/png "));
        agent.OpenImageEdit(null, file("e.png", image).getPath(), false, listener(OnActivitySDKCallback.IImageEditorListener.class));
        assertArrayEquals(image, decode(next().substring("onSuccess ".length())));
        agent.OpenImageEdit(null, "/nowhere.png", false, listener(OnActivitySDKCallback.IImageEditorListener.class));
        assertEquals("onFail -2 no image", next());
    }

    @Test
    public void saveImageToPhotoAlbumWritesItThroughMediaStore() throws Exception {
        byte[] image = png(5, 5);
        agent.SaveImageToPhotoAlbum(image, null, listener(OnActivitySDKCallback.ISaveAlbumPhotoListener.class));
        assertEquals("onSuccess", next());
        String[] entry = album(0).split(" ");
        // The saved name is checked only by its IMG_ prefix and .png ending. The file at the DATA
        // path must hold the given PNG byte for byte.
        assertTrue(entry[0], entry[0].startsWith("IMG_") && entry[0].endsWith(".png"));
        assertEquals("image/png", entry[1]);
        assertArrayEquals(image, Files.readAllBytes(Paths.get(entry[2])));
        // An .mp4 file passed as the image path is refused with -7 and adds no second row to the
        // album.
        agent.SaveImageToPhotoAlbum(null, file("clip.mp4", bytes(64)).getPath(), listener(OnActivitySDKCallback.ISaveAlbumPhotoListener.class));
        assertEquals("onFail -7 image can't be saved", next());
        assertNull(album(1));
    }

    @Test
    public void playVideoUntilItIsClosed() throws Exception {
        String clip = file("clip.mp4", bytes(300)).getPath();
        agent.PlayVideoWithPath(clip, listener(OnActivitySDKCallback.IVodShowListener.class));
        // The shown player must have the file path as its URL, be in the playing state and be
        // attached to a parent view.
        WMVodPlayer shown = VodPlayerManager.getInstance().getShown();
        assertEquals(clip, shown.getUrl());
        assertEquals(TXVodPlayer.STATE_PLAYING, shown.getState());
        assertTrue(shown.getParent() != null);
        // Closing reports onComplete to the listener given at start. It also stops the player and
        // detaches it from its parent.
        agent.CloseVideoPlayer();
        assertEquals("onComplete", next());
        assertEquals(TXVodPlayer.STATE_STOPPED, shown.getState());
        assertNull(shown.getParent());
        // A path in the same folder with no file behind it is expected to fail with -7 through a
        // new listener.
        agent.PlayVideoWithPath(new File(clip).getParent() + "/none.mp4", listener(OnActivitySDKCallback.IVodShowListener.class));
        assertTrue(next().startsWith("onFail -7 "));
    }

    @Test
    public void checkRequestAndSettings() throws Exception {
        // Type 1 starts at 1, not granted, and after a granted answer its status is 0. The idle()
        // before answering runs the main looper so that a request is pending to answer.
        assertEquals(1, agent.CheckPermissionStatus(1));
        agent.RequestPermission(1, listener(OnActivitySDKCallback.IRequestPermissionListener.class));
        idle();
        // grant true, always false: onRequestResult carries the type and result 0.
        assertTrue(UnityHost.answerPermission(activity, true, false));
        assertEquals("onRequestResult 1 0", next());
        assertEquals(0, agent.CheckPermissionStatus(1));
        agent.JumpToPermissionSetting();
        // The settings intent opens this app's details page, which the package: URI names.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void permissionOutcomesGrantedDeniedAndDeniedForGood() throws Exception {
        agent.RequestPermission(3, listener(OnActivitySDKCallback.IRequestPermissionListener.class));
        idle();
        // The status tells denials apart by the rationale flag that answerPermission sets. After a
        // plain denial the flag is true and the result is 1; after a denial with always it is
        // false and the result is 2.
        assertTrue(UnityHost.answerPermission(activity, false, false));
        assertEquals("onRequestResult 3 1", next());
        assertEquals(1, agent.CheckPermissionStatus(3));
        agent.RequestPermission(3, listener(OnActivitySDKCallback.IRequestPermissionListener.class));
        idle();
        assertTrue(UnityHost.answerPermission(activity, false, true));
        assertEquals("onRequestResult 3 2", next());
        assertEquals(2, agent.CheckPermissionStatus(3));
        // Granting RECORD_AUDIO straight through the shadow turns type 3 into 0, with no new
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(0, agent.CheckPermissionStatus(3));
        // Writing storage needs no permission from Android 10; an unknown type is -1.
        agent.RequestPermission(4, listener(OnActivitySDKCallback.IRequestPermissionListener.class));
        // Type 4 answers 0 at once, with no idle() or dialog answer in between.
        assertEquals("onRequestResult 4 0", next());
        assertEquals(-1, agent.CheckPermissionStatus(9));
    }
}
