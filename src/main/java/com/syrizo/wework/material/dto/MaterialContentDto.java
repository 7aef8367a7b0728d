/*
 * Shape of the JSON kept in a material's content column: the sending, preview and original
 * addresses plus a duration; of() turns it into the response form.
 */
package com.syrizo.wework.material.dto;

import com.syrizo.wework.material.dto.resp.SimpleMaterialRespDto;

import java.io.Serializable;

import lombok.Data;

/**
 * 素材内容（material.content 的 JSON）
 */
@Data
public class MaterialContentDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 发送用地址（语音为 silk，其余同原始地址） */
    private String url;

    /** 预览地址（视频封面、语音 mp3） */
    private String url2;

    /** 原始地址 */
    private String url3;

    /** 时长（秒） */
    private Long duration;

    /**
     * Copies only the three addresses and the duration; id, title, type, validity, permission and
     * updater stay unset for the caller to fill, while hasPermission keeps its default of 0.
     */
    public SimpleMaterialRespDto of() {
        SimpleMaterialRespDto resp = new SimpleMaterialRespDto();
        resp.setUrl(url);
        resp.setUrl2(url2);
        resp.setUrl3(url3);
        resp.setDuration(duration);
        return resp;
    }
}
