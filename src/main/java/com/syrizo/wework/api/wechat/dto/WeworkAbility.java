/*
 * Serializable record linking a wechatId to a weworkId, with a flag for enablement.
 */
package com.syrizo.wework.api.wechat.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class WeworkAbility implements Serializable {

    private static final long serialVersionUID = -8217113563396339646L;

    private String wechatId;
    private String weworkId;

    private boolean enableWework;
}
