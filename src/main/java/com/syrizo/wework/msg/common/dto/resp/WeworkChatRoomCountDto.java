/*
 * Holds an id and two counts; Lombok @Data generates its accessors.
 */
package com.syrizo.wework.msg.common.dto.resp;

import lombok.Data;

@Data
public class WeworkChatRoomCountDto {

    private String weworkId;

    private Integer participateCount;

    private Integer manageCount;
}
