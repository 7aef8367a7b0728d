/*
 * Tests MarketingPlanService against a running Spring context and database. Before each test
 * MarketingData signs in a new user with fresh accounts and rooms. The tests then build plan DTOs
 * through its helpers, call the service as that user, and check the rows it writes with raw SQL
 * through md.jdbc. The helpers plan and live read back the plan row and the plan's child rows that
 * are not deleted. Each test runs on its own, so no test depends on another's plans.
 */
package com.syrizo.wework.marketing;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.alibaba.fastjson.JSONObject;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.marketing.dto.AddFriendConfigDto;
import com.syrizo.wework.marketing.dto.MarketingDto;
import com.syrizo.wework.marketing.dto.MarketingGroupDto;
import com.syrizo.wework.marketing.dto.request.QueryRequestDto;
import com.syrizo.wework.marketing.dto.response.MarketPlanGroupRes;
import com.syrizo.wework.marketing.dto.response.MarketPlanRes;
import com.syrizo.wework.marketing.dto.response.MarketingListItemRes;
import com.syrizo.wework.marketing.service.MarketingPlanService;
import com.syrizo.wework.marketing.service.MarketingWarnService;
import com.syrizo.wework.marketing.utils.MarketingUtil;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.wework.WeworkData;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Marketing plans as the signed-in user edits them: drafts, add and modify of both plan types with
 * their groups, configs, replies and mass sends, refusal of shared members and rooms, delete,
 * enable and disable, list and detail.
 */
@SpringBootTest
class MarketingPlanServiceTest {

    /**
     * Test data helper: new users, member and room plan DTOs, the add shortcut, and the
     * JdbcTemplate that every raw check runs through.
     */
    @Autowired
    private MarketingData md;

    @Autowired
    private MarketingPlanService service;

    @Autowired
    private MarketingWarnService warnService;

    /**
     * Configured format that each list item's qrcode must match; the test fills it with the
     * encoded plan id, the number 1 and the plan code.
     */
    @Value("${marketingPlan.url.format}")
    private String urlFormat;

    /**
     * Accounts, rooms, members and sign-in of the user created for the current test; replaced
     * before every test.
     */
    private WeworkData data;

    @BeforeEach
    void create() {
        // A new user per test keeps accounts and rooms from clashing with plans left by other
        // tests, which matters because a shared member or room is refused.
        data = md.newUser();
    }

    @AfterEach
    void done() {
        // Closes each test through the helper, paired with newUser in create.
        md.done();
    }

    private Map<String, Object> plan(Long id) {
        // The query has no is_deleted filter, so deleted plans can still be read; the delete test
        // relies on this.
        return md.jdbc.queryForMap("SELECT * FROM marketing_plan WHERE id = ?", id);
    }

    /**
     * Table and column are concatenated into the SQL, so callers pass only constant names. Rows
     * are ordered by id, so containsExactly checks insertion order. Values come back as strings
     * even for numeric columns such as id.
     */
    private List<String> live(String table, String column, Long planId) {
        return md.jdbc.queryForList("SELECT " + column + " FROM " + table + " WHERE plan_id = ? AND is_deleted = 0 ORDER BY id",
                String.class, planId);
    }

    @Test
    void draftIsSavedThenUpdatedThenTurnedIntoAPlan() {
        // The draft takes raw JSON and keeps fields that a plan does not have, such as x; its
        // generated code starts with QHM.
        Long id = service.draft("{\"type\":2,\"name\":\"d1\",\"x\":1}", LoginUtils.getCurrentUser());
        assertThat(plan(id)).containsEntry("is_draft", 1).containsEntry("name", "d1");
        assertThat((String) plan(id).get("code")).startsWith("QHM");

        // A draft carrying its id updates the same row and returns that id. The detail of a draft
        // is the stored JSON plus id and isDraft, not a MarketPlanRes.
        assertThat(service.draft("{\"id\":" + id + ",\"type\":2,\"name\":\"d2\",\"x\":2}", LoginUtils.getCurrentUser())).isEqualTo(id);
        JSONObject detail = (JSONObject) service.detail(id);
        assertThat(detail).containsEntry("name", "d2").containsEntry("x", 2).containsEntry("isDraft", 1);
        assertThat(detail.getLong("id")).isEqualTo(id);
        // Type 3 is refused with a message naming the type; only 1 and 2 are used as valid types
        // here.
        assertThatThrownBy(() -> service.draft("{\"type\":3}", LoginUtils.getCurrentUser())).hasMessageContaining("type");

        // Saving a real plan under the draft's id turns that same row into a plan: is_draft
        // becomes 0 and the room rows are written.
        MarketingDto dto = md.roomPlan(false, data.r1);
        dto.setId(id);
        service.mod(dto, LoginUtils.getCurrentUser());
        assertThat(plan(id)).containsEntry("is_draft", 0).containsEntry("name", dto.getName());
        assertThat(live("market_chat_room", "chat_room_id", id)).containsExactly(data.r1);
        // a draft that is edited again is not a draft any more: the draft save leaves it alone
        service.draft("{\"id\":" + id + ",\"type\":2,\"name\":\"d3\"}", LoginUtils.getCurrentUser());
        assertThat(plan(id)).containsEntry("name", dto.getName());
    }

    @Test
    void memberPlanIsAddedWithItsGroupConfigsReplyAndMassSend() {
        // Member plan whose one group holds accounts a and b, with one mass send attached.
        MarketingDto dto = md.memberPlan(data.a, data.b);
        dto.setSendMessageConfigs(Collections.singletonList(MarketingData.massSend()));
        Long id = md.add(dto);

        // Stored values that this DTO produces: type 1 marks a member plan, and the plan is
        // enabled as soon as it is added.
        assertThat(plan(id)).containsEntry("type", 1).containsEntry("is_enabled", 1).containsEntry("remark_type", 1)
                .containsEntry("init_numbers", 100);
        assertThat(live("marketing_plan_group_wework_id", "wework_id", id)).containsExactly(data.a, data.b);
        assertThat(live("marketing_plan_group_label", "label_id", id)).containsExactly("l1");
        // The friend-request remark is kept inside the group's config_json.
        assertThat(live("marketing_plan_config", "config_json", id)).contains("from-" + dto.getName());
        // The welcome is stored as a logic_auto_reply row with reply_type 1; its labels hang off
        // that reply's id, not off the plan.
        Long replyId = md.jdbc.queryForObject("SELECT id FROM logic_auto_reply WHERE plan_id = ? AND reply_type = 1", Long.class, id);
        assertThat(md.jdbc.queryForList("SELECT label_id FROM logic_add_friend_reply_label WHERE reply_id = ?", String.class, replyId))
                .containsExactly("l2");
        // The mass send is stored as a message_group_send_task whose fk_task_id is the plan id and
        // fk_type is 1.
        assertThat(md.jdbc.queryForObject("SELECT COUNT(*) FROM message_group_send_task WHERE fk_task_id = ? AND fk_type = 1"
                + " AND is_deleted = 0", Integer.class, id)).isEqualTo(1);

        MarketPlanRes res = (MarketPlanRes) service.detail(id);
        MarketPlanGroupRes group = res.getGroups().get(0);
        // Accounts keep their order, and only a is reported online for this user's data.
        assertThat(group.getWeworks()).extracting("weworkId", "online").containsExactly(
                tuple(data.a, true), tuple(data.b, false));
        assertThat(group.getLabels()).extracting("labelId").containsExactly("l1");
        assertThat(group.getAddFriendRemark()).isEqualTo("from-" + dto.getName());
        assertThat(group.getAddFriendWelcome().getDelayOnAcceptFriend()).isEqualTo(5);
        assertThat(group.getAddFriendWelcome().getLabels()).extracting("labelId").containsExactly("l2");
        assertThat(group.getAddFriendWelcome().getMessageList()).extracting("message").containsExactly("welcome");
        assertThat(res.getSendMessageConfigs()).hasSize(1);
        assertThat(res.getSendMessageConfigs().get(0).getSelectedGroup()).containsExactly("g1");
        assertThat(res.getSendMessageConfigs().get(0).getContent()).extracting("message").containsExactly("news");
    }

    @Test
    void removingOneGroupsWelcomeRemovesThatReplyAlone() {
        MarketingDto dto = md.memberPlan(data.a);
        // Borrows the group of a second member plan built on b, renamed so that the plan has
        // groups g1 (a) and g2 (b).
        MarketingGroupDto g2 = md.memberPlan(data.b).getGroups().get(0);
        g2.setName("g2");
        dto.getGroups().add(g2);
        Long id = md.add(dto);
        // For each group in the detail, the welcome id from the database is copied into the DTO.
        // The group named g1 maps to index 0 with isDeleted 0, and every other group maps to index
        // 1 with isDeleted 1. This assumes the DTO's groups stay in the order g1, g2.
        for (MarketPlanGroupRes group : ((MarketPlanRes) service.detail(id)).getGroups()) {
            int removed = group.getName().equals("g1") ? 0 : 1;
            AddFriendConfigDto welcome = dto.getGroups().get(removed).getAddFriendWelcome();
            welcome.setId(group.getAddFriendWelcome().getId());
            welcome.setIsDeleted(removed);
        }
        // Counts live replies that still have a live config across the whole business, so replies
        // of other plans stay in both before and after.
        String live = "SELECT r.id FROM logic_auto_reply r JOIN logic_add_friend_reply_config c ON c.reply_id = r.id"
                + " AND c.is_deleted = 0 WHERE r.biz_id = ? AND r.is_deleted = 0";
        List<Long> before = md.jdbc.queryForList(live, Long.class, LoginUtils.getCurrentUser().getBizId());
        // The id of g2 is read back from the DTO after add.
        Long g2Reply = md.jdbc.queryForObject("SELECT id FROM logic_auto_reply WHERE plan_group_id = ? AND reply_type = 1",
                Long.class, g2.getId());

        service.mod(dto, LoginUtils.getCurrentUser());
        assertThat(before).contains(g2Reply);
        // After the modification the live set is exactly the old set minus g2's reply; g1's
        // welcome, sent with its id and isDeleted 0, survives.
        assertThat(md.jdbc.queryForList(live, Long.class, LoginUtils.getCurrentUser().getBizId())).containsExactlyInAnyOrderElementsOf(
                before.stream().filter(reply -> !reply.equals(g2Reply)).collect(Collectors.toList()));
    }

    @Test
    void roomPlanIsAddedAndModifiedAndItsDetailShowsRoomsAndConfigs() {
        // With true the plan uses room creation, and r1 is its selected room; the room row records
        // owner account a, status 0 and type 1.
        MarketingDto dto = md.roomPlan(true, data.r1);
        Long id = md.add(dto);
        assertThat(md.jdbc.queryForMap("SELECT nickname, status, type, wework_id FROM market_chat_room WHERE plan_id = ?", id))
                .containsEntry("nickname", "room-" + data.r1).containsEntry("status", 0).containsEntry("type", 1)
                .containsEntry("wework_id", data.a);

        MarketPlanGroupRes group = ((MarketPlanRes) service.detail(id)).getGroups().get(0);
        assertThat(group.getIsUseCreateChatRoom()).isTrue();
        assertThat(group.getCreateChatRoomConfig().getOwnerName()).isEqualTo("nick-" + data.a);
        assertThat(group.getSelectChatRoom().get(0).getChatRooms()).extracting("chatRoomId", "isDeleted")
                .containsExactly(tuple(data.r1, 0));
        // The member interval of 2 is the welcome value that the roomPlan DTO sets.
        assertThat(group.getJoinChatRoomWelcome().getMemberInterval()).isEqualTo(2);

        // the welcome is edited in place and the chosen room is removed
        MarketingGroupDto groupDto = dto.getGroups().get(0);
        // Live join-room welcome configs of the plan, found through their reply.
        String config = "SELECT c.member_interval FROM logic_join_group_reply_config c JOIN logic_auto_reply r ON r.id = c.reply_id"
                + " WHERE r.plan_id = ? AND c.is_deleted = 0";
        // Sending the stored id makes mod edit that welcome, so one live config with the value 3
        // remains.
        groupDto.getJoinChatRoomWelcome().setId(group.getJoinChatRoomWelcome().getId());
        groupDto.getJoinChatRoomWelcome().setMemberInterval(3);
        // With the selection switched off, the plan's room rows are soft-deleted.
        groupDto.setIsUseSelectChatRoom(false);
        service.mod(dto, LoginUtils.getCurrentUser());
        assertThat(live("market_chat_room", "chat_room_id", id)).isEmpty();
        assertThat(md.jdbc.queryForList(config, Integer.class, id)).containsExactly(3);

        // with replies off the welcome is sent empty and removed
        dto.setReplyType(0);
        groupDto.setJoinChatRoomWelcome(null);
        service.mod(dto, LoginUtils.getCurrentUser());
        assertThat(md.jdbc.queryForList(config, Integer.class, id)).isEmpty();
    }

    @Test
    void memberOrRoomOfAnotherEnabledPlanIsRefused() {
        // The first plan holds a while it is enabled. A second plan naming a is refused, and the
        // message shows a's nickname. Rooms follow the same rule.
        md.add(md.memberPlan(data.a));
        assertThatThrownBy(() -> md.add(md.memberPlan(data.b, data.a))).isInstanceOf(BusinessException.class)
                .hasMessageContaining("nick-" + data.a);
        md.add(md.roomPlan(false, data.r1));
        assertThatThrownBy(() -> md.add(md.roomPlan(false, data.r1))).isInstanceOf(BusinessException.class)
                .hasMessageContaining("room-" + data.r1);
        // invalid requests are refused before anything is written
        MarketingDto noMembers = md.memberPlan();
        // A group with no members and an empty remark fails argument checks with
        // IllegalArgumentException, not BusinessException.
        noMembers.getGroups().get(0).setAddFriendRemark("");
        assertThatThrownBy(() -> md.add(noMembers)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void enablingWithSharedMembersAsksFirstAndRemovesThemOnceConfirmed() {
        // Disabling a plan also disables its auto reply, so the second plan may take a.
        Long first = md.add(md.memberPlan(data.a, data.b));
        service.controlMarketing(first, 0, false);
        assertThat(plan(first)).containsEntry("is_enabled", 0);
        assertThat(md.jdbc.queryForObject("SELECT is_enabled FROM logic_auto_reply WHERE plan_id = ?", Integer.class, first)).isZero();
        MarketingDto second = md.memberPlan(data.a);
        md.add(second);

        // Enabling without confirmation only returns a question that names the shared account and
        // the plan holding it; the plan stays disabled.
        String question = service.controlMarketing(first, 1, false);
        assertThat(question).contains("nick-" + data.a).contains(second.getName());
        assertThat(plan(first)).containsEntry("is_enabled", 0);

        // With confirmation the call returns null, a is removed from the first plan's group and
        // only b is left, and the reply is enabled again.
        assertThat(service.controlMarketing(first, 1, true)).isNull();
        assertThat(plan(first)).containsEntry("is_enabled", 1);
        assertThat(live("marketing_plan_group_wework_id", "wework_id", first)).containsExactly(data.b);
        assertThat(md.jdbc.queryForObject("SELECT is_enabled FROM logic_auto_reply WHERE plan_id = ?", Integer.class, first)).isEqualTo(1);

        // a group whose only member is taken is left empty: the plan is not enabled
        service.controlMarketing(second.getId(), 0, false);
        // A third plan takes a, the only member of the second plan's group.
        md.add(md.memberPlan(data.a));
        // After a is removed the group would be empty, so a message comes back instead of null
        // even with confirmation.
        assertThat(service.controlMarketing(second.getId(), 1, true)).contains("分组成员为空");
        assertThat(plan(second.getId())).containsEntry("is_enabled", 0);
    }

    @Test
    void onlyADisabledPlanIsDeletedWithItsChildrenAndMassSends() {
        MarketingDto dto = md.memberPlan(data.a);
        dto.setSendMessageConfigs(Collections.singletonList(MarketingData.massSend()));
        Long id = md.add(dto);
        // An enabled plan cannot be deleted; the message asks for it to be disabled first.
        assertThatThrownBy(() -> service.del(id)).hasMessageContaining("禁用");

        service.controlMarketing(id, 0, false);
        // Deletion is soft: the plan row stays with is_deleted 1, every child table keeps no live
        // row, the mass send is flagged, and detail returns null.
        service.del(id);
        assertThat(plan(id)).containsEntry("is_deleted", 1);
        for (String table : new String[]{"marketing_plan_group", "marketing_plan_group_wework_id", "marketing_plan_group_label",
                "marketing_plan_config", "logic_auto_reply"}) {
            assertThat(live(table, "id", id)).as(table).isEmpty();
        }
        assertThat(md.jdbc.queryForObject("SELECT is_deleted FROM message_group_send_task WHERE fk_task_id = ?", Integer.class, id))
                .isEqualTo(1);
        assertThat(service.detail(id)).isNull();

        // Deleting a draft flags its marketing_plan_draft row, which is found by plan_id.
        Long draft = service.draft("{\"type\":1,\"name\":\"d\"}", LoginUtils.getCurrentUser());
        service.del(draft);
        assertThat(md.jdbc.queryForObject("SELECT is_deleted FROM marketing_plan_draft WHERE plan_id = ?", Integer.class, draft))
                .isEqualTo(1);
    }

    @Test
    void listShowsLinkUpdaterWarningsAndGroupsWithoutUsableRoom() {
        MarketingDto member = md.memberPlan(data.a);
        Long memberId = md.add(member);
        // Room plan with room creation turned on but no room chosen.
        Long roomId = md.add(md.roomPlan(true));
        Long draft = service.draft("{\"type\":1,\"name\":\"d\"}", LoginUtils.getCurrentUser());
        // Warning code 7 on account a of the member plan, shown in that plan's list item.
        warnService.warnMarketPlan(memberId, data.a, 7, "quota");

        QueryRequestDto query = new QueryRequestDto();
        // A PageDto is required; the list writes the total count back into it.
        query.setPageDto(new PageDto());
        List<MarketingListItemRes> list = service.list(query, LoginUtils.getCurrentUser());
        // Newest first: the draft, then the room plan, then the member plan, three in all.
        assertThat(list).extracting("id").containsExactly(draft, roomId, memberId);
        assertThat(query.getPageDto().getCount()).isEqualTo(3);
        MarketingListItemRes item = list.get(2);
        // The link formats urlFormat with the encoded id, 1 and the plan code. Encoding and then
        // decoding returns the plan id.
        assertThat(item.getQrcode()).isEqualTo(String.format(urlFormat, MarketingUtil.encodeMarketingPlanId(memberId, 1), 1,
                plan(memberId).get("code")));
        assertThat(MarketingUtil.decodeMarketingPlanId(MarketingUtil.encodeMarketingPlanId(memberId, 1))).isEqualTo(memberId);
        assertThat(item.getUpdateBy()).isEqualTo(data.signIn.loginName);
        assertThat(item.getWarn().getList()).extracting("weworkId", "code").containsExactly(
                tuple(data.a, 7));
        // The room plan's only group, g1, has no room, so it is listed as a group without a usable
        // room.
        assertThat(list.get(1).getNotEnableChatRoomGroups()).extracting("name").containsExactly("g1");
        // A draft gets no qrcode.
        assertThat(list.get(0).getQrcode()).isNull();

        query.setType(2);
        // A query without a PageDto is refused with a message about paging.
        assertThatThrownBy(() -> service.list(new QueryRequestDto(), LoginUtils.getCurrentUser())).hasMessageContaining("分页");
        // Filtering on type 2 leaves only the room plan; the draft and the member plan are both
        // type 1.
        assertThat(service.list(query, LoginUtils.getCurrentUser())).extracting("id").containsExactly(roomId);
    }
}
