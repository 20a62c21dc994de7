/*
 * Lists the emoji packs the page asks to download, each with its zip name, url, md5, name and
 * version.
 */
package com.wellevia.activity.models;

import java.util.List;

/**
 * Page message "downloadKeyboardEmojiData": the emoji packs to fetch.
 */
public class EmojiInfo extends BaseInfo {

    public List<Item> list;

    /** One emoji pack. */
    public static class Item {
        public String zipName;
        public String url;
        public String md5;
        public String name;
        public int version;
    }
}
