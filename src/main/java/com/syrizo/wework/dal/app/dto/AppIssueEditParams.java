/*
 * Passed whole to AppIssueMapper.updateIssueInfo, whose statement reads its fields by property
 * name.
 */
package com.syrizo.wework.dal.app.dto;

import lombok.Data;

/**
 * 发版记录的可修改项
 */
@Data
public class AppIssueEditParams {

    private Long id;

    private String appId;

    private String description;

    private Integer abandoned;

    private Integer forceUpdate;

    private Long updateBy;
}
