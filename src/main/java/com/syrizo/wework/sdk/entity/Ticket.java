/*
 * Ticket response with its lifetime; the ticket field needs no @JsonProperty because its JSON key
 * equals the field name.
 */
package com.syrizo.wework.sdk.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class Ticket extends ErrorCode {
    private static final long serialVersionUID = 1L;
    private String ticket;
    /** 有效期(秒) */
    @JsonProperty("expires_in")
    private Integer expiresIn;
}
