/*
 * Material detail response and the home of the nested parts that AddMaterialParams and
 * UpdateMaterialParams reuse: Text carries content, Image a media_id and pic_url, and Link a
 * title, picurl, desc and url.
 */
package com.syrizo.wework.sdk.entity.external.joinGroupMaterial;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * 入群欢迎语素材: 文本, 以及图片或链接附件
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class MaterialInfo extends ErrorCode {
    private static final long serialVersionUID = 1L;
    private Text text;
    private Image image;
    private Link link;

    @Data
    public static class Text implements Serializable {
        private static final long serialVersionUID = 1L;
        private String content;
    }

    @Data
    public static class Image implements Serializable {
        private static final long serialVersionUID = 1L;
        @JsonProperty("media_id")
        private String mediaId;
        @JsonProperty("pic_url")
        private String picUrl;
    }

    @Data
    public static class Link implements Serializable {
        private static final long serialVersionUID = 1L;
        private String title;
        /**
         * Image maps picUrl from pic_url while Link maps it from picurl; the two keys differ and
         * each must stay as written for its own JSON object.
         */
        @JsonProperty("picurl")
        private String picUrl;
        private String desc;
        private String url;
    }
}
