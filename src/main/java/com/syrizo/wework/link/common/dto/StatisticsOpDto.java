/*
 * Carries one retry event into statistics: the id it belongs to and its opType code.
 */
package com.syrizo.wework.link.common.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 一次重试的统计操作: opType 0 重试失败, 1 成功结束, 2 超时结束
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class StatisticsOpDto {

    private long id;

    private int opType;
}
