/*
 * Request to transcode a voice material, given either the material's id or a bare file address.
 */
package com.syrizo.wework.material.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * 转码：语音素材 id，或语音文件地址
 */
@Data
public class MaterialTranscodeReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String url;

    public void validate() {
        // Passes when at least one is present, with a blank url counting as absent; both may be
        // set.
        Preconditions.checkArgument(Objects.nonNull(id) || StringUtils.isNotBlank(url), "素材id和地址不能都为空");
    }
}
