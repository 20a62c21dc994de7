package com.wellevia.activity.models;

/**
 * Page message "renderPageTimeout": the page gave up rendering.
 */
public class RenderPageTimeoutInfo extends BaseInfo {
}
