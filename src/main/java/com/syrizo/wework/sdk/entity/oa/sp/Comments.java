/*
 * Holds one approval comment read from XML: who commented, when, the comment text and its id, with
 * each field bound to the element of that name.
 */
package com.syrizo.wework.sdk.entity.oa.sp;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

/**
 * 审批评论
 */
@Data
public class Comments {
    @JacksonXmlProperty(localName = "CommentUserInfo")
    private CommentUserInfo commentUserInfo;

    @JacksonXmlProperty(localName = "CommentTime")
    private String commentTime;

    @JacksonXmlProperty(localName = "CommentContent")
    private String commentContent;

    @JacksonXmlProperty(localName = "CommentId")
    private String commentId;
}
