/*
 * Lombok @Data supplies accessors, equals, hashCode and toString for the two strings and Long
 * duration returned by downloadAndTransToSilkAndMp3.
 */
package com.syrizo.wework.media.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class TranscodeMediaInfoDto implements Serializable {

    private static final long serialVersionUID = -3929695650680936138L;

    private String transcodeUrl;

    private String extraUrl;

    private Long duration;
}
