/*
 * Stand-in for com.wanmei.vipimsdk.WMKefuServiceInfo, the service-account bean of the outside VIP
 * customer-service SDK (not served by any registry): the user's VIP service account as the stand-in
 * IM server gives it (WMKefuClient).
 */
package com.wanmei.vipimsdk;

public class WMKefuServiceInfo {
    public String kefuId;
    public String nickName;
    public int vipLevel;
    public String welcome;
    public boolean online;
}
