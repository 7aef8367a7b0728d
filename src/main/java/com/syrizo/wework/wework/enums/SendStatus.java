/*
 * Maps the stored integers -1 to 3 to status constants that carry display text; getType is the
 * exact lookup, and getTypeForWeb is the one used for pages.
 */
package com.syrizo.wework.wework.enums;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 群发（任务、子任务、明细）发送状态；ALREADY_SEND 及以上为已结束
 */
public enum SendStatus {

    TO_BE_QUERY(-1, "待触发"),
    TO_BE_SEND(0, "待发送"),
    SENDING(1, "发送中"),
    ALREADY_SEND(2, "已发送"),
    FAILED(3, "发送失败"),
    ;

    private final int value;
    private final String desc;

    private static final Map<Integer, SendStatus> map = Maps.newHashMap();

    static {
        for (SendStatus e : SendStatus.values()) {
            map.put(e.value, e);
        }
    }

    SendStatus(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Returns null for null or for any code outside -1 to 3.
     */
    public static SendStatus getType(Integer value) {
        return map.get(value);
    }

    /**
     * 页面展示的状态：待触发的明细显示为待发送。
     */
    public static SendStatus getTypeForWeb(Integer value) {
        SendStatus status = map.get(value);
        // E.g. -1 gives TO_BE_SEND (待发送), 2 gives ALREADY_SEND, and an unknown code or null stays
        // null.
        return status == TO_BE_QUERY ? TO_BE_SEND : status;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
