/*
 * Carries one contact's avatar, nickname, id and corporation name, with every accessor, equals,
 * hashCode and toString generated by Lombok's @Data.
 */
package com.syrizo.wework.wework.dto;

import lombok.Data;

/**
 * 联系人信息
 *
 */
@Data
public class ContactInfo {
    String avatar;
    String nickname;
    String weworkId;

    String corpName;

    public ContactInfo() {
    }

    public ContactInfo(String avatar, String nickname, String weworkId, String corpName) {
        this.avatar = avatar;
        this.nickname = nickname;
        this.weworkId = weworkId;
        this.corpName = corpName;
    }
}
