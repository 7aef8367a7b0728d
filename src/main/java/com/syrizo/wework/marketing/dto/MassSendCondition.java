/*
 * Holds mass-send filter criteria: a type, selected groups, and start/end time ranges for friend
 * acceptance and group creation.
 */
package com.syrizo.wework.marketing.dto;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class MassSendCondition {

    private Integer type;

    /**
     * 已选群
     */
    private List<String> selectedGroup;

    /**
     * 添加时间
     */
    private Date friendPassStartTime;

    private Date friendPassEndTime;

    private Date createGroupStartTime;

    private Date createGroupEndTime;
}
