/*
 * One tag group in a listing: a Long record id, the string group id and name, and its tags as
 * TagRespDto entries; Lombok supplies accessors.
 */
package com.syrizo.wework.system.dto.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @Description 商户标签列表响应dto：一个标签组及其标签
 */
@Data
public class TagListRespDto implements Serializable {

    private static final long serialVersionUID = -1729375804613857261L;

    /**
     * 标签组记录id
     */
    private Long id;

    /**
     * 企微标签组id
     */
    private String tagGroupId;

    /**
     * 标签组名称
     */
    private String tagGroupName;

    /**
     * 组内标签
     */
    private List<TagRespDto> tags;
}
