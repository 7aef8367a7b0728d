/*
 * Maps whether a contact is a normal friend or a zombie fan to the 0 or 1 flag stored for it.
 */
package com.syrizo.wework.msg.common.enums;

/**
 * 联系人是否僵尸粉（wework_contact.is_zombie_fans）
 */
public enum IsZombieFans {

    /** 普通好友 */
    commonFriend(0),

    /** 僵尸粉：对方已删除企微号 */
    zombieFans(1);

    private final int isZombieFans;

    IsZombieFans(int isZombieFans) {
        this.isZombieFans = isZombieFans;
    }

    /**
     * Returns the stored int flag, not a boolean.
     */
    public int isZombieFans() {
        return isZombieFans;
    }
}
