/*
 * Lombok data holder for a voice transcode result; the static of() fills all four fields at once.
 */
package com.syrizo.wework.material.dto.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * 语音转码结果
 */
@Data
public class TranscodeMaterialResp implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 素材 id（按地址转码时为空） */
    private Long id;

    /** 请求的地址 */
    private String url;

    /** mp3 地址 */
    private String mp3Url;

    /** 时长（秒） */
    private Long duration;

    /**
     * Arguments go in field order: id (null when transcoding by address), the requested url, the
     * mp3 address and duration in seconds.
     */
    public static TranscodeMaterialResp of(Long id, String url, String mp3Url, Long duration) {
        TranscodeMaterialResp resp = new TranscodeMaterialResp();
        resp.setId(id);
        resp.setUrl(url);
        resp.setMp3Url(mp3Url);
        resp.setDuration(duration);
        return resp;
    }
}
