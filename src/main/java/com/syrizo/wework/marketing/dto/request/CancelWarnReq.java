/*
 * Names the plan whose warnings are cancelled, optionally narrowed to one account.
 */
package com.syrizo.wework.marketing.dto.request;

import java.io.Serializable;

import lombok.Data;

/**
 * 取消活码的报警：id 为计划，weworkId 为空时取消全部
 */
@Data
public class CancelWarnReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    private String weworkId;
}
