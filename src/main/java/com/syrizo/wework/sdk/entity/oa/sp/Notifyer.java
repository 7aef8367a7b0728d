/*
 * Holds the id of a user the approval is copied to, read from XML.
 */
package com.syrizo.wework.sdk.entity.oa.sp;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

/**
 * 抄送人信息
 */
@Data
public class Notifyer {
    @JacksonXmlProperty(localName = "UserId")
    private String UserId;
}
