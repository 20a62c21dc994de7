/*
 * Mutable record of one emotion pack, filled either field by field or through the full
 * constructor, which also derives the icon path.
 */
package com.wellevia.activity.panel.view.panel.emotion;

import java.io.File;

/**
 * One emotion pack: where it came from and the directory it is unzipped to. The tab icon is the
 * pack's icon file (see EmotionParser).
 */
public class EmotionItemInfo {
    public String url;
    public String name;
    public int version;
    public String zipName;
    public String path;
    public String iconPath;

    public EmotionItemInfo() {
    }

    public EmotionItemInfo(String url, String name, int version, String zipName, String path) {
        this.url = url;
        this.name = name;
        this.version = version;
        this.zipName = zipName;
        this.path = path;
        // The icon path is derived only here: a path of /d gives /d/icon.png, and it is not
        // recomputed if path is changed later.
        this.iconPath = path + File.separator + EmotionParser.ICON_FILE;
    }
}
