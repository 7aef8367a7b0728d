/*
 * Names the tunable system parameters: pacing intervals and daily caps for adding friends, bulk
 * messaging and group creation, plus rest-mode and reply-deduplication settings. Each constant's
 * key string equals its identifier, and three static caches keyed by that string answer
 * description, membership and constant lookups.
 */
package com.syrizo.wework.dto.common.enums;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public enum SystemParamName {

    minAddFriendsInterval("minAddFriendsInterval", "主动添加好友时间间隔下限"),
    maxAddFriendsInterval("maxAddFriendsInterval", "主动添加好友时间间隔上限"),
    everyDayAddFriendsUpperLimit("everyDayAddFriendsUpperLimit", "每日主动添加好友上限"),

    minPassiveAddFriendsInterval("minPassiveAddFriendsInterval", "被动添加好友时间间隔下限"),
    maxPassiveAddFriendsInterval("maxPassiveAddFriendsInterval", "被动添加好友时间间隔上限"),
    everydayPassiveAddFriendsUpperLimit("everydayPassiveAddFriendsUpperLimit", "每日被动添加好友上限"),

    everydayGroupSendRoomNumUpperLimit("everydayGroupSendRoomNumUpperLimit", "每日每成员群发客户群次数上限"),
    everydayGroupSendWeworkNumUpperLimit("everydayGroupSendWeworkNumUpperLimit", "每日每成员群发客户次数上限"),
    minGroupSendMessageInterval("minGroupSendMessageInterval", "每条消息发送时间间隔下限"),
    maxGroupSendMessageInterval("maxGroupSendMessageInterval", "每条消息发送时间间隔上限"),

    everydayCreateRoomNumUpperLimit("everydayCreateRoomNumUpperLimit", "每日每成员自动建群数量上限"),
    minCreateRoomInterval("minCreateRoomInterval", "建群时间间隔下限"),
    maxCreateRoomInterval("maxCreateRoomInterval", "建群时间间隔上限"),

    systemRestEnabled("systemRestEnabled", "系统休眠开启"),
    minSystemRestTime("minSystemRestTime", "系统休眠时间下限"),
    maxSystemRestTime("maxSystemRestTime", "系统休眠时间上限"),

    friendReplyDeduplicateEnabled("friendReplyDeduplicateEnabled", "私聊自动回复消息去重开关"),
    friendReplyDeduplicateTime("friendReplyDeduplicateTime", "私聊自动回复消息去重时间间隔"),
    groupReplyDeduplicateEnabled("groupReplyDeduplicateEnabled", "群聊自动回复消息去重开关"),
    groupReplyDeduplicateTime("groupReplyDeduplicateTime", "群聊自动回复消息去重时间间隔"),

    ;

    /**
     * Lookup key for all three caches; if two constants shared a key, the later one would
     * overwrite the earlier in each map.
     */
    String key;

    String desc;

    SystemParamName(String key, String desc) {
        this.key = key;
        this.desc = desc;
    }

    public String getKey() {
        return key;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * These fields must stay above the static block, because static initializers run in textual
     * order and the loop would otherwise find them null.
     */
    static final Map<String, String> DESC_CACHE = new HashMap<>();
    static final Set<String> NAME_CACHE = new HashSet<>();
    static final Map<String, SystemParamName> CACHE = new HashMap<>();

    static {
        for (SystemParamName e : SystemParamName.values()) {
            DESC_CACHE.put(e.getKey(), e.getDesc());
            NAME_CACHE.add(e.getKey());
            CACHE.put(e.getKey(), e);
        }
    }


    /**
     * Returns the description for a key such as "minCreateRoomInterval", and an empty string
     * rather than null for an unknown or null key.
     */
    public static String desc(String type) {
        if (DESC_CACHE.containsKey(type)) {
            return DESC_CACHE.get(type);
        }
        return "";
    }

    /**
     * Matches on key rather than name(); the two agree for every constant here, but an unknown key
     * yields null instead of the exception valueOf would throw.
     */
    public static SystemParamName getType(String type) {
        return CACHE.get(type);
    }

    public static boolean contain(String type) {
        return NAME_CACHE.contains(type);
    }
}
