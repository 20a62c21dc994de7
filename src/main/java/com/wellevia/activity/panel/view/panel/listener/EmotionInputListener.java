/*
 * Single callback that receives the whole content of one send.
 */
package com.wellevia.activity.panel.view.panel.listener;

/**
 * Receives the text sent from the emotion input dialog; emotions are in it as their text codes.
 */
public interface EmotionInputListener {

    void onInput(String content);
}
