/*
 * XML-bound variant: Jackson XML reads the UserId and Party elements into the userId and party
 * fields.
 */
package com.syrizo.wework.sdk.entity.oa.sp;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

/**
 * 申请人及其所在部门
 */
@Data
public class Applyer {
    @JacksonXmlProperty(localName = "UserId")
    private String userId;

    @JacksonXmlProperty(localName = "Party")
    private String party;
}
