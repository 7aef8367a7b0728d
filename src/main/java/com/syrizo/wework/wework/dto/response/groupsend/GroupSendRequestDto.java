/*
 * Holds the outcome of one group-send push and is built through the static factories, which set
 * all four fields at once instead of one setter at a time.
 */
package com.syrizo.wework.wework.dto.response.groupsend;

import com.syrizo.wework.link.common_dto.dto.BaseResponse;

import lombok.Data;

/**
 * 一次群发推送的结果：明细应转入的状态（SendStatus）、备注，以及链接服务的应答和 requestId
 */
@Data
public class GroupSendRequestDto {
    private Integer status;
    private String msg;
    private BaseResponse response;
    private String requestId;

    /**
     * Short form that leaves response and requestId null, e.g. build(SendStatus.FAILED.getValue(),
     * msg) gives status 3 with the message.
     */
    public static GroupSendRequestDto build(Integer status, String msg) {
        return build(status, msg, null, null);
    }

    public static GroupSendRequestDto build(Integer status, String msg, BaseResponse response, String requestId) {
        GroupSendRequestDto dto = new GroupSendRequestDto();
        dto.setStatus(status);
        dto.setMsg(msg);
        dto.setResponse(response);
        dto.setRequestId(requestId);
        return dto;
    }
}
