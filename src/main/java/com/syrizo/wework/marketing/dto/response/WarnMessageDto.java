/*
 * Lombok data holder bundling a plan's per-account alarms with one shared expiry time.
 */
package com.syrizo.wework.marketing.dto.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 计划的报警：各企微号的报警及其失效时间（毫秒）
 */
@Data
public class WarnMessageDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long expireTime;

    private List<WarnRespDto> list;
}
