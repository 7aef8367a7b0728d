/*
 * One rich article: title, thumb_media_id, author, content_source_url, content and digest, with
 * Jackson mapping the two snake_case keys to camelCase fields.
 */
package com.syrizo.wework.sdk.entity.msg;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;

@Data
public class MpArticle implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    @JsonProperty("thumb_media_id")
    private String thumbMediaId;
    private String author;
    @JsonProperty("content_source_url")
    private String contentSourceUrl;
    private String content;
    private String digest;
}
