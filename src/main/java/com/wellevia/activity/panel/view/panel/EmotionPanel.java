package com.wellevia.activity.panel.view.panel;

import android.app.DialogFragment;
import android.view.ViewGroup;

/**
 * Panel view that a host container can show, attach and detach,
 * such as {@link com.wellevia.activity.panel.view.panel.EmotionPanelController}.
 */
public interface EmotionPanel {

    int getEmotionViewHeight();

    void onDetach();

    void onPageComplete();

    void onStop();

    void onViewShow(DialogFragment dialogFragment);

    /**
     * Both implementations return the keyboard view itself as the container.
     */
    ViewGroup root();
}
