/*
 * A generic envelope: type names the event and data carries its payload of type T.
 */
package com.wellevia.activity.moment.jsaction.bean;

/**
 * An event sent to the page as JSON: {"type":..,"data":..}.
 */
public class JsAction<T> {

    public String type;

    public T data;
}
