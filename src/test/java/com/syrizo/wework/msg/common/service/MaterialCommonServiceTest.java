/*
 * Checks MaterialCommonService lookups against rows written directly with JdbcTemplate. It reads a
 * material by id, material_file rows by source URL, and the MP3 preview URL found from a
 * transcoded URL, both singly and in bulk. All URLs share a random base, so each run gets its own
 * rows.
 */
package com.syrizo.wework.msg.common.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.syrizo.common.utils.MD5Utils;
import com.syrizo.wework.dal.material.entity.MaterialFile;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class MaterialCommonServiceTest {

    @Autowired
    private MaterialCommonService materialCommonService;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void materialFileAndMp3LookUps() {
        // The silk and mp3 URLs are the source URL with a suffix added, so they are as unique as
        // the source URL.
        String url = "http://oss.local/" + UUID.randomUUID() + ".amr", silk = url + ".silk", mp3 = url + ".mp3";
        jdbc.update("INSERT INTO material (title, type, url) VALUES ('voice', 4, ?)", url);
        long id = jdbc.queryForObject("SELECT id FROM material WHERE url = ?", Long.class, url);
        // Each *_md5 column holds MD5Utils.MD5Encode8 of its URL, and the duration of 5 is read
        // back as 5L below.
        jdbc.update("INSERT INTO material_file (url, url_md5, transcode_url, transcode_url_md5, preview_url, duration, digest)"
                + " VALUES (?, ?, ?, ?, ?, 5, ?)", url, MD5Utils.MD5Encode8(url), silk, MD5Utils.MD5Encode8(silk), mp3, UUID.randomUUID().toString());

        assertThat(materialCommonService.getMaterial(id).getUrl()).isEqualTo(url);
        // An id with no row gives null rather than an exception.
        assertThat(materialCommonService.getMaterial(-1L)).isNull();

        String unknown = url + ".none";
        // The blank key is dropped from the result, while an unknown URL stays as a key mapped to
        // null.
        Map<String, MaterialFile> files = materialCommonService.getMaterialFileInfo(Set.of(url, unknown, " "));
        assertThat(files).containsOnlyKeys(url, unknown).containsEntry(unknown, null);
        assertThat(files.get(url).getTranscodeUrl()).isEqualTo(silk);
        assertThat(files.get(url).getDuration()).isEqualTo(5L);

        assertThat(materialCommonService.getAudioMp3UrlBySilkUrl(silk)).isEqualTo(mp3);
        // A blank silk URL yields an empty string rather than null. In the set form, an unmatched
        // URL likewise maps to an empty string.
        assertThat(materialCommonService.getAudioMp3UrlBySilkUrl(" ")).isEmpty();
        assertThat(materialCommonService.getAudioMp3UrlBySilkUrl(Set.of(silk, unknown))).containsEntry(silk, mp3).containsEntry(unknown, "");
    }
}
