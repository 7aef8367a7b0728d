/*
 * Query input that names a bizId, a list of weworkIds and an OpType; @Data generates its
 * accessors.
 */
package com.syrizo.wework.link.service.request;

import com.syrizo.wework.link.common_dto.enums.OpType;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class QueryRuleRequest implements Serializable {

    Long bizId;

    List<String> weworkIds;

    OpType opType;
}
