package com.wellevia.activity.models;

/**
 * Page message "screenRotate".
 */
public class RotateInfo extends BaseInfo {

    /** 1 turns the orientation listener on, anything else off. */
    public int rotate;
}
