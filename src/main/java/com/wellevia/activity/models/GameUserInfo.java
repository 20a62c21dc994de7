/*
 * Holds the player's account, server and role details as plain strings, plus an open-ended map of
 * extra fields. The setters and getters only store and return references. No value is checked or
 * converted, so null or empty fields pass on unchanged. appId, serviceName, roleName and avatar
 * have setters but no getters, so in this class only toString reads them.
 */
package com.wellevia.activity.models;

import java.util.HashMap;
import java.util.Map;

/**
 * The player as the game reports it. Its values go out with the activity-server requests.
 */
public class GameUserInfo {
    private String appId;
    private String uid;
    private String token;
    private String serviceId;
    private String serviceName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleVip;
    private String gender;
    private String occupation;
    private String userCharge;
    private String offlineDuration;
    private String sect;
    private String avatar;
    /**
     * Held by reference: setExtendMap stores the caller's map and getExtendMap hands back that
     * same object, so a change made through either side is seen by both.
     */
    private HashMap<String, String> extendMap;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getUserCharge() {
        return userCharge;
    }

    public void setUserCharge(String userCharge) {
        this.userCharge = userCharge;
    }

    public String getOfflineDuration() {
        return offlineDuration;
    }

    public void setOfflineDuration(String offlineDuration) {
        this.offlineDuration = offlineDuration;
    }

    public String getSect() {
        return sect;
    }

    public void setSect(String sect) {
        this.sect = sect;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the stored HashMap under the Map type; it is null until setExtendMap has been
     * called.
     */
    public Map<String, String> getExtendMap() {
        return extendMap;
    }

    public void setExtendMap(HashMap<String, String> extendMap) {
        this.extendMap = extendMap;
    }

    /** The token is left out, since this text goes to the log. */
    @Override
    public String toString() {
        // The fields are joined with string concatenation, so a null field prints as "null".
        // extendMap prints through HashMap.toString, in no fixed order.
        return "GameUserInfo{appId=" + appId + ", uid=" + uid + ", serviceId=" + serviceId + ", serviceName=" + serviceName
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", roleVip=" + roleVip
                + ", gender=" + gender + ", occupation=" + occupation + ", userCharge=" + userCharge
                + ", offlineDuration=" + offlineDuration + ", sect=" + sect + ", avatar=" + avatar
                + ", extendMap=" + extendMap + "}";
    }
}
