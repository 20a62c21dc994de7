/*
 * Builds an EmotionKeyBoardBottomView, adds the caller's view to it and links both to chat
 * sending, then exposes the result as an EmotionPanel. The constructor places the caller's view
 * using the config's position and size. It registers a text send listener and an album handler,
 * which sends a picked file through ChatApi as an image or a video. Each EmotionPanel call is
 * forwarded to the view, with a null check. onViewShow calls onAttach first, so the attached flag
 * cleared by onDetach is set again before the panel shows.
 */
package com.wellevia.activity.panel.view.panel;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.callback.AlbumSelectCallback;
import com.wellevia.activity.chat.ChatApi;
import com.wellevia.activity.chat.callback.ICustomerServiceSendMsgCallback;
import com.wellevia.activity.models.GameUserInfo;
import com.wellevia.activity.models.GameUserInfoHolder;
import com.wellevia.activity.open.sub.AlbumAPI;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.MediaFileUtils;

/**
 *
 *  使用者提供对应的面板View, 并整合过来展示
 *
 *
 */
public class EmotionPanelController implements EmotionPanel {

    /**
     * Created in the constructor and returned by root(), so the host adds this view to its layout.
     */
    EmotionKeyBoardBottomView keyboardView;

    public EmotionPanelController(final Activity activity, View view, ActivityConfig config) {
        keyboardView = new EmotionKeyBoardBottomView(activity);

        // Position and size of the caller's view come directly from config.mX, mY, mWidth and
        // mHeight.
        PanelLayout panelLayout = new PanelLayout(config.mX, config.mY, config.mWidth, config.mHeight);
        // May be null, in which case setSaveKey gets null below.
        GameUserInfo user = GameUserInfoHolder.getInstance().getGameUserInfoBean(activity);

        // Every call in this chain acts on the same view; init passes the inflated layout to the
        // manager and marks it attached before the panel view and listeners are added.
        keyboardView.setSaveKey(user == null ? null : user.getRoleId())
                .init(activity, null)
                .addViewWithConfig(view, panelLayout)
                .setOnContentSendListener(new EmotionSendListener(this, activity))
                .setOnMoreFunctionClickListener(new EmotionKeyBoardManager.MoreFunctionClickListener() {

                    @Override
                    public void onMoreFunction(EmotionKeyBoardManager.MoreFunction function) {
                        // Only the album function is handled; any other MoreFunction value is
                        // ignored.
                        if (function == EmotionKeyBoardManager.MoreFunction.MORE_FUNCTION_ALBUM) {
                            AlbumAPI.getInstance().openSelectAlbum(activity, new AlbumSelectCallback() {
                                @Override
                                public void onSuccess(int type, String mainFilePath, String thumbPath) {
                                    if (keyboardView != null) {
                                        keyboardView.hideBottomView();
                                    }

                                    // Any type other than 1 or 2 is only logged here and nothing
                                    // is sent.
                                    Logger.d("EmotionExternalImp onSuccess mainFilePath = " + mainFilePath + ", thumbPath = "
                                            + thumbPath + ", type = " + type);

                                    // type 2 sends an image, type 1 sends a video
                                    if (type == 2) {
                                        // Size, width and height come from reading the file at
                                        // mainFilePath; the image type is worked out separately
                                        // from the same path.
                                        MediaFileUtils.MediaInfo mediaInfo = MediaFileUtils.getMediaInfo(mainFilePath);
                                        ChatApi.getInstance().sendImage(mainFilePath, MediaFileUtils.getImageType(mainFilePath),
                                                mediaInfo.size,
                                                mediaInfo.width,
                                                mediaInfo.height,
                                                thumbPath, new ICustomerServiceSendMsgCallback() {
                                                    // Success needs no UI step; only a failure shows a
                                                    // short toast with the error code and a retry
                                                    // prompt.
                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                    @Override
                                                    public void onFail(int errorCode, String errorMsg) {
                                                        Toast.makeText(activity, errorCode + "发送失败，请重试！", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    } else if (type == 1) {
                                        // Unlike the image path, a video is sent with only its
                                        // file path, without thumbnail or dimensions.
                                        ChatApi.getInstance().sendVideo(mainFilePath, new ICustomerServiceSendMsgCallback() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onFail(int errorCode, String errorMsg) {
                                                Toast.makeText(activity, errorCode + "发送失败，请重试！", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFail(int errorCode, String errorMsg) {
                                    // A failed album selection is only logged; the user sees
                                    // nothing.
                                    Logger.e("EmotionExternalImp onFail code = " + errorCode + ", msg = " + errorMsg);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public int getEmotionViewHeight() {
        return keyboardView == null ? 0 : keyboardView.getEmotionViewHeight();
    }

    @Override
    public void onDetach() {
        if (keyboardView != null) {
            keyboardView.onDetach();
        }
    }

    @Override
    public void onPageComplete() {
        if (keyboardView != null) {
            keyboardView.onPageComplete();
        }
    }

    @Override
    public void onStop() {
        if (keyboardView != null) {
            keyboardView.onStop();
        }
    }

    @Override
    public void onViewShow(DialogFragment dialogFragment) {
        if (keyboardView != null) {
            // Must come before onViewShow so the manager is marked attached again after any
            // earlier onDetach.
            keyboardView.onAttach();
            keyboardView.onViewShow(dialogFragment);
        }
    }

    @Override
    public ViewGroup root() {
        return keyboardView;
    }
}
