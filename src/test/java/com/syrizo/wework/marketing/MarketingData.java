package com.syrizo.wework.marketing;

import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;
import com.syrizo.wework.marketing.dto.AddFriendConfigDto;
import com.syrizo.wework.marketing.dto.CreateChatRoomConfigDto;
import com.syrizo.wework.marketing.dto.JoinChatRoomWelcomeDto;
import com.syrizo.wework.marketing.dto.MarketingDto;
import com.syrizo.wework.marketing.dto.MarketingGroupDto;
import com.syrizo.wework.marketing.dto.MassSendMsgConfigDto;
import com.syrizo.wework.marketing.dto.SelectChatRoomGroupDto;
import com.syrizo.wework.marketing.service.MarketingPlanService;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.wework.WeworkData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Test support for marketing plans: a signed-in user's data (WeworkData: a online, b offline, room
 * r1 of a and b), plan request builders (member and chat-room live codes), the live-code page token,
 * and rows the outside systems write (reported QR codes, friends and room members of a plan).
 */
@Component
public class MarketingData {

    @Autowired
    public WeworkData data;

    @Autowired
    public JdbcTemplate jdbc;

    @Autowired
    private MarketingPlanService planService;

    public WeworkData newUser() {
        data.create();
        // r1 also gets a wework_chat_room row, named after its id.
        room(data.r1, "room-" + data.r1);
        return data;
    }

    /** Disables the user's plans, so that the live-code jobs of later tests leave them alone; signs out. */
    public void done() {
        jdbc.update("UPDATE marketing_plan SET is_enabled = 0 WHERE biz_id = ?", data.signIn.bizId);
        data.signIn.signOut();
    }

    public static String name() {
        // Random names keep the plans of separate tests apart.
        return "p" + UUID.randomUUID().toString().substring(0, 8);
    }

    public static AutoReplyMessageDto text(String message) {
        AutoReplyMessageDto dto = new AutoReplyMessageDto();
        dto.setType(1);
        dto.setMessage(message);
        return dto;
    }

    /** A member live code: one group of these members, label l1, a remark and a welcome labelling l2. */
    public MarketingDto memberPlan(String... weworkIds) {
        MarketingDto dto = plan(1);
        dto.setRemarkType(1);
        MarketingGroupDto group = group(dto);
        // Copied into an ArrayList because Arrays.asList is fixed-size and the service or a test
        // may change the list.
        group.setWeworkIds(new ArrayList<>(Arrays.asList(weworkIds)));
        group.setAddFriendRemark("from-" + dto.getName());
        group.setIsUseSelectChatRoom(false);
        group.setIsUseCreateChatRoom(false);
        AddFriendConfigDto welcome = new AddFriendConfigDto();
        welcome.setDelayOnAcceptFriend(5);
        welcome.setIsEnableFirstMsgReply(0);
        welcome.setIsEnableFirstMsgLabel(1);
        welcome.setLabels(new ArrayList<>(Collections.singletonList("l2")));
        welcome.setMessageList(new ArrayList<>(Collections.singletonList(text("welcome"))));
        group.setAddFriendWelcome(welcome);
        return dto;
    }

    /** A chat-room live code: one group choosing these rooms of a and (create) making rooms owned by a. */
    public MarketingDto roomPlan(boolean create, String... roomsOfA) {
        MarketingDto dto = plan(2);
        MarketingGroupDto group = group(dto);
        // Room selection is on only when rooms are given; with none, no SelectChatRoom is set.
        group.setIsUseSelectChatRoom(roomsOfA.length > 0);
        if (roomsOfA.length > 0) {
            SelectChatRoomGroupDto rooms = new SelectChatRoomGroupDto();
            rooms.setWeworkId(data.a);
            rooms.setChatRoomIds(new ArrayList<>(Arrays.asList(roomsOfA)));
            group.setSelectChatRoom(new ArrayList<>(Collections.singletonList(rooms)));
        }
        group.setIsUseCreateChatRoom(create);
        // The create config is set even when create is false.
        group.setCreateChatRoomConfig(createConfig());
        JoinChatRoomWelcomeDto welcome = new JoinChatRoomWelcomeDto();
        welcome.setTimeIntervalMin(10);
        welcome.setTimeIntervalMax(60);
        welcome.setMemberInterval(2);
        welcome.setIsAtMember(1);
        welcome.setMessageList(new ArrayList<>(Collections.singletonList(text("hi all"))));
        group.setJoinChatRoomWelcome(welcome);
        return dto;
    }

    /** Rooms named "P{n}群" owned by a, a new one at 2 of 4 members. */
    public CreateChatRoomConfigDto createConfig() {
        CreateChatRoomConfigDto config = new CreateChatRoomConfigDto();
        // With 4 members at most and 50 percent, a new room is made once a room has 2 members.
        config.setGroupNumberLimit(4);
        config.setGroupNumberPercent(50);
        config.setPrefix("P");
        config.setStartNum(1);
        config.setSuffix("群");
        config.setOwnerId(data.a);
        return config;
    }

    private MarketingDto plan(int type) {
        MarketingDto dto = new MarketingDto();
        dto.setName(name());
        dto.setType(type);
        dto.setReplyType(1);
        dto.setInitNumbers(100);
        dto.setGroups(new ArrayList<>());
        return dto;
    }

    private static MarketingGroupDto group(MarketingDto dto) {
        MarketingGroupDto group = new MarketingGroupDto();
        // The group is named g1, which massSend selects.
        group.setName("g1");
        group.setLabels(new ArrayList<>(Collections.singletonList("l1")));
        dto.getGroups().add(group);
        return group;
    }

    /** A mass send of "news" a day from now to the plan's group g1. */
    public static MassSendMsgConfigDto massSend() {
        MassSendMsgConfigDto config = new MassSendMsgConfigDto();
        // A day ahead, so that the send time lies in the future.
        config.setSendTime(DateUtils.addDays(new Date(), 1));
        config.setSelectedGroup(new ArrayList<>(Collections.singletonList("g1")));
        config.setContent(new ArrayList<>(Collections.singletonList(text("news"))));
        return config;
    }

    /** Adds the plan as the signed-in user; the plan id. */
    public Long add(MarketingDto dto) {
        // The plan id is read back from the dto after the service has added it.
        planService.add(dto, LoginUtils.getCurrentUser());
        return dto.getId();
    }

    public Long groupId(Long planId) {
        // The lowest id is the plan's first group; the builders here make one group per plan.
        return jdbc.queryForObject("SELECT MIN(id) FROM marketing_plan_group WHERE plan_id = ?", Long.class, planId);
    }

    /** The live-code page's one-shot token for this time: digits of time*10000+rand, ends swapped, Base64. */
    public static String token(long timeMillis) {
        // The random part is fixed at 42. For 1234567 ms: 12345670042, the first two digits
        // swapped with the last two, gives 42345670012, then Base64.
        byte[] data = String.valueOf(timeMillis * 10000 + 42).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 2; i++) {
            byte b = data[i];
            data[i] = data[data.length - 2 + i];
            data[data.length - 2 + i] = b;
        }
        return Base64.getEncoder().encodeToString(data);
    }

    public void room(String roomId, String name) {
        jdbc.update("INSERT INTO wework_chat_room (chat_room_id, nickname, biz_id, corp_id) VALUES (?, ?, ?, ?)",
                roomId, name, data.signIn.bizId, data.signIn.corpId);
    }

    /** The room's QR code as robot weworkId reported it at time. */
    public void qrcode(String weworkId, String roomId, String qrcode, Date time) {
        // This only updates an existing report row; with no row for this robot and room, nothing
        // changes.
        jdbc.update("UPDATE wework_report_chat_room SET qrcode = ?, qrcode_update_time = ? WHERE wework_id = ? AND chat_room_id = ?",
                qrcode, time, weworkId, roomId);
    }

    /** A friend the plan added for weworkId: status 1 not passed, 2 passed. */
    public long friend(Long planId, String weworkId, String contactId, int status, String applyRequestId) {
        jdbc.update("INSERT INTO market_wework_contact (plan_id, plan_group_id, wework_id, contact_id, biz_id, corp_id, status,"
                + " apply_request_id, success_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", planId, groupId(planId), weworkId, contactId,
                data.signIn.bizId, data.signIn.corpId, status, applyRequestId, status == 2 ? new Date() : null);
        // The highest id is taken as the row just inserted for this plan.
        return jdbc.queryForObject("SELECT MAX(id) FROM market_wework_contact WHERE plan_id = ?", Long.class, planId);
    }

    /** A member who joined the plan's room: status 0 in the room, 1 quit (removed). */
    public void member(Long planId, String roomId, String memberId, int status) {
        // The quit type 2 and the quit time are set only for status 1; members still in the room
        // have nulls.
        jdbc.update("INSERT INTO market_chat_room_member (plan_id, chat_room_id, member_id, nickname, join_chat_room_type, status,"
                + " quit_chat_room_type, quit_chat_room_time) VALUES (?, ?, ?, ?, 3, ?, ?, ?)", planId, roomId, memberId,
                "nick-" + memberId, status, status == 1 ? 2 : null, status == 1 ? new Date() : null);
    }
}
