/*
 * Converts stored gender codes 0, 1 and 2 into constants through a static lookup table, and back
 * again through getValue.
 */
package com.syrizo.wework.dto.common.enums;

import com.syrizo.common.enums.EnumService;
import java.util.HashMap;
import java.util.Map;

/**
 * 性别
 */
public enum SexEnum implements EnumService {

    /**
     * 0:未知
     */
    UNKNOWN(0, "未知"),

    /**
     * 1:男
     */
    MALE(1, "男"),

    /**
     * 2:女
     */
    FEMALE(2, "女");


    private int id;

    private String name;

    SexEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getValue() {
        return id;
    }

    public String getDesc() {
        return name;
    }

    /**
     * Declared before the static block so it exists when the loop fills it; the initial capacity
     * is only a sizing hint. get returns null for any code other than 0, 1 or 2.
     */
    private static final Map<Integer, SexEnum> cache = new HashMap<>(2);

    static {
        for (SexEnum item : SexEnum.values()) {
            cache.put(item.getValue(), item);
        }
    }

    public static SexEnum get(int status) {
        return cache.get(status);
    }
}
