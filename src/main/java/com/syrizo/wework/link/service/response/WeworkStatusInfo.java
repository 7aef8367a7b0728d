/*
 * Online flag for one account id; the primitive online field defaults to false when unset.
 */
package com.syrizo.wework.link.service.response;

import java.io.Serializable;

import lombok.Data;

/**
 * 企微号在线状态
 */
@Data
public class WeworkStatusInfo implements Serializable {
    private static final long serialVersionUID = -6218771504536117262L;

    String weworkId;

    boolean online;
}
