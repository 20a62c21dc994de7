/*
 * Fields of the page request createVodPlayer: the list of urls to play.
 */
package com.wellevia.activity.models;

import java.util.List;

/**
 * Page message "createVodPlayer".
 */
public class CreateVodPlayerInfo extends BaseInfo {

    public List<String> urls;
}
