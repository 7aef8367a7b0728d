package com.syrizo.wework.material;

import static com.syrizo.wework.material.MaterialTestSupport.mp4;
import static com.syrizo.wework.material.MaterialTestSupport.serve;
import static com.syrizo.wework.material.MaterialTestSupport.wav;
import static org.assertj.core.api.Assertions.assertThat;

import com.syrizo.common.utils.HttpClientUtils;
import com.syrizo.wework.media.MediaOpService;
import com.syrizo.wework.media.dto.TranscodeMediaInfoDto;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class MediaOpServiceTest {

    @Autowired
    private MediaOpService media;

    @Test
    void tellsAudioFromVideoAndReadsDuration() throws Exception {
        String sound = serve(wav(), "a.wav");
        String film = serve(mp4(), "v.mp4");
        assertThat(media.isAudio(sound)).isTrue();
        assertThat(media.isVideo(sound)).isFalse();
        assertThat(media.isVideo(film)).isTrue();
        assertThat(media.isAudio(film)).isFalse();
        assertThat(media.getMediaDuration(sound)).isEqualTo(1L);
        assertThat(media.getMediaDuration(film)).isEqualTo(1L);
    }

    @Test
    void coverOfAVideoIsAJpegOnOss() throws Exception {
        String cover = media.getCover(serve(mp4(), "v.mp4"));
        byte[] jpeg = HttpClientUtils.download(cover);
        assertThat(jpeg[0] & 0xff).isEqualTo(0xff);
        assertThat(jpeg[1] & 0xff).isEqualTo(0xd8);
        assertThat(media.getCover(serve(wav(), "a.wav"))).as("no picture in a sound").isNull();
    }

    @Test
    void voiceBecomesSilkAndMp3() throws Exception {
        TranscodeMediaInfoDto dto = media.downloadAndTransToSilkAndMp3(serve(wav(), "a.wav"));
        assertThat(dto.getDuration()).isEqualTo(1L);
        assertThat(new String(HttpClientUtils.download(dto.getTranscodeUrl()), 0, 10, StandardCharsets.ISO_8859_1))
                .isEqualTo("\u0002#!SILK_V3");
        assertThat(dto.getExtraUrl()).endsWith(".mp3");
        assertThat(media.isAudio(dto.getExtraUrl())).isTrue();
    }

    @Test
    void whatCannotBeFetchedOrReadGivesFalseOrNull() throws Exception {
        String gone = serve(wav(), "a.wav") + "-gone";
        assertThat(media.isAudio(gone)).isFalse();
        assertThat(media.getMediaDuration(gone)).isNull();
        String text = serve("not media".getBytes(StandardCharsets.UTF_8), "t.txt");
        assertThat(media.isVideo(text)).isFalse();
        assertThat(media.getMediaDuration(text)).isNull();
        assertThat(media.downloadAndTransToSilkAndMp3(text)).isNull();
    }
}
