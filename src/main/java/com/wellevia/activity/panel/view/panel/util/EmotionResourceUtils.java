/*
 * Finds a pack's unzip directory by a linear search through the packs EmotionResourceLoader lists.
 */
package com.wellevia.activity.panel.view.panel.util;

import com.wellevia.activity.emoji.EmotionResourceLoader;
import com.wellevia.activity.panel.view.panel.emotion.EmotionItemInfo;

/**
 * Where an emotion pack lies on disk.
 */
public class EmotionResourceUtils {

    /**
     * The unzip directory of the pack with this name and version among the packs
     * EmotionResourceLoader knows; null when it knows no such pack.
     */
    public static String getEmotionPath(String name, int version) {
        for (EmotionItemInfo info : EmotionResourceLoader.getInstance().getItemInfos()) {
            // Name and version must both match, and the first match in list order wins; a null
            // name never matches.
            if (name != null && name.equals(info.name) && info.version == version) {
                return info.path;
            }
        }
        return null;
    }
}
