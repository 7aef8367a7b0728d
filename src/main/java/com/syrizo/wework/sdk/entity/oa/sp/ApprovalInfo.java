package com.syrizo.wework.sdk.entity.oa.sp;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

/**
 * 审批信息
 */
@Data
public class ApprovalInfo {
    /**
     * 审批申请单号
     */
    @JacksonXmlProperty(localName = "SpNo")
    private String spNo;

    /**
     * 申请类型
     */
    @JacksonXmlProperty(localName = "SpName")
    private String spName;

    /**
     * 审批状态
     */
    @JacksonXmlProperty(localName = "SpStatus")
    private Integer spStatus;

    /**
     * 申请模板id
     */
    @JacksonXmlProperty(localName = "TemplateId")
    private String templateId;

    /**
     * 申请提交时间
     */
    @JacksonXmlProperty(localName = "ApplyTime")
    private String applyTime;

    /**
     * 申请人信息
     */
    @JacksonXmlProperty(localName = "Applyer")
    private Applyer applyer;

    /**
     * 审批流程
     */
    @JacksonXmlProperty(localName = "SpRecord")
    private SpRecord spRecord;

    /**
     * 抄送人信息
     */
    @JacksonXmlProperty(localName = "Notifyer")
    private Notifyer notifyer;

    /**
     * 审批评论
     */
    @JacksonXmlProperty(localName = "Comments")
    private Comments comments;

    /**
     * 审批状态变化事件
     */
    @JacksonXmlProperty(localName = "StatuChangeEvent")
    private String statuChangeEvent;

}
