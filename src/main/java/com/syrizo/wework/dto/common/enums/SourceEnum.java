/*
 * Identifies the calling project by numeric id or by name, using immutable lookup tables built
 * from every constant during class initialization. getSystemById and getSystemByName return null
 * for an unknown key, and contains checks membership by name only.
 */
package com.syrizo.wework.dto.common.enums;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum SourceEnum {

    /**
     * 未知,
     */
    UNKNOW(0, "unknown", "未知项目"),

    /**
     * wework-app 服务
     */
    wework_app(1, "weworkApp", "wework-app服务");


    int id;
    String name;
    String desc;

    SourceEnum(int id, String name, String desc) {
        this.id = id;
        this.name = name;
        this.desc = desc;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Collectors.toMap throws IllegalStateException if two constants share an id, so each new
     * constant needs a unique id; getId supplies the keys boxed as Integer.
     */
    private static final Map<Integer, SourceEnum> MAP =
            ImmutableMap.copyOf(Arrays.stream(SourceEnum.values())
                    .collect(Collectors.toMap(SourceEnum::getId, Function.identity())));

    private static final Map<String, SourceEnum> NAME_MAP =
            ImmutableMap.copyOf(Arrays.stream(SourceEnum.values())
                    .collect(Collectors.toMap(SourceEnum::getName, Function.identity())));

    /**
     * Holds the same names as the keys of NAME_MAP, so contains(x) agrees with getSystemByName(x)
     * != null.
     */
    private static final Set<String> NameSet = ImmutableSet.copyOf(Arrays.stream(SourceEnum.values())
            .map(SourceEnum::getName).collect(Collectors.toSet()));

    public static SourceEnum getSystemById(Integer id) {
        return MAP.get(id);
    }

    public static SourceEnum getSystemByName(String name) {
        return NAME_MAP.get(name);
    }

    public static boolean contains(String name) {
        return NameSet.contains(name);
    }

}
