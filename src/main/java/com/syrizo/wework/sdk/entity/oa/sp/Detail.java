package com.syrizo.wework.sdk.entity.oa.sp;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

/**
 * 审批节点详情
 */
@Data
public class Detail {
    /**
     * 分p节点审批人
     */
    @JacksonXmlProperty(localName = "Approver")
    private Approver approver;

    /**
     * 节点审批意见
     */
    @JacksonXmlProperty(localName = "Speech")
    private String speech;

    /**
     * 节点审批状态
     */
    @JacksonXmlProperty(localName = "SpStatus")
    private String spStatus;

    /**
     * 分p节点审批的操作时间
     */
    @JacksonXmlProperty(localName = "SpTime")
    private String spTime;
}
