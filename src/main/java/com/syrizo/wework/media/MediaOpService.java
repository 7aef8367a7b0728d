/*
 * Declares media operations that each take a URL string, returning Boolean type checks, a Long
 * duration, a cover string, or a TranscodeMediaInfoDto.
 */
package com.syrizo.wework.media;

import com.syrizo.wework.media.dto.TranscodeMediaInfoDto;

public interface MediaOpService {
    Boolean isAudio(String url);

    Boolean isVideo(String url);

    Long getMediaDuration(String url);

    String getCover(String url);

    TranscodeMediaInfoDto downloadAndTransToSilkAndMp3(String url);
}
