/*
 * Short member entry in a simple listing: userid, name and department ids, each key matching its
 * field name.
 */
package com.syrizo.wework.sdk.entity.contact.user;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class UserSimpleInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userid;
    private String name;
    /** 所属部门id */
    private List<Integer> department;
}
