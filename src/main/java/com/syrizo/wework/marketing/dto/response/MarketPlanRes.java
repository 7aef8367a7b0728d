/*
 * Lombok data holder for one marketing plan's full detail, nesting its groups and its mass-send
 * message settings as their own response objects.
 */
package com.syrizo.wework.marketing.dto.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 营销计划详情
 */
@Data
public class MarketPlanRes implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String code;

    private Integer type;

    private Integer isEnabled;

    private String backgroundImg;

    private Integer templateType;

    private Integer initNumbers;

    private Integer replyType;

    private Integer remarkType;

    private Integer groupNumberLimit;

    private Integer groupNumberPercent;

    /**
     * Groups of the plan, each a MarketPlanGroupRes.
     */
    private List<MarketPlanGroupRes> groups;

    /**
     * Message configs to send, each in the MassSendMsgRes shape.
     */
    private List<MassSendMsgRes> sendMessageConfigs;
}
