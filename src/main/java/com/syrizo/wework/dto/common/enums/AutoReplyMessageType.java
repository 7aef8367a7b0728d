package com.syrizo.wework.dto.common.enums;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 回复 / 群发消息的内容类型。
 * The value is the "type" of an AutoReplyMessageDto or UniformMsgDto, kept in stored JSON, so a
 * value must not change once used. getValue returns int: callers compare it with == against both
 * int and Integer fields.
 */
public enum AutoReplyMessageType {

    /**
     * 1:文本
     */
    TEXT(1),

    /**
     * 2:图片
     */
    IMAGE(2),

    /**
     * 3:链接
     */
    LINK(3),

    /**
     * 4:语音
     */
    VOICE(4),

    /**
     * 5:视频
     */
    VIDEO(5),

    /**
     * 6:文件
     */
    FILE(6),

    /**
     * 7:个人名片
     */
    PERSONAL_CARD(7),

    /**
     * 8:群名片
     */
    CHAT_ROOM_CARD(8),

    /**
     * 9:成员名片（个人或团队）
     */
    CONTACT_BCARD(9),

    /**
     * 10:入群卡片（自动回复用）
     */
    JOIN_GROUP_CARD(10);

    /**
     * Each value must be unique across the constants because MAP is keyed by it.
     */
    private final int value;

    AutoReplyMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * toMap fails class loading if two constants share a value.
     */
    private static final Map<Integer, AutoReplyMessageType> MAP =
            ImmutableMap.copyOf(Arrays.stream(AutoReplyMessageType.values())
                    .collect(Collectors.toMap(AutoReplyMessageType::getValue, Function.identity())));

    /**
     * Accepts int or Integer; returns null for null or an unknown value.
     */
    public static AutoReplyMessageType getType(Integer value) {
        // Null is turned away here so the lookup below only ever sees a real value.
        if (value == null) {
            return null;
        }
        // Keys are the boxed values 1 to 10; any other value, such as 0 or 11, gives null.
        return MAP.get(value);
    }
}
