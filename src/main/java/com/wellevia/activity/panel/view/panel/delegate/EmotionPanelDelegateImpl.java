/*
 * Forwards successful emotion pack loads to the dialog it was built with, and writes failures to
 * the log with the pack's name.
 */
package com.wellevia.activity.panel.view.panel.delegate;

import com.wellevia.activity.panel.view.panel.EmotionPanelDialog;
import com.wellevia.activity.panel.view.panel.emotion.EmotionItemInfo;
import com.wellevia.activity.utils.Logger;

/**
 * Passes loaded packs on to an EmotionPanelDialog; failures are only logged.
 */
public class EmotionPanelDelegateImpl implements EmotionPanelDelegate {

    private final EmotionPanelDialog dialog;

    public EmotionPanelDelegateImpl(EmotionPanelDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onEmotionLoaded(EmotionItemInfo itemInfo) {
        dialog.onEmotionLoaded(itemInfo);
    }

    @Override
    public void onEmotionLoadFailed(EmotionItemInfo itemInfo, String message) {
        // itemInfo may be null; the log line then shows null as the name instead of throwing.
        Logger.e("EmotionPanelDelegateImpl", "emotion pack " + (itemInfo == null ? null : itemInfo.name)
                + " failed: " + message);
    }
}
