/*
 * Exercises MaterialUploadService against real storage and the database. Each test builds fresh
 * media with MaterialTestSupport, uploads it either as a multipart file or by URL, and checks the
 * returned MyStorage or MaterialFile. It then downloads what was stored and looks up the file row
 * by the SHA-1 of the raw bytes. A second upload of the same bytes must return the first upload's
 * URLs, so de-duplication by content digest is part of what is checked. Failures are matched on
 * their exact BusinessException messages.
 */
package com.syrizo.wework.material;

import static com.syrizo.wework.material.MaterialTestSupport.mp4;
import static com.syrizo.wework.material.MaterialTestSupport.png;
import static com.syrizo.wework.material.MaterialTestSupport.serve;
import static com.syrizo.wework.material.MaterialTestSupport.wav;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.utils.HttpClientUtils;
import com.syrizo.wework.dal.material.entity.MaterialFile;
import com.syrizo.wework.dal.material.mapper.MaterialFileMapper;
import com.syrizo.wework.material.dto.req.ExternalImageReq;
import com.syrizo.wework.material.dto.resp.ExternalImageResp;
import com.syrizo.wework.material.dto.resp.MyStorage;
import com.syrizo.wework.material.service.MaterialUploadService;
import com.syrizo.wework.msg.common.utils.SHA1Utils;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;

@SpringBootTest
class MaterialUploadServiceTest {

    @Autowired
    private MaterialUploadService upload;

    @Autowired
    private MaterialFileMapper fileMapper;

    /**
     * Wraps bytes as a part named "file" with an empty original filename, so the name the service
     * sees comes from the second argument each test passes to upload.
     */
    private static MockMultipartFile file(byte[] data) {
        return new MockMultipartFile("file", data);
    }

    @Test
    void voiceIsStoredWithSilkMp3AndDurationOnceBySha1() throws Exception {
        byte[] data = wav();
        // A 1-second wav should come back with three URLs: url3 holding the bytes as sent, url a
        // .silk transcode and url2 an .mp3 preview.
        MyStorage s = (MyStorage) upload.upload(file(data), "hello.wav");
        assertThat(s.getFileName()).isEqualTo("hello.wav");
        assertThat(HttpClientUtils.download(s.getUrl3())).isEqualTo(data);
        assertThat(s.getUrl()).endsWith(".silk");
        assertThat(s.getUrl2()).endsWith(".mp3");
        assertThat(s.getDuration()).isEqualTo(1L);
        // The row is found by the SHA-1 of the raw upload, not of the transcode, and must hold the
        // same silk and mp3 URLs plus the format wav.
        MaterialFile row = fileMapper.getBySha1(SHA1Utils.digest(data));
        assertThat(row.getTranscodeUrl()).isEqualTo(s.getUrl());
        assertThat(row.getPreviewUrl()).isEqualTo(s.getUrl2());
        assertThat(row.getFormat()).isEqualTo("wav");

        // Same bytes under a different name: the digest matches, so the URLs of the first upload
        // are expected back.
        MyStorage again = (MyStorage) upload.upload(file(data), "again.wav");
        assertThat(again.getUrl()).isEqualTo(s.getUrl());
        assertThat(again.getUrl3()).isEqualTo(s.getUrl3());
    }

    @Test
    void videoGetsCoverAndDurationImageNeither() throws Exception {
        MyStorage video = (MyStorage) upload.upload(file(mp4()), "v.mp4");
        // A video gets no transcode, so url and url3 are equal, and url2 is a cover whose first
        // byte 0xff opens a JPEG marker.
        assertThat(video.getUrl()).isEqualTo(video.getUrl3());
        assertThat(HttpClientUtils.download(video.getUrl2())[0] & 0xff).isEqualTo(0xff);
        assertThat(video.getDuration()).isEqualTo(1L);

        // The upper-case PNG extension is accepted, and an image gets no url2 and zero duration.
        // Png bytes under an .exe name are refused, so the format check goes by the name.
        MyStorage image = (MyStorage) upload.upload(file(png()), "p.PNG");
        assertThat(image.getUrl2()).isNull();
        assertThat(image.getDuration()).isZero();
        assertThatThrownBy(() -> upload.upload(file(png()), "p.exe")).isInstanceOf(BusinessException.class)
                .hasMessage("不支持的格式");
    }

    @Test
    void aVoiceWhoseTranscodeFailsIsNotStored() {
        // Text bytes under an .mp3 name make the voice transcode fail. No row may exist for their
        // digest afterwards, so the row is written only after the transcode succeeds.
        byte[] noise = "not a sound".getBytes(StandardCharsets.UTF_8);
        assertThatThrownBy(() -> upload.upload(file(noise), "x.mp3")).isInstanceOf(BusinessException.class)
                .hasMessage("素材上传失败");
        assertThat(fileMapper.getBySha1(SHA1Utils.digest(noise))).isNull();
    }

    @Test
    void uploadFileKeepsTheFileAsItIs() throws Exception {
        // nanoTime makes the text unique per run, so a row left by an earlier run cannot satisfy
        // the lookup.
        byte[] data = ("report " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        MyStorage s = upload.uploadFile(file(data), "r.txt");
        assertThat(HttpClientUtils.download(s.getUrl())).isEqualTo(data);
        MaterialFile row = fileMapper.getBySha1(SHA1Utils.digest(data));
        // uploadFile does no transcoding: the row's transcodeUrl is the file's own URL and its
        // duration is zero.
        assertThat(row.getTranscodeUrl()).isEqualTo(s.getUrl());
        assertThat(row.getDuration()).isZero();
        assertThat(upload.uploadFile(file(data), "copy.txt").getUrl()).isEqualTo(s.getUrl());
        // A name with no extension is refused.
        assertThatThrownBy(() -> upload.uploadFile(file(data), "r")).hasMessage("未识别的格式");
    }

    @Test
    void externalImageIsCopiedToOssOnce() throws Exception {
        // The copy must get a new URL that still ends in pic.png and holds the same bytes, and a
        // second call with the same source URL returns that same copy.
        byte[] data = png();
        ExternalImageReq req = new ExternalImageReq();
        req.setUrl(serve(data, "pic.png"));
        ExternalImageResp resp = upload.uploadExternalImage2OSS(req);
        assertThat(resp.getUrl()).isNotEqualTo(req.getUrl()).endsWith("pic.png");
        assertThat(HttpClientUtils.download(resp.getUrl())).isEqualTo(data);
        assertThat(upload.uploadExternalImage2OSS(req).getUrl()).isEqualTo(resp.getUrl());

        // A wav URL is not an image, and a URL that no longer resolves fails at fetching; each
        // gives its own message.
        req.setUrl(serve(wav(), "a.wav"));
        assertThatThrownBy(() -> upload.uploadExternalImage2OSS(req)).hasMessage("未识别的格式");
        req.setUrl(req.getUrl() + "-gone");
        assertThatThrownBy(() -> upload.uploadExternalImage2OSS(req)).hasMessage("获取图片失败");
    }

    @Test
    void videoUrlIsStoredWithItsDurationOnce() throws Exception {
        String url = serve(mp4(), "v.mp4");
        // The video is downloaded, its duration 1 and format mp4 are read, and it is stored under
        // a new URL. A repeated URL returns the row with the same id, and a missing URL fails at
        // download.
        MaterialFile file = upload.uploadVideoFile(url);
        assertThat(file.getDuration()).isEqualTo(1L);
        assertThat(file.getFormat()).isEqualTo("mp4");
        assertThat(file.getUrl()).isNotEqualTo(url);
        assertThat(upload.uploadVideoFile(url).getId()).isEqualTo(file.getId());
        assertThatThrownBy(() -> upload.uploadVideoFile(url + "-gone")).hasMessage("下载失败");
    }
}
