/*
 * Member detail response: userid and name, a list of department ids with one main_department id,
 * contact fields, an integer status and a nested external_profile object, plus errcode and errmsg.
 */
package com.syrizo.wework.sdk.entity.contact.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = true)
@Data
public class UserInfo extends ErrorCode {
    private static final long serialVersionUID = 1L;
    private String userid;
    private String name;
    private List<Integer> department;
    @JsonProperty("main_department")
    private Integer mainDepartment;
    private String position;
    private String mobile;
    /**
     * gender is kept as a String here, unlike ExternalContactInfo where it is an Integer.
     */
    private String gender;
    private String email;
    /** 1 已激活, 2 已禁用, 4 未激活 */
    private Integer status;
    @JsonProperty("external_profile")
    private UserExternalProfile externalProfile;
}
