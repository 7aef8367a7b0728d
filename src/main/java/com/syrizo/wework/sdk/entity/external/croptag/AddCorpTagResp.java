/*
 * The tag_group object deserializes into one CorpTagGroup, whose tag list holds the tags just
 * created; errcode and errmsg come from the base class.
 */
package com.syrizo.wework.sdk.entity.external.croptag;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 添加结果: 所在标签组及新建的标签
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class AddCorpTagResp extends ErrorCode {
    private static final long serialVersionUID = 1L;
    @JsonProperty("tag_group")
    private CorpTagGroup tagGroup;
}
