/*
 * Stand-in for com.sdk.mxsdk.bean.MXMessage, the message bean of the outside customer-service IM SDK
 * (not served by any registry). The project only passes it on and turns it into JSON, so it is
 * empty here.
 */
package com.sdk.mxsdk.bean;

public class MXMessage {
}
