/*
 * Describes the approval flow read from XML: the node status, the approver attribute, and the
 * per-approver Detail entries under it.
 */
package com.syrizo.wework.sdk.entity.oa.sp;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

import lombok.Data;

/**
 * 审批流程信息
 */
@Data
public class SpRecord {
    /**
     * 审批节点状态
     */
    @JacksonXmlProperty(localName = "SpStatus")
    private String spStatus;

    /**
     * 审批节点属性
     */
    @JacksonXmlProperty(localName = "ApproverAttr")
    private String approverAttr;

    /**
     * Wrapping is off, so repeated Details elements sit directly under SpRecord and each one
     * becomes one entry in this list.
     */
    @JacksonXmlProperty(localName = "Details")
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<Detail> details;
}
