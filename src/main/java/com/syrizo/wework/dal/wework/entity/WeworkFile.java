/*
 * Holds the record of one message attachment; unlike the entity classes beside it, it has no JPA
 * table or id annotations.
 */
package com.syrizo.wework.dal.wework.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 企微消息的附件：uniqueId 为所属消息的唯一id, fileUrl 为上传后的地址
 */
@Data
public class WeworkFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    private String uniqueId;

    private String fileUrl;

    private String fileName;

    private Integer contentType;

    private String videoCover;
}
