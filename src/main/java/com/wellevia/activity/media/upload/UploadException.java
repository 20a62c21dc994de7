/*
 * A checked exception carrying the numeric code and message from a failed upload callback. It is
 * stored in MediaResult, and UploadHelper reads it back when it reports the first failure.
 */
package com.wellevia.activity.media.upload;

/**
 * Why the upload of a picked media item failed: a result code and a message.
 */
public class UploadException extends Exception {

    private final int code;

    private final String msg;

    public UploadException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
