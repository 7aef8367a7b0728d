/*
 * Department record used in requests and replies: integer id, name, parentid mapped to parentId,
 * and an integer order, all nullable wrapper types.
 */
package com.syrizo.wework.sdk.entity.contact.department;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 部门; 更新时为 null 的项不修改
 */
@Data
public class Department implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer id;
    private String name;
    @JsonProperty("parentid")
    private Integer parentId;
    private Integer order;
}
