/*
 * Plain carrier for an account's id, nickname, alias and icon.
 */
package com.syrizo.wework.wework.dto.response.groupsend;

import lombok.Data;

@Data
public class WeworkAccountDetailDto {
    String weworkId;
    String weworkNickName;
    String weworkAlias;
    String weworkIcon;
}
