/*
 * Lombok bean pairing a label id with its display name.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 标签（id 与名称）
 */
@Data
public class LabelRes implements Serializable {
    private static final long serialVersionUID = 1L;

    private String labelId;

    private String tagName;
}
