/*
 * Exercises the contact-facing services against real database rows built by WeworkData: the
 * account picker, a robot's contact list and its filters, multi-select merging, one contact's
 * labels, rooms and friendship status, zombie flags driven by uploaded messages, and the shared
 * account and contact lookups. Each test starts from fresh rows with a random id suffix, so tests
 * never see each other's data. The services read the signed-in user through LoginUtils, so
 * create() must run before any call and signOut() after each test.
 */
package com.syrizo.wework.wework;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.google.common.collect.Sets;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.marketing.dto.ContactLabelResDto;
import com.syrizo.wework.dal.wework.dto.WeworkAccountInfoDto;
import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dal.wework.entity.WeworkContact;
import com.syrizo.wework.dto.common.dto.WeworkIdAndContactDto;
import com.syrizo.wework.msg.common.model.WeworkMessage;
import com.syrizo.wework.msg.common.service.WeworkCommonService;
import com.syrizo.wework.msg.common.service.WeworkContactCommonService;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.wework.dto.WeworkContactQueryDto;
import com.syrizo.wework.wework.dto.WeworkContactResDto;
import com.syrizo.wework.wework.dto.WeworkQueryReqDto;
import com.syrizo.wework.wework.dto.request.MultiSelectWechatContactListReqDto;
import com.syrizo.wework.wework.dto.request.QueryContactLabelDto;
import com.syrizo.wework.wework.dto.request.WeworkContactInChatRoomListReqDto;
import com.syrizo.wework.wework.dto.response.WeworkChatRoomRespDto;
import com.syrizo.wework.wework.enums.FriendshipEnum;
import com.syrizo.wework.wework.service.WeworkContactService;
import com.syrizo.wework.wework.service.WeworkMessageService;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class WeworkContactServiceTest {

    @Autowired
    private WeworkData data;

    @Autowired
    private WeworkContactService contactService;

    @Autowired
    private WeworkMessageService messageService;

    @Autowired
    private WeworkCommonService weworkCommonService;

    @Autowired
    private WeworkContactCommonService contactCommonService;

    /**
     * Beyond the base rows, robot a gets m2 as a zombie contact (flag 1) and the managed account b
     * as a plain contact, so a's contacts are m1, m2 and b.
     */
    @BeforeEach
    void create() {
        data.create();
        data.contact(data.a, data.m2, 1);
        data.contact(data.a, data.b, 0);
    }

    @AfterEach
    void signOut() {
        // Ends the session that data.create() opened through signIn.newUser().
        data.signIn.signOut();
    }

    @Test
    void accountPickerShowsPlanUseAndOnlineStatusPaged() {
        // The plan takes the business id as its own id, so the relation row below can point at it
        // with the same value and link it to account a only.
        data.jdbc.update("INSERT INTO marketing_plan (id, biz_id, name, is_enabled) VALUES (?, ?, 'plan x', 1)", data.signIn.bizId, data.signIn.bizId);
        data.jdbc.update("INSERT INTO marketing_plan_group_wework_id (plan_id, wework_id) VALUES (?, ?)", data.signIn.bizId, data.a);
        WeworkQueryReqDto req = new WeworkQueryReqDto();
        req.setShowOnlineStatus(true);
        req.setShowWeworkUseByPlan(true);
        List<WeworkAccountInfoDto> accounts = contactService.queryWeworkAccountList(req);
        // Only accounts of the signed-in business are listed, so c is absent; a reports online and
        // b offline because only a has a wework_device row.
        assertThat(accounts).extracting(WeworkAccountInfoDto::getWeworkId).containsExactly(data.a, data.b);
        // Only a is bound to the enabled plan, so only a is marked as used and carries the plan
        // name.
        assertThat(accounts).extracting(WeworkAccountInfoDto::getIsUseByPlan).containsExactly(true, false);
        assertThat(accounts).extracting(WeworkAccountInfoDto::getOnline).containsExactly(true, false);
        assertThat(accounts.get(0).getPlanName()).isEqualTo("plan x");

        // With a page size of 1, the filter "nick-w" matches the nicknames of both a and b
        // ("nick-wa…", "nick-wb…"), so one row comes back while the count written into the same
        // PageDto is 2.
        PageDto page = new PageDto();
        page.setPageSize(1);
        req.setPageDto(page);
        req.setNicknameLike("nick-w");
        assertThat(contactService.queryWeworkAccountList(req)).hasSize(1);
        assertThat(page.getCount()).isEqualTo(2);
    }

    /**
     * A fresh query scoped to robot a; a query without a robot id is rejected, as the last
     * assertion of the next test shows.
     */
    private WeworkContactQueryDto query() {
        WeworkContactQueryDto query = new WeworkContactQueryDto();
        query.setRobotWeworkId(data.a);
        return query;
    }

    @Test
    void contactListShowsRoomsRobotsAndZombiesAndHonoursItsFilters() {
        WeworkContactQueryDto query = query();
        query.setPageDto(new PageDto());
        List<WeworkContactResDto> contacts = contactService.queryWechatContactList(query);
        // m1 and m2 come from a's contact rows and b from the contact added in create(); b is
        // flagged as a robot contact because it is also an account managed here.
        assertThat(contacts).extracting(WeworkContactResDto::getWeworkId).containsExactly(data.m1, data.m2, data.b);
        assertThat(contacts).extracting(WeworkContactResDto::getIsRobotContact).containsExactly(false, false, true);
        assertThat(contacts).extracting(WeworkContactResDto::getIsZombieFans).containsExactly(0, 1, 0);
        // m1 sits in r1 only, so its room count is 1 and the room name carries the "room " prefix
        // given by WeworkData.
        assertThat(contacts.get(0).getInChatRoomCount()).isEqualTo(1);
        assertThat(contacts.get(0).getInChatRoomName()).startsWith("room ");
        assertThat(query.getPageDto().getCount()).isEqualTo(3);

        // Excluding robot contacts drops b and the explicit exclusion drops m2, leaving m1;
        // queryCountContactList returns the matching ids under the same filters.
        query = query();
        query.setIsRobotContact(false);
        query.setNotSelectIds(Sets.newHashSet(data.m2));
        assertThat(contactService.queryWechatContactList(query)).extracting(WeworkContactResDto::getWeworkId).containsExactly(data.m1);
        assertThat(contactService.queryCountContactList(query)).containsExactly(data.m1);
        query = query();
        query.setIsZombieFans(1);
        assertThat(contactService.queryCountContactList(query)).containsExactly(data.m2);
        query = query();
        // A room id that no room has yields an empty list rather than an error.
        query.setChatRoomId("none" + data.r1);
        assertThat(contactService.queryWechatContactList(query)).isEmpty();
        // A query without a robot id fails with IllegalArgumentException.
        assertThatThrownBy(() -> contactService.queryWechatContactList(new WeworkContactQueryDto()))
                .isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void multiSelectJoinsCommonPicksWithSelectAllLessExcluded() {
        // Select-all with b excluded resolves to m1 and m2; together with the single pick m1, the
        // result still holds m1 only once.
        WeworkContactQueryDto all = query();
        all.setIsAllSelected(true);
        all.setContactIds(Sets.newHashSet(data.b));
        MultiSelectWechatContactListReqDto req = new MultiSelectWechatContactListReqDto();
        req.setRobotWeworkId(data.a);
        req.setCommonSelect(Sets.newHashSet(data.m1));
        req.setMultiQueryParams(Sets.newHashSet(all));
        List<WeworkContactResDto> picked = contactService.queryMultiSelectWechatContactList(req, LoginUtils.getCurrentUser());
        assertThat(picked).extracting(WeworkContactResDto::getWeworkId).containsExactly(data.m1, data.m2);
        // The service overwrites the select-all query's contact ids, turning the excluded set {b}
        // into the resolved picks {m1, m2}.
        assertThat(all.getContactIds()).containsExactlyInAnyOrder(data.m1, data.m2);
    }

    @Test
    void labelsRoomsAndFriendshipOfOneContact() {
        // Label group and label ids derive from a's random id, so they are unique per run; the
        // relation row gives m1, as seen by a, the single label "vip" in group "level".
        data.jdbc.update("INSERT INTO wework_label_group (group_id, title, biz_id) VALUES (?, 'level', ?)", "g" + data.a, data.signIn.bizId);
        data.jdbc.update("INSERT INTO wework_label (label_id, tag_name, group_id, biz_id) VALUES (?, 'vip', ?, ?)", "l" + data.a, "g" + data.a, data.signIn.bizId);
        data.jdbc.update("INSERT INTO wework_contact_label_relation (wework_id, contact_id, label_id, biz_id) VALUES (?, ?, ?, ?)",
                data.a, data.m1, "l" + data.a, data.signIn.bizId);
        QueryContactLabelDto labels = new QueryContactLabelDto(data.a, data.m1);
        labels.setPageDto(new PageDto());
        assertThat(contactService.queryContactLabelList(labels)).extracting(ContactLabelResDto::getTagName, ContactLabelResDto::getGroupName)
                .containsExactly(tuple("vip", "level"));
        assertThat(labels.getPageDto().getCount()).isEqualTo(1);
        // m2 has no label rows; this query carries no PageDto and still returns an empty list.
        assertThat(contactService.queryContactLabelList(new QueryContactLabelDto(data.a, data.m2))).isEmpty();

        WeworkContactInChatRoomListReqDto rooms = new WeworkContactInChatRoomListReqDto();
        rooms.setRobotWeworkId(data.a);
        rooms.setContactId(data.m1);
        rooms.setPageDto(new PageDto());
        // r1 is the only room that a reports and m1 belongs to; an unknown contact id finds no
        // room.
        assertThat(contactService.queryContactInChatRoom(rooms)).extracting(WeworkChatRoomRespDto::getChatRoomId).containsExactly(data.r1);
        rooms.setContactId("x" + data.m1);
        assertThat(contactService.queryContactInChatRoom(rooms)).isEmpty();

        // A soft-deleted contact row for a made-up contact lets its status read as DELETED rather
        // than NOT_FRIEND.
        data.contact(data.a, "d" + data.m1, 0);
        data.jdbc.update("UPDATE wework_contact SET is_deleted = 1 WHERE contact_id = ?", "d" + data.m1);
        // m1 is a live non-zombie contact (FRIEND), m2 carries flag 1 (ZOMBIE), b has no contact
        // row for m1 (NOT_FRIEND), and a null query also maps to NOT_FRIEND instead of throwing.
        assertThat(contactService.queryContactStatus(new QueryContactLabelDto(data.a, data.m1))).isEqualTo(FriendshipEnum.FRIEND);
        assertThat(contactService.queryContactStatus(new QueryContactLabelDto(data.a, data.m2))).isEqualTo(FriendshipEnum.ZOMBIE);
        assertThat(contactService.queryContactStatus(new QueryContactLabelDto(data.a, "d" + data.m1))).isEqualTo(FriendshipEnum.DELETED);
        assertThat(contactService.queryContactStatus(new QueryContactLabelDto(data.b, data.m1))).isEqualTo(FriendshipEnum.NOT_FRIEND);
        assertThat(contactService.queryContactStatus(null)).isEqualTo(FriendshipEnum.NOT_FRIEND);
    }

    /**
     * Builds a message from the given robot in the conversation with m1 and feeds it to
     * handleUpMessage, the path an uploaded message takes.
     */
    private void upload(String weworkId, int conType, int contentType, String text) {
        WeworkMessage message = new WeworkMessage();
        message.setWeworkId(weworkId);
        message.setCorpId(data.signIn.corpId);
        message.setConType(conType);
        message.setConId(data.m1);
        message.setContentType(contentType);
        message.setContent(text);
        messageService.handleUpMessage(message);
    }

    /**
     * Reads the zombie flag of the a→m1 contact row, the row the uploads above may change.
     */
    private Integer zombie() {
        return data.jdbc.queryForObject("SELECT is_zombie_fans FROM wework_contact WHERE wework_id = ? AND contact_id = ?",
                Integer.class, data.a, data.m1);
    }

    @Test
    void uploadedSingleChatNoticesSetAndClearTheZombieFlag() {
        // Neither a conType 1 message from a nor a message from c, an account of another business
        // with no contact row for m1, changes a's row; the flag stays 0.
        upload(data.a, 1, 1011, "请先发送联系人验证请求，对方验证通过后，才能聊天");
        upload(data.c, 0, 1011, "请先发送联系人验证请求，对方验证通过后，才能聊天");
        assertThat(zombie()).isEqualTo(0);
        // A conType 0 notice of content type 1011 with this text sets the flag to 1 and stamps
        // become_zombie_fans_time.
        upload(data.a, 0, 1011, "对方开启了联系人验证，请先发送联系人验证请求，对方验证通过后，才能聊天");
        assertThat(zombie()).isEqualTo(1);
        assertThat(data.jdbc.queryForObject("SELECT become_zombie_fans_time IS NOT NULL FROM wework_contact WHERE wework_id = ? AND contact_id = ?",
                Boolean.class, data.a, data.m1)).isTrue();
        // An ordinary type 2 text leaves the flag alone; only the later 1011 notice with the
        // added-contact text clears it back to 0.
        upload(data.a, 0, 2, "你好");
        assertThat(zombie()).isEqualTo(1);
        upload(data.a, 0, 1011, "你已添加了小明，现在可以开始聊天了。");
        assertThat(zombie()).isEqualTo(0);
    }

    @Test
    void commonServicesListAccountsCheckManagementAndFetchContactPairs() {
        Long bizId = data.signIn.bizId;
        // c belongs to business bizId + 1, so listing a and c within the user's business returns a
        // alone.
        assertThat(weworkCommonService.list(bizId, Arrays.asList(data.a, data.c))).extracting(WeworkAccount::getWeworkId).containsExactly(data.a);
        assertThat(weworkCommonService.queryBizAllWeworkIds(bizId)).containsExactlyInAnyOrder(data.a, data.b);
        // The user manages a and b but not c, and a null user has no permission.
        assertThat(weworkCommonService.checkWeworkManagePermission(LoginUtils.getCurrentUser(), data.a)).isTrue();
        assertThat(weworkCommonService.checkWeworkManagePermission(LoginUtils.getCurrentUser(), data.c)).isFalse();
        assertThat(weworkCommonService.checkWeworkManagePermission(null, data.a)).isFalse();
        assertThat(weworkCommonService.getBindingWeworkAccountByUserIds(Arrays.asList(data.signIn.userId)).get(data.signIn.userId))
                .extracting("weworkId").containsExactlyInAnyOrder(data.a, data.b);

        // The pairs a→m1 and a→m2 have contact rows, while b→m1 has none, so only m1 and m2 come
        // back.
        List<WeworkContact> contacts = contactCommonService.queryContactBatch(Arrays.asList(new WeworkIdAndContactDto(data.a, data.m1),
                new WeworkIdAndContactDto(data.a, data.m2), new WeworkIdAndContactDto(data.b, data.m1)), data.signIn.corpId, bizId);
        assertThat(contacts).extracting(WeworkContact::getContactId).containsExactlyInAnyOrder(data.m1, data.m2);

        // Once the user's accounts are unbound, a is no longer manageable and the account picker,
        // scoped to the user's accounts, returns nothing.
        weworkCommonService.unbindingWeworkAccountsByUserId(data.signIn.userId);
        assertThat(weworkCommonService.checkWeworkManagePermission(LoginUtils.getCurrentUser(), data.a)).isFalse();
        assertThat(contactService.queryWeworkAccountList(new WeworkQueryReqDto())).isEmpty();
    }
}
