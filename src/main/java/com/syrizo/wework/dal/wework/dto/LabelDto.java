/*
 * Pairs an account's wework id with one label, its name and its group; an account with several
 * labels gives one instance per label.
 */
package com.syrizo.wework.dal.wework.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 联系人（企业微信号）打上的标签
 */
@Data
public class LabelDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 打了标签的企业微信号 */
    private String weworkId;

    private String labelId;

    private String tagName;

    /** 标签组id */
    private String groupId;
}
