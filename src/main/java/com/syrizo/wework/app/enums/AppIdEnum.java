/*
 * Maps the numeric app ids to enum constants through a map filled once at class initialisation.
 * get returns null for an unknown id; for example, get(1002) gives PLUGIN and get(1003) gives
 * null.
 */
package com.syrizo.wework.app.enums;

import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

public enum AppIdEnum implements EnumService {
    APK(1001, "微信"),
    PLUGIN(1002, "插件"),
    ;

    private int id;

    private String name;

    AppIdEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int getValue() {
        return this.id;
    }

    @Override
    public String getDesc() {
        return name;
    }

    private static final Map<Integer, AppIdEnum> cache = new HashMap<>(2);

    static {
        for (AppIdEnum item : values()) {
            cache.put(item.getValue(), item);
        }
    }

    public static AppIdEnum get(int status) {
        return cache.get(status);
    }

}
