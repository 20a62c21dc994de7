/*
 * Stand-in for com.wanmei.vipimsdk.WMKefuServiceInfo, the service-account bean of the outside VIP
 * customer-service SDK (not served by any registry). The project only passes it on and turns it into
 * JSON, so it is empty here.
 */
package com.wanmei.vipimsdk;

public class WMKefuServiceInfo {
}
