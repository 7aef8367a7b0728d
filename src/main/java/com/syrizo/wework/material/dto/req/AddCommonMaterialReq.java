/*
 * Request to add or edit a plain material, also used as a child item of an SOP material. validate
 * checks title and group and then validateContent; the SOP request calls only validateContent on
 * each child. to() turns the request into the content JSON stored for the material.
 */
package com.syrizo.wework.material.dto.req;

import com.google.common.base.Preconditions;
import com.syrizo.wework.dto.common.enums.MaterialType;
import com.syrizo.wework.material.dto.MaterialContentDto;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * 新增/修改普通素材（也是 SOP 的子素材）
 */
@Data
public class AddCommonMaterialReq implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 素材 id（修改时） */
    private Long id;

    /** 分组 id，-1 未分组 */
    private Long groupId;

    /**
     * Required; validate rejects a null or blank title.
     */
    private String title;

    /** 素材类型 {@link MaterialType} */
    private Integer type;

    /** 原始地址（链接素材为链接） */
    private String url;

    /** 转码后地址（语音 silk），空为同原始地址 */
    private String transcodeUrl;

    /** 预览地址（视频封面、语音 mp3） */
    private String previewUrl;

    /** 时长（秒） */
    private Long duration;

    /**
     * Each failed check throws IllegalArgumentException carrying the message shown, so the first
     * failing rule stops the rest.
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(title), "素材标题不能为空");
        Preconditions.checkArgument(Objects.nonNull(groupId), "素材分组不能为空");
        validateContent();
    }

    /**
     * 类型与地址
     */
    void validateContent() {
        MaterialType materialType = MaterialType.getType(type);
        // An unknown type (getType gives null) and the SOP type are both rejected, so an SOP
        // cannot be stored as a plain material or nested as a child.
        Preconditions.checkArgument(materialType != null && materialType != MaterialType.SOP, "素材类型不正确");
        Preconditions.checkArgument(StringUtils.isNotBlank(url), "素材地址不能为空");
    }

    /**
     * Maps url to url3, previewUrl to url2 and the transcoded address, or url when that is blank,
     * to url; example: a voice item with transcodeUrl set sends the silk file but keeps the
     * original in url3.
     */
    public MaterialContentDto to() {
        MaterialContentDto dto = new MaterialContentDto();
        // A blank transcodeUrl, as for images, links or files, falls back to the original address,
        // so the sending address is never left empty once validation passes.
        dto.setUrl(StringUtils.isNotBlank(transcodeUrl) ? transcodeUrl : url);
        dto.setUrl2(previewUrl);
        dto.setUrl3(url);
        dto.setDuration(duration);
        return dto;
    }
}
