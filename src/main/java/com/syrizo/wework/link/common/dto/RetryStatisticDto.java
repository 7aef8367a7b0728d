/*
 * Mutable per-id retry record: counter counts attempts, the two dates bound the run, and
 * stopReason records why it ended.
 */
package com.syrizo.wework.link.common.dto;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;

/**
 * 一个id的重试统计: 次数, 开始与结束时间, 结束原因
 */
@Data
public class RetryStatisticDto {

    private final AtomicInteger counter = new AtomicInteger();

    private Date startTime = new Date();

    private Date endTime;

    private int stopReason;
}
