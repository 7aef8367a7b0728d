/*
 * Enumerates system events by integer code; a static block builds an immutable code-to-constant
 * map once and exposes its key set as the set of known codes.
 */
package com.syrizo.wework.dto.common.enums;

import com.syrizo.common.enums.EnumService;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 系统事件
 */
public enum SystemEventType implements EnumService{

    SYSTEM_PARAM_UPDATE(1, "系统参数更新"),


    ;

    private final static Map<Integer, SystemEventType> map;

    private final static Set<Integer> typeSet;

    static {
        map = ImmutableMap.copyOf(Arrays.stream(SystemEventType.values()).
                collect(Collectors.toMap(SystemEventType::getValue, Function.identity())));
        // The key set of an ImmutableMap is itself immutable, so callers of getTypes cannot change
        // the known codes.
        typeSet = map.keySet();
    }

    private final int value;
    private final String desc;

    SystemEventType(int value, String desc){
        this.value = value;
        this.desc = desc;
    }
    /**
     * Returns null for a code that is not defined, e.g. getType(2).
     */
    public static SystemEventType getType(final Integer value){
        return map.get(value);
    }
    public static Set<Integer> getTypes(){
        return typeSet;
    }
    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String getDesc() {
        return desc;
    }
}
