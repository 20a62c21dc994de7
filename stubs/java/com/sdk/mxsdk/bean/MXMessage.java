/*
 * Stand-in for com.sdk.mxsdk.bean.MXMessage, the message bean of the outside customer-service IM SDK
 * (not served by any registry): one message of the user's conversation with the service, as the
 * stand-in IM server (MXClient) stores it.
 */
package com.sdk.mxsdk.bean;

public class MXMessage {
    /** The server's id; "local-<n>" for a message that did not go out. */
    public String msgId;
    /** "user" or "service". */
    public String sender;
    /** 1 text, 2 image, 3 video. */
    public int type;
    /** The text, or the image's or video's file name. */
    public String content;
    public long time;
    /** "sent", or "fail" for a message kept for a resend. */
    public String status;
    public String imageType;
    public long size;
    public int width;
    public int height;
    /** The local image or video file to send; not sent as such. */
    public transient String path;
}
