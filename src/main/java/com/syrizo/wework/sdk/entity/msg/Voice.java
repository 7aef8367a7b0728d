/*
 * Holds the media_id string that identifies a voice clip in a message; Jackson maps the snake_case
 * JSON key.
 */
package com.syrizo.wework.sdk.entity.msg;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;

@Data
public class Voice implements Serializable {
    private static final long serialVersionUID = 1L;
    @JsonProperty("media_id")
    private String mediaId;
}
