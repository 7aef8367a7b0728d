/*
 * Plain Lombok holder for one log entry; typeStr is a separate field and is not derived from type
 * here.
 */
package com.syrizo.wework.wework.dto.response.account;

import lombok.Data;

/**
 * 企微号的一条上下线日志（ES 上下线索引的文档）
 */
@Data
public class OnlineLogRespDto {

    private String weworkId;

    private String corpId;

    /** 0 上线, 其他 离线 */
    private Integer type;

    private String typeStr;

    /** 发生时间（毫秒） */
    private Long time;
}
