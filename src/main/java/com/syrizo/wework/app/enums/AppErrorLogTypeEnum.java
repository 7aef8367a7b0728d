/*
 * Maps the numeric error log type codes to enum constants through a map filled once when the class
 * initialises. get looks up that map and returns null for any code without a constant; for
 * example, get(2) gives ANR and get(4) gives null.
 */
package com.syrizo.wework.app.enums;

import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

public enum AppErrorLogTypeEnum implements EnumService {
    CRASH(1, "crash"),
    ANR(2, "anr"),
    ERROR(3, "error"),
    ;

    private int id;

    private String name;

    AppErrorLogTypeEnum(int id, String name) {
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

    /**
     * Keyed by getValue. The static block below fills it after all constants exist, because enum
     * constants are created before later static fields and blocks run.
     */
    private static final Map<Integer, AppErrorLogTypeEnum> cache = new HashMap<>(2);

    static {
        for (AppErrorLogTypeEnum item : values()) {
            cache.put(item.getValue(), item);
        }
    }

    public static AppErrorLogTypeEnum get(int status) {
        return cache.get(status);
    }

}
