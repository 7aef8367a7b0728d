/*
 * Checks the chat room services on a fixture that is rebuilt and signed in before each test. The
 * tests cover room detail, refusal of rooms outside the user's bound accounts, member lists with
 * contact and label flags, and lookups by id, remark, nickname and owner. They also cover paged
 * room lists, single-account and multi-select room selection, lookup by name, membership rows and
 * alias sync. Extra rows come from data.jdbc or the fixture's helpers, and access follows
 * wework_account.user_id, so clearing that column hides rooms.
 */
package com.syrizo.wework.wework;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.google.common.collect.Sets;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.wework.dto.WeworkAccountBriefInfoDto;
import com.syrizo.wework.dal.wework.entity.WeworkChatRoom;
import com.syrizo.wework.dal.wework.entity.WeworkChatRoomRelation;
import com.syrizo.wework.dto.common.dto.GroupMemberInfo;
import com.syrizo.wework.dto.common.dto.WeworkAndChatRoomDto;
import com.syrizo.wework.dto.common.enums.ChatRoomMemberRole;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.wework.dto.request.ChatRoomInfoReqDto;
import com.syrizo.wework.wework.dto.request.ChatRoomMemberListReqDto;
import com.syrizo.wework.wework.dto.request.ChatRoomOwnerReqDto;
import com.syrizo.wework.wework.dto.request.MultiSelectSingleWeworkInChatRoomListReqDto;
import com.syrizo.wework.wework.dto.request.SingleWeworkInChatRoomListReqDto;
import com.syrizo.wework.wework.dto.request.WeworkChatRoomListReqDto;
import com.syrizo.wework.wework.dto.request.chatroom.ChatRoomQueryReqDto;
import com.syrizo.wework.wework.dto.response.ChatRoomMemberListRespDto;
import com.syrizo.wework.wework.dto.response.IdAndNameAvatarDto;
import com.syrizo.wework.wework.dto.response.SingleWeworkInChatRoomListRespDto;
import com.syrizo.wework.wework.dto.response.WeworkChatRoomDetailRespDto;
import com.syrizo.wework.wework.dto.response.WeworkChatRoomRespDto;
import com.syrizo.wework.wework.dto.response.groupsend.RobotDto;
import com.syrizo.wework.wework.service.AliasInfoService;
import com.syrizo.wework.wework.service.WeworkChatRoomRelationService;
import com.syrizo.wework.wework.service.WeworkChatRoomService;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class WeworkChatRoomServiceTest {

    @Autowired
    private WeworkData data;

    @Autowired
    private WeworkChatRoomService roomService;

    @Autowired
    private WeworkChatRoomRelationService relationService;

    @Autowired
    private AliasInfoService aliasInfoService;

    private CurrentUserInfo user;

    @BeforeEach
    void create() {
        data.create();
        // Read after create, so this is the user the fixture just signed in; the single-account
        // methods take it as an explicit argument.
        user = LoginUtils.getCurrentUser();
    }

    @AfterEach
    void signOut() {
        data.signIn.signOut();
    }

    /**
     * A null account id asks for the room with no viewing account, so contact flags come back
     * false.
     */
    private WeworkChatRoomDetailRespDto detail(String weworkId, String roomId) {
        ChatRoomInfoReqDto req = new ChatRoomInfoReqDto();
        req.setWeworkId(weworkId);
        req.setChatRoomId(roomId);
        return roomService.detail(req);
    }

    @Test
    void detailListsMembersOwnerFirstThenAdminWithRobotsOnlineState() {
        // Members come owner first, then admin, then the rest; only robot members carry an online
        // flag, and other members get null.
        WeworkChatRoomDetailRespDto detail = detail(null, data.r1);
        assertThat(detail.getIsRobotOwner()).isTrue();
        List<IdAndNameAvatarDto> members = detail.getMemberList();
        assertThat(members).extracting(IdAndNameAvatarDto::getMemberWeworkId).containsExactly(data.a, data.b, data.m1, data.m2);
        assertThat(members).extracting(IdAndNameAvatarDto::getOnline).containsExactly(true, false, null, null);
        // This remark comes from the member's alias row.
        assertThat(members.get(2).getMemberRemark()).isEqualTo("remark-m1");
        assertThat(members).extracting(IdAndNameAvatarDto::getIsContact).containsOnly(false);

        // Passing an account as viewer turns the third member into a contact, whose remark is the
        // contact remark with the cr- prefix.
        assertThat(detail(data.a, data.r1).getMemberList().get(2)).extracting(IdAndNameAvatarDto::getIsContact, IdAndNameAvatarDto::getRemark)
                .containsExactly(true, "cr-" + data.m1);
    }

    @Test
    void roomsOutsideTheUsersAccountsAreRefused() {
        // Adds a room under another account; every lookup below through that account, or mixing it
        // with the fixture's room, must come back null or empty.
        data.room(data.c, "rc" + data.c, "other", data.c, 1);
        assertThat(detail(null, "rc" + data.c)).isNull();
        assertThat(detail(data.c, data.r1)).isNull();
        assertThat(memberList(data.c, null)).isEmpty();
        assertThat(singleList(data.c, new PageDto())).isEmpty();
        ChatRoomQueryReqDto query = new ChatRoomQueryReqDto();
        query.setRobotWeworkId(data.c);
        query.setChatRoomNickname("o");
        assertThat(roomService.queryChatRoom(query)).isEmpty();

        // Clearing user_id unbinds both accounts, after which the fixture's room, the unfiltered
        // room list and the member search are all hidden.
        data.jdbc.update("UPDATE wework_account SET user_id = NULL WHERE wework_id IN (?, ?)", data.a, data.b);
        assertThat(detail(null, data.r1)).isNull();
        assertThat(roomService.inChatRoomList(new WeworkChatRoomListReqDto())).isEmpty();
        assertThat(roomService.queryChatRoomMember("nick", null)).isEmpty();
    }

    /**
     * A null inContactList means no contact filter.
     */
    private List<ChatRoomMemberListRespDto> memberList(String robot, Boolean inContactList) {
        ChatRoomMemberListReqDto req = new ChatRoomMemberListReqDto();
        req.setRobotWeworkId(robot);
        req.setInContactList(inContactList);
        req.setPageDto(new PageDto());
        return roomService.memberList(req);
    }

    @Test
    void memberListMarksFriendsRobotsAndLabels() {
        // Creates a label and tags one member with it for the listing account, so only that member
        // shows the label.
        data.jdbc.update("INSERT INTO wework_label (label_id, tag_name, group_id, biz_id) VALUES (?, 'vip', 'g1', ?)", "l" + data.a, data.signIn.bizId);
        data.jdbc.update("INSERT INTO wework_contact_label_relation (wework_id, contact_id, label_id, biz_id) VALUES (?, ?, ?, ?)",
                data.a, data.m1, "l" + data.a, data.signIn.bizId);
        List<ChatRoomMemberListRespDto> members = memberList(data.a, null);
        // Non-robot members come first and robots last; only the first member is in the account's
        // contact list, and it carries both the label and the alias remark.
        assertThat(members).extracting(ChatRoomMemberListRespDto::getWeworkId).containsExactly(data.m1, data.m2, data.a, data.b);
        assertThat(members).extracting(ChatRoomMemberListRespDto::getIsRobotContact).containsExactly(false, false, true, true);
        assertThat(members).extracting(ChatRoomMemberListRespDto::getInContactList).containsExactly(true, false, false, false);
        assertThat(members.get(0).getLabelDtoList()).extracting("tagName").containsExactly("vip");
        assertThat(members.get(0).getRemark()).isEqualTo("remark-m1");
        // Setting inContactList to true keeps only that contact.
        assertThat(memberList(data.a, true)).extracting(ChatRoomMemberListRespDto::getWeworkId).containsExactly(data.m1);
    }

    @Test
    void memberLookupsByIdRemarkNicknameOwnerAndRobots() {
        // memberInfo resolves a member id to its nickname and returns null for an unknown id.
        assertThat(roomService.memberInfo(data.m1).getMemberName()).isEqualTo("nick-" + data.m1);
        assertThat(roomService.memberInfo("none" + data.m1)).isNull();

        // Adding a contact gives the second member a contact remark. The map shows the alias
        // remark beating the contact remark, then the contact remark, and last the nickname as
        // fallback.
        data.contact(data.a, data.m2, 0);
        Map<String, String> remarks = roomService.getChatRoomMemberIdRemarkMap(data.a, data.r1);
        assertThat(remarks).containsEntry(data.m1, "remark-m1").containsEntry(data.m2, "cr-" + data.m2)
                .containsEntry(data.b, "nick-" + data.b);

        // An owner lookup through a member account: a nickname fragment matching the owner returns
        // the owner's id, and one matching nobody returns nothing.
        ChatRoomOwnerReqDto owners = new ChatRoomOwnerReqDto();
        owners.setRobotWeworkId(data.b);
        owners.setWeworkQuery("nick-wa");
        assertThat(roomService.queryChatRoomOwners(owners)).containsExactly(data.a);
        owners.setWeworkQuery("zz");
        assertThat(roomService.queryChatRoomOwners(owners)).isEmpty();

        // Robots of each room are keyed by room id and listed with their member role, owner before
        // manager.
        Map<String, List<RobotDto>> robots = roomService.queryChatRoomRobots(Arrays.asList(data.r1), data.signIn.bizId);
        assertThat(robots.get(data.r1)).extracting(RobotDto::getRobotId, RobotDto::getRole)
                .containsExactly(tuple(data.a, ChatRoomMemberRole.OWNER),
                        tuple(data.b, ChatRoomMemberRole.MANAGER));

        PageDto page = new PageDto();
        // The nickname prefix matches both non-robot members, in this order.
        List<WeworkAccountBriefInfoDto> found = roomService.queryChatRoomMember("nick-m", page);
        assertThat(found).extracting(WeworkAccountBriefInfoDto::getWeworkId).containsExactly(data.m1, data.m2);
    }

    @Test
    void inChatRoomListNarrowsByAccountRobotsAndContacts() {
        WeworkChatRoomListReqDto req = new WeworkChatRoomListReqDto();
        // showTotalCount "1" asks for a total, which is written back into the request's PageDto as
        // its count.
        req.setShowTotalCount("1");
        req.setPageDto(new PageDto());
        List<WeworkChatRoomDetailRespDto> rooms = roomService.inChatRoomList(req);
        assertThat(rooms).extracting(WeworkChatRoomDetailRespDto::getChatRoomId).containsExactly(data.r1);
        assertThat(rooms.get(0)).extracting(WeworkChatRoomDetailRespDto::getIsRobotOwner, WeworkChatRoomDetailRespDto::getOwnerNickname)
                .containsExactly(true, "nick-" + data.a);
        assertThat(req.getPageDto().getCount()).isEqualTo(1);

        // A robot filter that includes an account outside the user's ones yields nothing at all,
        // not just the allowed part.
        req.setRobotWeworkIds(Sets.newHashSet(data.a, data.c));
        assertThat(roomService.inChatRoomList(req)).isEmpty();
        req.setRobotWeworkIds(null);
        // The contact filter keeps rooms holding a contact of the accounts. The first member
        // qualifies; the second is only a room member and does not.
        req.setContactWeworkIds(Sets.newHashSet(data.m1));
        assertThat(roomService.inChatRoomList(req)).hasSize(1);
        req.setContactWeworkIds(Sets.newHashSet(data.m2));
        assertThat(roomService.inChatRoomList(req)).isEmpty();
    }

    private List<SingleWeworkInChatRoomListRespDto> singleList(String robot, PageDto page) {
        SingleWeworkInChatRoomListReqDto req = new SingleWeworkInChatRoomListReqDto();
        req.setRobotWeworkId(robot);
        req.setPageDto(page);
        return roomService.singleWeworkInChatRoomList(req, user);
    }

    @Test
    void singleAccountRoomListFlagsOwnerAdminAndSystemRoom() {
        SingleWeworkInChatRoomListRespDto ofA = singleList(data.a, new PageDto()).get(0);
        assertThat(ofA).extracting(SingleWeworkInChatRoomListRespDto::getIsRobotOwner, SingleWeworkInChatRoomListRespDto::getIsAdmin,
                SingleWeworkInChatRoomListRespDto::getIsSysytemChatRoom, SingleWeworkInChatRoomListRespDto::getOwnerNickname)
                .containsExactly(true, false, true, "nick-" + data.a);
        // A null page is accepted, and for the second account the row is flagged admin rather than
        // owner.
        SingleWeworkInChatRoomListRespDto ofB = singleList(data.b, null).get(0);
        assertThat(ofB).extracting(SingleWeworkInChatRoomListRespDto::getIsRobotOwner, SingleWeworkInChatRoomListRespDto::getIsAdmin)
                .containsExactly(false, true);

        SingleWeworkInChatRoomListReqDto req = new SingleWeworkInChatRoomListReqDto();
        req.setRobotWeworkId(data.b);
        assertThat(roomService.singleWeworkInChatRoomIds(req, user)).containsExactly(data.r1);
        // isOwner "1" narrows the ids to rooms the account owns, and this one owns none. An
        // account with no visible rooms gets none, and a request without an account id throws.
        req.setIsOwner("1");
        assertThat(roomService.singleWeworkInChatRoomIds(req, user)).isEmpty();
        req.setRobotWeworkId(data.c);
        assertThat(roomService.singleWeworkInChatRoomIds(req, user)).isEmpty();
        assertThatThrownBy(() -> roomService.singleWeworkInChatRoomIds(new SingleWeworkInChatRoomListReqDto(), user))
                .isInstanceOf(IllegalArgumentException.class);
    }

    /**
     * chatRoomIsAllSelected with chatRoomIds means every room of the account except the listed
     * ones; common is an optional explicit set of room ids.
     */
    private MultiSelectSingleWeworkInChatRoomListReqDto selectAll(String robot, Set<String> common, String... excluded) {
        SingleWeworkInChatRoomListReqDto all = new SingleWeworkInChatRoomListReqDto();
        all.setRobotWeworkId(robot);
        all.setChatRoomIsAllSelected(true);
        all.setChatRoomIds(Sets.newHashSet(excluded));
        MultiSelectSingleWeworkInChatRoomListReqDto multi = new MultiSelectSingleWeworkInChatRoomListReqDto();
        multi.setRobotWeworkId(robot);
        multi.setCommonSelect(common);
        multi.setMultiQueryParams(Sets.newHashSet(all));
        return multi;
    }

    @Test
    void multiSelectResolvesSelectAllLessExcludedAndKeepsTheFirstRobotPerRoom() {
        String r2 = "r2" + data.a;
        String r3 = "r3" + data.a;
        // Two more rooms give the select-all cases three rooms to work with.
        data.room(data.a, r2, "second", data.b, 2);
        data.room(data.a, r3, "third", data.b, 2);
        // Select-all minus r3 yields the other two rooms, in any order.
        List<SingleWeworkInChatRoomListRespDto> rooms = roomService.queryMultiSelectWeworkRoomList(selectAll(data.a, null, r3), user);
        assertThat(rooms).extracting(SingleWeworkInChatRoomListRespDto::getChatRoomId).containsExactlyInAnyOrder(data.r1, r2);
        MultiSelectSingleWeworkInChatRoomListReqDto byOwner = selectAll(data.a, null);
        // An owner nickname filter on the inner request narrows the select-all down to the fixture
        // room.
        byOwner.getMultiQueryParams().iterator().next().setOwnerWeworkQuery("nick-wa");
        assertThat(roomService.queryMultiSelectWeworkRoomList(byOwner, user)).extracting(SingleWeworkInChatRoomListRespDto::getChatRoomId)
                .containsExactly(data.r1);

        // LinkedHashSet keeps insertion order, so the second account's request comes first and
        // claims r1 through its common selection. The first account then keeps only the rooms not
        // yet claimed, r2 and r3.
        LinkedHashSet<MultiSelectSingleWeworkInChatRoomListReqDto> requests = new LinkedHashSet<>();
        requests.add(selectAll(data.b, Sets.newHashSet(data.r1)));
        requests.add(selectAll(data.a, null));
        Set<WeworkAndChatRoomDto> chosen = roomService.queryChatRoomList(requests, true, user);
        assertThat(chosen).extracting(WeworkAndChatRoomDto::getChatRoomId, WeworkAndChatRoomDto::getRobotWeworkId)
                .containsExactlyInAnyOrder(tuple(data.r1, data.b),
                        tuple(r2, data.a), tuple(r3, data.a));
    }

    @Test
    void roomLookupsByNicknameAndName() {
        // No PageDto is set, yet after the call the request carries one with count 1.
        ChatRoomQueryReqDto query = new ChatRoomQueryReqDto();
        query.setRobotWeworkId(data.a);
        query.setChatRoomNickname("room");
        List<WeworkChatRoomRespDto> found = roomService.queryChatRoom(query);
        assertThat(found).extracting(WeworkChatRoomRespDto::getChatRoomId).containsExactly(data.r1);
        assertThat(query.getPageDto().getCount()).isEqualTo(1);

        String name = "name " + data.a;
        // Two rooms share one name and one is soft-deleted; lookup by name must return only the
        // live room, and an empty name list returns nothing.
        data.jdbc.update("INSERT INTO wework_chat_room (chat_room_id, nickname, biz_id) VALUES (?, ?, ?)", "x1" + data.a, name, data.signIn.bizId);
        data.jdbc.update("INSERT INTO wework_chat_room (chat_room_id, nickname, biz_id, is_deleted) VALUES (?, ?, ?, 1)", "x2" + data.a, name, data.signIn.bizId);
        assertThat(roomService.queryChatRoomListByNames(Arrays.asList(name))).extracting(WeworkChatRoom::getChatRoomId)
                .containsExactly("x1" + data.a);
        assertThat(roomService.queryChatRoomListByNames(Arrays.asList())).isEmpty();
    }

    @Test
    void membershipRowsSkipMembersWhoLeft() {
        // Soft-deleting the second member's relation row drops it from the full list and from the
        // single lookup.
        data.jdbc.update("UPDATE wework_chat_room_relation SET is_deleted = 1 WHERE member_id = ?", data.m2);
        assertThat(relationService.getAllRoomRelation(data.r1)).extracting(WeworkChatRoomRelation::getMemberId)
                .containsExactlyInAnyOrder(data.a, data.b, data.m1);
        assertThat(relationService.selectByWeworkIdAndMemberId(data.r1, data.m1)).isPresent();
        assertThat(relationService.selectByWeworkIdAndMemberId(data.r1, data.m2)).isEmpty();
        // For these three ids the batch lookup returns two rows; x has no relation row.
        assertThat(relationService.selectByChatRoomIdAndMemberIds(data.r1, Arrays.asList(data.m1, data.m2, "x"))).hasSize(2);
        // A blank room id throws instead of matching nothing.
        assertThatThrownBy(() -> relationService.getAllRoomRelation(" ")).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void memberSyncInsertsNewAliasRowsAndUpdatesChangedOnes() {
        GroupMemberInfo known = new GroupMemberInfo();
        known.setWeworkId(data.m1);
        known.setNickname("renamed");
        GroupMemberInfo fresh = new GroupMemberInfo();
        fresh.setWeworkId("new" + data.m1);
        fresh.setNickname("newcomer");
        fresh.setCity("SZ");
        // One call updates the known member's alias row with the new nickname and inserts a row
        // for the new member with its city.
        aliasInfoService.memberSyncInternal(Sets.newHashSet(known, fresh));
        // A null set is accepted without error.
        aliasInfoService.memberSyncInternal(null);
        assertThat(roomService.memberInfo(data.m1)).extracting(IdAndNameAvatarDto::getMemberName, IdAndNameAvatarDto::getMemberProvince)
                .containsExactly("renamed", null);
        assertThat(roomService.memberInfo("new" + data.m1)).extracting(IdAndNameAvatarDto::getMemberName, IdAndNameAvatarDto::getMemberCity)
                .containsExactly("newcomer", "SZ");
    }
}
