/*
 * Lists four check kinds, each tied to an integer code. A lookup map is built once when the enum
 * class initializes and is used to turn a code back into its constant.
 */
package com.syrizo.wework.reply.enums;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum CheckType {

    ADD_FRIEND_ACCEPT(1),

    ADD_FRIEND_REMARK(2),

    ADD_FRIEND_REPLY(3),

    JOIN_GROUP_REPLY(4),
    ;
    private int code;

    CheckType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }


    private static final Map<Integer, CheckType> map = ImmutableMap.copyOf(
            Arrays.stream(CheckType.values())
                    .collect(Collectors.toMap(CheckType::getCode, Function.identity()))
    );

    /**
     * Returns null for a code that has no constant, such as 0 or 5.
     */
    public static CheckType getByCode(int code) {
        return map.get(code);
    }

}
