package com.syrizo.wework.dal.wework.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.Data;

/**
 * 企微号的简单查询条件
 */
@Data
public class WeworkSimpleQueryParams implements Serializable {
    /**
     * Deserialization checks this value. Keep it fixed while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String weworkQuery;

    private PageDto pageDto;
}
