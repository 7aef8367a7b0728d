/*
 * Holds a WeWork ID's remark setting: an enabled flag, a format pattern, and a traffic pool's ID
 * and name.
 */
package com.syrizo.wework.reply.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AutoRemarkDto {
    /**
     * Unlike AutoAcceptDto, isEnabled has no default here, so it stays null until set.
     */
    private String weworkId;
    /**
     * 是否启用 0不启用 1启用
     */
    private Integer isEnabled;
    /**
     * 企微id_昵称_时间
     */
    private String format;
    /**
     * 流量池id
     */
    private Long planId;
    /**
     * 流量池名称
     */
    private String planName;
}
