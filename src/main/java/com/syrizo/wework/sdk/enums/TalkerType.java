/*
 * Tags a conversation partner as a contact, group, group-send helper or team account, each with an
 * integer code and description, and looks types up by code or by description.
 */
package com.syrizo.wework.sdk.enums;

import com.google.common.collect.Maps;

import java.util.Map;

public enum TalkerType {
    CONTACT(1, "联系人"),
    CHATROOM(2, "群"),
    GROUPSNED_HELPER(3, "群发助手"),
    WECHAT_TEAM(4, "微信团队")
    ;

    private Integer value;
    private String desc;
    /**
     * Filled once in the static block and keyed by code, so getType returns null for any unlisted
     * code, such as 5.
     */
    private static Map<Integer, TalkerType> map;

    static{
        map = Maps.newHashMap();
        for (TalkerType type : TalkerType.values()) {
            map.put(type.value, type);
        }
    }

    public static TalkerType getType(Integer type) {
        return map.get(type);
    }

    /**
     * Does a linear scan with exact matching; desc must be non-null because equals is called on
     * it, and no match returns null.
     */
    public static Integer getValueByDesc(String desc) {
        for (TalkerType type : TalkerType.values()) {
            if (desc.equals(type.getDesc())) {
                return type.getValue();
            }
        }

        return null;
    }

    public int getValue() {
        return this.value;
    }

    public String getDesc() {
        return this.desc;
    }

    TalkerType(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }
}
