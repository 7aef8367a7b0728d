/*
 * XML-bound commenter: Jackson XML reads the UserId element into userId.
 */
package com.syrizo.wework.sdk.entity.oa.sp;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

/**
 * 评论人
 */
@Data
public class CommentUserInfo {
    @JacksonXmlProperty(localName = "UserId")
    private String userId;
}
