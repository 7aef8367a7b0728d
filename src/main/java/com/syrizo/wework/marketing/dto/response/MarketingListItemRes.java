/*
 * Lombok data holder for one row of the plan list, combining the plan's own columns with its link,
 * last updater, alarm and the groups left without a usable chat room.
 */
package com.syrizo.wework.marketing.dto.response;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 营销计划列表的一行：链接、更新人、报警、没有可用群的分组
 */
@Data
public class MarketingListItemRes implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String code;

    private Integer type;

    private Integer isEnabled;

    private Integer isDraft;

    private Date createTime;

    private Date updateTime;

    /** 更新人登录名 */
    private String updateBy;

    /** 更新人昵称 */
    private String updateName;

    /** 活码页链接 */
    private String qrcode;

    /**
     * Current alarm of the plan with its expiry, in the WarnMessageDto shape.
     */
    private WarnMessageDto warn;

    /**
     * Only groups that have no usable chat room; each carries just its id and name.
     */
    private List<PlanGroupDto> notEnableChatRoomGroups;
}
