/*
 * Per-item result of a batch add; the all-args constructor takes id, url and msg in that order,
 * and id is left null when the item failed.
 */
package com.syrizo.wework.material.dto.resp;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 批量新增中一个素材的结果：新素材 id（失败时为空）、地址、失败原因
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MaterialCheckResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String url;

    private String msg;
}
