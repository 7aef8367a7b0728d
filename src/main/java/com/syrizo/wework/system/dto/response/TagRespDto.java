/*
 * One tag in a listing: a Long record id beside the string tag id and the tag name.
 */
package com.syrizo.wework.system.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * @Description 标签响应dto
 */
@Data
public class TagRespDto implements Serializable {

    private static final long serialVersionUID = 3590417268835120745L;

    /**
     * 标签记录id
     */
    private Long id;

    /**
     * 企微标签id
     */
    private String tagId;

    /**
     * 标签名称
     */
    private String tagName;
}
