/*
 * Lombok bean for a label a WeWork account gave a contact, together with the label group it
 * belongs to.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 企微号给联系人打的标签
 */
@Data
public class ContactLabelResDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String labelId;

    private String tagName;

    private String groupId;

    private String groupName;
}
