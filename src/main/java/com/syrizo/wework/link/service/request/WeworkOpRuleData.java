/*
 * Serializable holder that maps weworkId strings to WeworkOpRuleDataDto values; map keys are
 * unique, so each id has one entry.
 */
package com.syrizo.wework.link.service.request;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class WeworkOpRuleData implements Serializable {
    private static final long serialVersionUID = -7789278275991378885L;

    Map<String, WeworkOpRuleDataDto> weworkId2Dto;

}
