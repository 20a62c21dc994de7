/*
 * Sends typed text through ChatApi and wraps the manager's SendResult in a SendResultCallback,
 * which reports the outcome.
 */
package com.wellevia.activity.panel.view.panel;

import android.app.Activity;

import com.wellevia.activity.chat.ChatApi;

class EmotionSendListener implements EmotionKeyBoardManager.ContentSendListener {
    /**
     * Read by SendResultCallback to show its failure toast.
     */
    final Activity activity;

    EmotionSendListener(EmotionPanelController emotionPanelController, final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSend(String text, EmotionKeyBoardManager.SendResult callback) {
        ChatApi.getInstance().sendText(text, new SendResultCallback(this, callback));
    }
}
