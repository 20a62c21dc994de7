/*
 * Keeps one shared record of the player's role, zone, guild, profile and friend values, filled
 * field by field through setters that store each value exactly as given. Extra values go into a
 * separate map under any key. Nothing here validates or converts input, so nulls and empty strings
 * are kept.
 */
package com.brimemex.lingxiao.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the game user's data that Unity syncs (同步用户信息), each key also as an extended field.
 */
public class UserInfoManager {

    /**
     * Created by the first GetInstance call and reused by every later caller, so all writers share
     * one set of fields.
     */
    private static UserInfoManager instance = null;

    private String roleId;
    private String roleName;
    private String lv;
    /**
     * The only field held as a number; as an Integer it stays null until set and may be set back
     * to null.
     */
    private Integer zoneId;
    private String zoneName;
    private String partyName;
    private String balance;
    private String vip;
    private String roleCreateTime;
    private String unionId;
    private String professionId;
    private String professionName;
    private String sex;
    private String fight;
    private String unionTitleId;
    private String unionTitleName;
    private String friendList;
    /**
     * Final, so the same map lives as long as the instance; entries are only added or replaced
     * here, never removed.
     */
    private final Map<String, String> extendedFields = new HashMap<>();

    public static UserInfoManager GetInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public void setZoneId(Integer zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setFight(String fight) {
        this.fight = fight;
    }

    public void setUnionTitleId(String unionTitleId) {
        this.unionTitleId = unionTitleId;
    }

    public void setUnionTitleName(String unionTitleName) {
        this.unionTitleName = unionTitleName;
    }

    public void setFriendList(String friendList) {
        this.friendList = friendList;
    }

    /**
     * A repeated key replaces its earlier value; HashMap also accepts a null key and null values.
     */
    public void setExtendedField(String key, String value) {
        extendedFields.put(key, value);
    }
}
