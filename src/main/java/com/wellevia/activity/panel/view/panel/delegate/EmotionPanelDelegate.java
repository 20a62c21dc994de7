/*
 * Callback interface for the outcome of loading one emotion pack, with one method per outcome,
 * each given the pack's info.
 */
package com.wellevia.activity.panel.view.panel.delegate;

import com.wellevia.activity.panel.view.panel.emotion.EmotionItemInfo;

/**
 * Hands emotion pack load results to an emotion panel; called on the main thread.
 */
public interface EmotionPanelDelegate {

    void onEmotionLoaded(EmotionItemInfo itemInfo);

    void onEmotionLoadFailed(EmotionItemInfo itemInfo, String message);
}
