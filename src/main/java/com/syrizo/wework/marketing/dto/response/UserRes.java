/*
 * Lombok data holder for an employee: id, name and nickname.
 */
package com.syrizo.wework.marketing.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * 员工
 */
@Data
public class UserRes implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long userId;

    private String name;

    private String nickname;
}
