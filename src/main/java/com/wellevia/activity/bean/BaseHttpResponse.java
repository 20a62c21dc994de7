/*
 * Generic reply envelope in which T gives the type of result. Only code has a getter, while
 * toString prints all three fields.
 */
package com.wellevia.activity.bean;

/**
 * Common reply envelope of the project's servers: {"code":0,"message":"...","result":...}; code 0
 * is success.
 */
public class BaseHttpResponse<T> {
    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "BaseHttpResponse{code=" + code + ", message=" + message + ", result=" + result + "}";
    }
}
