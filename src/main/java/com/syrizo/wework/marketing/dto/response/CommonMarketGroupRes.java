/*
 * A plan group with its id, name and type, plus its accounts held in a Set so duplicates collapse
 * under WeworkRes equality.
 */
package com.syrizo.wework.marketing.dto.response;

import com.syrizo.wework.dal.marketing.dto.WeworkRes;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * 计划组及其企微号
 */
@Data
public class CommonMarketGroupRes implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private Integer type;

    private Set<WeworkRes> robotWeworks;
}
