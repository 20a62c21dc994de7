/*
 * Carries one permission check through PermissionsUtils: the caller fills in the request, and the
 * three result lists are cleared and refilled on every check.
 */
package com.brimemex.lingxiao.permission;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One permission check: what is asked (permission name to description), the tips to show, and,
 * once answered, how each permission ended.
 */
public class PermissionData {
    public LinkedHashMap<String, String> paramLinkedHashMap = new LinkedHashMap<>();
    /**
     * Sent with the system request and compared with the code that comes back, so only the
     * matching answer is applied.
     */
    public int RequestCode;
    /**
     * Shown first, after a denial, and after a denial for good, in that order.
     */
    public String[] tipInfos;
    public List<String> grantedPermissions = new ArrayList<>();
    public List<String> deniedPermissions = new ArrayList<>();
    public List<String> permanentlyDeniedPermissions = new ArrayList<>();
}
