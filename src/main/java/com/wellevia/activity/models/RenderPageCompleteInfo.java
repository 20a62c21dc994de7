package com.wellevia.activity.models;

/**
 * Page message "renderPageComplete": the page has finished rendering.
 */
public class RenderPageCompleteInfo extends BaseInfo {
}
