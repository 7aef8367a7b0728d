/*
 * Plain holder of two nullable dates, min and max.
 */
package com.syrizo.wework.dal.groupsend.dto;

import java.util.Date;

import lombok.Data;

/**
 * 最早、最晚时间
 */
@Data
public class MinMaxDateDto {
    private Date min;
    private Date max;
}
