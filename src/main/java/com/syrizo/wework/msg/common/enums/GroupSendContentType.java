/*
 * Defines the two content kinds for bulk sends, each with an integer code and a label. Lookup by
 * code goes through a map built when the class loads, and lookup by label scans the constants in
 * order.
 */
package com.syrizo.wework.msg.common.enums;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 
 * <p>Description: [群发消息，内容类型]<p>
 */
public enum GroupSendContentType {

    CONTACT(0, "企微好友"),
    CHAT_ROOM(1, "群聊消息");

    private Integer value;

    private String desc;

    private static Map<Integer, GroupSendContentType> map = Maps.newHashMap();

    static {
        for (GroupSendContentType type : GroupSendContentType.values()) {
            map.put(type.value, type);
        }
    }

    /**
     * Returns null for any code other than 0 or 1, including a null argument.
     */
    public static GroupSendContentType getType(Integer type) {
        return map.get(type);
    }

    /**
     * Calls desc.equals, so desc must not be null. Returns null when no label matches exactly.
     */
    public static Integer getValueByDesc(String desc) {
        for (GroupSendContentType type : GroupSendContentType.values()) {
            if (desc.equals(type.getDesc())) {
                return type.getValue();
            }
        }
        return null;
    }



    /**
     * Unboxes the stored Integer.
     */
    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    GroupSendContentType(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }
}
