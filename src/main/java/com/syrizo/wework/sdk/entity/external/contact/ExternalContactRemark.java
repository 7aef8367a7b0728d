/*
 * Request body for editing the remark a member keeps on an external contact: userid and
 * external_userid pick the pair, the rest carry the new remark, description, company and mobiles.
 */
package com.syrizo.wework.sdk.entity.external.contact;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 修改客户备注; 为 null 的项不修改, remark_mobiles 传 [""] 清空
 */
@Data
public class ExternalContactRemark implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userid;
    @JsonProperty("external_userid")
    private String externalUserId;
    private String remark;
    private String description;
    @JsonProperty("remark_company")
    private String remarkCompany;
    @JsonProperty("remark_mobiles")
    private List<String> remarkMobiles;
}
