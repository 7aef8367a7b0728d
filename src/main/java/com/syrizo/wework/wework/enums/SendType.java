/*
 * Maps the two send modes, immediate and conditional, between integer codes and descriptions. A
 * static map filled at class load answers lookups by code, while lookups by description scan the
 * constants in order.
 */
package com.syrizo.wework.wework.enums;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * @Description 0-即时发送 1-条件发送
 **/
public enum SendType {

    NOW(0, "即时发送"),
    CONDITION(1, "条件发送"),
    ;

    private Integer value;
    private String desc;
    private static Map<Integer,SendType> map = Maps.newHashMap();

    static {
        // A later constant with the same code would overwrite the earlier map entry; codes 0 and 1
        // do not clash.
        for (SendType e:SendType.values()){
            map.put(e.value,e);
        }
    }

    public static SendType getType(Integer value){
        return map.get(value);
    }

    /**
     * Compares desc exactly with each description in declaration order. A null desc throws
     * NullPointerException, and an unmatched one returns null rather than a code.
     */
    public static Integer getValueByDesc(String desc) {
        for (SendType item : values()) {
            if (desc.equals(item.getDesc())) {
                return item.getValue();
            }
        }
        return null;
    }

    /**
     * Unboxes the stored Integer, so a caller gets 0 or 1 as a primitive int.
     */
    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    SendType(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }


}
