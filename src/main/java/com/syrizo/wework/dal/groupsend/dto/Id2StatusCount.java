/*
 * Counts are Integer, not int, so a missing value arrives as null rather than zero.
 */
package com.syrizo.wework.dal.groupsend.dto;

import lombok.Data;

/**
 * 一个任务或子任务下各状态的数量：待发送（含待触发）、发送中、已发送、失败
 */
@Data
public class Id2StatusCount {
    private Long id;
    private Integer tobeSendCount;
    private Integer sendingCount;
    private Integer finishedCount;
    private Integer failCount;
}
