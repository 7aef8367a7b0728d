/*
 * Carries one rebind request: every listed account moves to the same userId, and updatorId names
 * who makes the change.
 */
package com.syrizo.wework.dal.wework.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 更换企微号绑定的员工：这些企微号的 user_id 改为 userId
 */
@Data
public class UpdateBindUserDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long bizId;

    private String corpId;

    private Long updatorId;

    private Long userId;

    private List<String> weworkIds;
}
