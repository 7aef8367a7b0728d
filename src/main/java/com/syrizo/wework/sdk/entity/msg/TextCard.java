/*
 * Text card message content: title, description, url and button text, the last written under key
 * btntxt.
 */
package com.syrizo.wework.sdk.entity.msg;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;

@Data
public class TextCard implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String description;
    private String url;
    @JsonProperty("btntxt")
    private String btnTxt;
}
