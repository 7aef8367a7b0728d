/*
 * Request body for creating or editing a marketing plan together with its groups and mass-send
 * configs. checkParams validates the whole tree in place and stops at the first problem with an
 * IllegalArgumentException.
 */
package com.syrizo.wework.marketing.dto;

import com.google.common.base.Preconditions;
import com.syrizo.wework.dto.common.enums.MarketingPlanType;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 新建、修改营销计划（活码）的请求：计划的设置、分组与群发任务
 */
@Data
public class MarketingDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    /** MarketingPlanType */
    private Integer type;

    private String backgroundImg;

    private Integer templateType;

    private Integer initNumbers;

    /** 欢迎语开关（MarketReplyConfigType） */
    private Integer replyType;

    /** 员工活码的加好友备注开关（MarketRemarkConfigType） */
    private Integer remarkType;

    private Integer groupNumberLimit;

    private Integer groupNumberPercent;

    private List<MarketingGroupDto> groups;

    private List<MassSendMsgConfigDto> sendMessageConfigs;

    /**
     * Validates the plan, its groups and mass-send configs (which fill their own defaults);
     * initNumbers defaults to 0.
     */
    public void checkParams() {
        Preconditions.checkArgument(StringUtils.isNotBlank(name), "活动名称不能为空");
        // The null check guards the lookup; getType returns null for any code other than 1 or 2,
        // so for example type 3 fails here.
        Preconditions.checkArgument(type != null && MarketingPlanType.getType(type) != null, "活动类型不对");
        Preconditions.checkArgument(replyType != null, "欢迎语配置参数不能为空");
        // This Integer-to-int comparison unboxes, which works because type was checked non-null
        // above. Only the employee QR code type (1) requires remarkType; for group QR codes it may
        // stay null and is passed on to the groups as null.
        if (type == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue()) {
            Preconditions.checkArgument(remarkType != null, "备注配置参数不能为空");
        }
        // Defaulting changes the DTO itself, so callers see 0 after checkParams returns.
        if (initNumbers == null) {
            initNumbers = 0;
        }
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(groups), "分组不能为空");
        // Each group is checked with the plan's type and both switches, in list order, and the
        // first invalid group throws.
        groups.forEach(group -> group.checkParams(type, remarkType, replyType));
        // Mass-send configs are optional: null skips their checks, and an empty list passes.
        if (sendMessageConfigs != null) {
            sendMessageConfigs.forEach(config -> config.checkParams(type));
        }
    }
}
