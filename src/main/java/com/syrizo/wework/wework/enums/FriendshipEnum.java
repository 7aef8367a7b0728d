/*
 * Lists four friendship states, each with an integer code and a description, and turns a code back
 * into its constant through a lookup map that is built once when the class initializes.
 */
package com.syrizo.wework.wework.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * @Description 用户与微信亲密关系类型
 **/
public enum FriendshipEnum {

    FRIEND(1, "好友"),
    DELETED(2, "已删除(曾经是好友)"),
    ZOMBIE(3, "僵尸粉"),
    NOT_FRIEND(4, "不是好友"),
    ;

    private Integer value;
    private String desc;

    /**
     * Holds one entry per constant, keyed by its code.
     */
    private static final Map<Integer, FriendshipEnum> MAP;

    static {
        MAP = Maps.newHashMap();
        // Collectors.toMap throws IllegalStateException on a duplicate key, so two constants
        // sharing a code would make class initialization fail; the codes 1 to 4 are distinct.
        MAP.putAll(Arrays.stream(values()).collect(Collectors.toMap(FriendshipEnum::getValue, Function.identity())));
    }

    public String getDesc() {
        return desc;
    }
    public  Integer getValue() {
        return value;
    }

    FriendshipEnum(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Returns null for any code outside 1 to 4, including a null argument, because HashMap.get
     * yields null for absent keys.
     */
    public static FriendshipEnum getInstance(Integer value){
        return MAP.get(value);
    }

}
