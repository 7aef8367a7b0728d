/*
 * Tests TagService's paged listing of tag groups with their tags and its request to sync tags,
 * using rows inserted straight into the database. SignIn.newUser supplies the bizId and corpId
 * every inserted row carries, and signOut runs after each test. The listing test reuses one
 * request object, so its filters and page size carry over between calls.
 */
package com.syrizo.wework.system;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.SignIn;
import com.syrizo.wework.system.dto.request.TagListReqDto;
import com.syrizo.wework.system.dto.response.TagListRespDto;
import com.syrizo.wework.system.dto.response.TagRespDto;
import com.syrizo.wework.system.service.TagService;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class TagServiceTest {

    @Autowired
    private SignIn signIn;

    @Autowired
    private TagService tagService;

    @Autowired
    private JdbcTemplate jdbc;

    @AfterEach
    void signOut() {
        // Runs after every test, including failed ones.
        signIn.signOut();
    }

    @Test
    void tagListPagesGroupsWithTheirTags() {
        signIn.newUser();
        // Two groups, g1 and g2, each with two tags whose ids end in -a and -b and whose names are
        // vip or new plus the group id.
        for (String g : new String[] {"g1", "g2"}) {
            jdbc.update("INSERT INTO wework_label_group (group_id, title, biz_id, corp_id) VALUES (?, ?, ?, ?)", g, "group " + g, signIn.bizId, signIn.corpId);
            jdbc.update("INSERT INTO wework_label (label_id, tag_name, group_id, biz_id, corp_id) VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
                    g + "-a", "vip " + g, g, signIn.bizId, signIn.corpId, g + "-b", "new " + g, g, signIn.bizId, signIn.corpId);
        }
        // A page size of 1 returns only the first group, still with both its tags, and tagList
        // writes the total group count, 2, back into the request's PageDto.
        TagListReqDto req = new TagListReqDto();
        PageDto page = new PageDto();
        page.setPageSize(1);
        req.setPageDto(page);
        List<TagListRespDto> first = tagService.tagList(req);
        assertThat(first).extracting(TagListRespDto::getTagGroupId).containsExactly("g1");
        assertThat(first.get(0).getTags()).extracting(TagRespDto::getTagId).containsExactly("g1-a", "g1-b");
        assertThat(req.getPageDto().getCount()).isEqualTo(2);

        // The tag-name filter keeps group g2 with only its matching tag; adding a group-name
        // filter that matches nothing gives an empty list while the tag filter stays set.
        req.setTagName("vip g2");
        page.setPageSize(10);
        List<TagListRespDto> found = tagService.tagList(req);
        assertThat(found).extracting(TagListRespDto::getTagGroupName).containsExactly("group g2");
        assertThat(found.get(0).getTags()).extracting(TagRespDto::getTagName).containsExactly("vip g2");
        req.setTagGroupName("no such group");
        assertThat(tagService.tagList(req)).isEmpty();
    }

    @Test
    void syncTagAsksTheFirstOnlineAccountToPullTags() {
        signIn.newUser();
        // Random ids keep accounts from other runs from matching. With only an account that has no
        // device row, syncTag fails with a message containing the text asserted next.
        String offline = "wo" + UUID.randomUUID();
        String online = "wn" + UUID.randomUUID();
        jdbc.update("INSERT INTO wework_account (wework_id, biz_id, corp_id) VALUES (?, ?, ?)", offline, signIn.bizId, signIn.corpId);
        assertThatThrownBy(() -> tagService.syncTag()).hasMessageContaining("都不在线");

        // Once a second account has a device row, syncTag succeeds and writes exactly one
        // link_op_log row, naming that account and not the one without a device.
        jdbc.update("INSERT INTO wework_account (wework_id, biz_id, corp_id) VALUES (?, ?, ?)", online, signIn.bizId, signIn.corpId);
        jdbc.update("INSERT INTO wework_device (wework_id, imei, token, biz_id, corp_id) VALUES (?, ?, ?, ?, ?)", online, online, online, signIn.bizId, signIn.corpId);
        tagService.syncTag();
        assertThat(jdbc.queryForList("SELECT wework_id FROM link_op_log WHERE biz_id = ? AND corp_id = ?", String.class, signIn.bizId, signIn.corpId))
                .containsExactly(online);
    }
}
