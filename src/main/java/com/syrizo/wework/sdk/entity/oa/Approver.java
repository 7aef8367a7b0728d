/*
 * Approver identified by a single userid string, without Jackson annotations.
 */
package com.syrizo.wework.sdk.entity.oa;

import lombok.Data;

@Data
public class Approver {
    private String userid;
}
