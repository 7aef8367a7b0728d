/*
 * XML-bound approver: Jackson XML reads the UserId element into userId.
 */
package com.syrizo.wework.sdk.entity.oa.sp;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

/**
 * 审批人
 */
@Data
public class Approver {
    @JacksonXmlProperty(localName = "UserId")
    private String userId;
}
