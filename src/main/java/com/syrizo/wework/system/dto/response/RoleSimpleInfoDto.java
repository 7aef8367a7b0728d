/*
 * Minimal role view: a Long id and a String name, with Lombok generating accessors, equals and
 * toString.
 */
package com.syrizo.wework.system.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * @Description 角色简要信息
 */
@Data
public class RoleSimpleInfoDto implements Serializable {

    private static final long serialVersionUID = -8102664951374208837L;

    /**
     * 角色id
     */
    private Long id;

    /**
     * 角色名称
     */
    private String name;
}
