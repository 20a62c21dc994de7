/*
 * The kinds a picker may show; ALL allows both images and videos together.
 */
package com.wellevia.activity.media.scanner;

/**
 * What a media picker shows.
 */
public enum MediaType {
    IMAGE,
    VIDEO,
    ALL
}
