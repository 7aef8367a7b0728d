/*
 * Chat room member role, with a lenient lookup from the stored role number.
 */
package com.syrizo.wework.dto.common.enums;

/**
 * 群成员角色（wework_chat_room_relation.role）：0 普通成员, 1 管理员, 2 群主。
 */
public enum ChatRoomMemberRole {

    COMMON(0),

    MANAGER(1),

    OWNER(2);

    private final Integer value;

    ChatRoomMemberRole(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /** 角色值对应的角色；为空或未知时为普通成员。 */
    public static ChatRoomMemberRole memberRole(Integer role) {
        for (ChatRoomMemberRole item : values()) {
            // Comparing from the constant's side means a null role never throws: equals returns
            // false for every item, so the loop ends in COMMON. memberRole(2) gives OWNER, and
            // memberRole(5) gives COMMON.
            if (item.value.equals(role)) {
                return item;
            }
        }
        return COMMON;
    }
}
