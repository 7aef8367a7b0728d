/*
 * Holds a WeWork ID and its enabled flag; the no-args constructor leaves the flag at 1, while the
 * all-args one overwrites it.
 */
package com.syrizo.wework.reply.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AutoAcceptDto {
    /**
     * 企微ID
     */
    private String weworkId;
    /**
     * 是否启用 1启用 0不启用
     */
    private Integer isEnabled = 1;
}
