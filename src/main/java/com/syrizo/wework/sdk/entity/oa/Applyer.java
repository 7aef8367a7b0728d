/*
 * Plain userid and partyid strings, with no serialization annotations.
 */
package com.syrizo.wework.sdk.entity.oa;

import lombok.Data;

/**
 * 申请人及其所在部门
 */
@Data
public class Applyer {
    private String userid;
    private String partyid;
}
