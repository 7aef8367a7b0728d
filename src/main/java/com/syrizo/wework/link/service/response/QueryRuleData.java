/*
 * Serializable response payload that carries one map from string keys to integer values.
 */
package com.syrizo.wework.link.service.response;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * Lombok generates the getter, setter, equals, hashCode and toString from the field.
 */
@Data
public class QueryRuleData implements Serializable {
    private Map<String, Integer> weworkOpLeftMap;
}
