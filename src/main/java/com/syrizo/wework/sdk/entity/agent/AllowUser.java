/*
 * One visible member, identified by a userid matching its JSON key.
 */
package com.syrizo.wework.sdk.entity.agent;

import lombok.Data;

import java.io.Serializable;

@Data
public class AllowUser implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userid;
}
