/*
 * Lists the emotions of an unzipped pack directory by keeping the image files other than the icon
 * and turning each file name into an EmotionInfo.
 */
package com.wellevia.activity.panel.view.panel.emotion;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reads an unzipped emotion pack. A pack is a directory of image files (png, jpg, jpeg, gif,
 * webp): icon.png is the pack's tab icon, and every other image is one emotion named after its
 * file name without the extension. Emotions come in file name order.
 */
public class EmotionParser {

    /**
     * Also used by EmotionItemInfo to build each pack's icon path; this file is left out of the
     * emotion list.
     */
    public static final String ICON_FILE = "icon.png";

    private static final List<String> IMAGE_TYPES = Arrays.asList("png", "jpg", "jpeg", "gif", "webp");

    /**
     * The emotions of the pack at path; empty when path is null or not a directory.
     */
    public static List<EmotionInfo> parseEmotions(String path) {
        List<EmotionInfo> emotions = new ArrayList<>();
        // listFiles gives null when the path is not a readable directory, which yields the empty
        // list.
        File[] files = TextUtils.isEmpty(path) ? null : new File(path).listFiles();
        if (files == null) return emotions;
        // File sorts by path name, which gives the stable order the pager lays the emotions out
        // in.
        Arrays.sort(files);
        for (File file : files) {
            String fileName = file.getName();
            int dot = fileName.lastIndexOf('.');
            // dot <= 0 skips names with no extension and names starting with a dot, such as .png;
            // the extension ignores case, so A.PNG counts.
            if (!file.isFile() || dot <= 0 || ICON_FILE.equals(fileName)
                    || !IMAGE_TYPES.contains(fileName.substring(dot + 1).toLowerCase(Locale.ROOT))) {
                continue;
            }
            // Only the last dot splits the name, so a.b.png gives the emotion name a.b.
            emotions.add(new EmotionInfo(fileName.substring(0, dot), fileName));
        }
        return emotions;
    }
}
