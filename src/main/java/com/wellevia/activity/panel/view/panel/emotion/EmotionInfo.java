/*
 * Immutable value for one emotion, whose text code is derived once from its name in the
 * constructor.
 */
package com.wellevia.activity.panel.view.panel.emotion;

/**
 * One emotion of a pack: its name, the text code that stands for it in sent text ("[name]") and
 * its image file, relative to the pack directory.
 */
public class EmotionInfo {
    public final String name;
    public final String text;
    public final String fileName;

    public EmotionInfo(String name, String fileName) {
        this.name = name;
        // For the name smile the code is [smile], the exact bracket form that EmotionTextParser
        // matches.
        this.text = "[" + name + "]";
        this.fileName = fileName;
    }
}
