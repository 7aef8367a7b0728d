/*
 * Mini program notice content: appid, page, title and description, each under its own field name.
 */
package com.syrizo.wework.sdk.entity.msg;

import lombok.Data;

import java.io.Serializable;

@Data
public class MiniProgramNotice implements Serializable {
    private static final long serialVersionUID = 1L;
    private String appid;
    private String page;
    private String title;
    private String description;
}
