/*
 * Static builders the reply tests use to assemble request DTOs and reply messages with fixed
 * defaults. text and joinGroupCard build on msg. joinGroupCard and joinGroup both read their
 * varargs as weworkId/room-list pairs, splitting room lists on commas. Nothing here touches the
 * database.
 */
package com.syrizo.wework.reply;

import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;
import com.syrizo.wework.dto.common.dto.reply.RobotToRoomDto;
import com.syrizo.wework.reply.dto.WeworkIdChatRoomIdDto;
import com.syrizo.wework.reply.dto.req.EnableConfigReqDto;
import com.syrizo.wework.reply.dto.req.JoinGroupReplyAddOrModReq;
import com.syrizo.wework.reply.dto.req.RemarkAddOrModReq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Test support for auto replies: request and message builders.
 */
final class ReplyTestSupport {

    /**
     * Holder of static builders only, so it is never instantiated.
     */
    private ReplyTestSupport() {
    }

    /**
     * isEnabled is passed through unchecked, so tests can send invalid values such as null or 2
     * and see the service refuse them.
     */
    static EnableConfigReqDto enable(Long id, String weworkId, Integer isEnabled) {
        EnableConfigReqDto req = new EnableConfigReqDto();
        req.setId(id);
        req.setWeworkId(weworkId);
        req.setIsEnabled(isEnabled);
        return req;
    }

    static RemarkAddOrModReq remark(String weworkId, String format) {
        RemarkAddOrModReq req = new RemarkAddOrModReq();
        req.setWeworkId(weworkId);
        req.setFormat(format);
        return req;
    }

    /**
     * type is a primitive int and is always set. Any other argument may be null and is left unset,
     * which the validation tests rely on.
     */
    static AutoReplyMessageDto msg(int type, String message, String url, String title, Integer duration) {
        AutoReplyMessageDto dto = new AutoReplyMessageDto();
        dto.setType(type);
        dto.setMessage(message);
        dto.setUrl(url);
        dto.setTitle(title);
        dto.setDuration(duration);
        return dto;
    }

    static AutoReplyMessageDto text(String message) {
        return msg(1, message, null, null, null);
    }

    /** A join-group card: pairs of robot weworkId and its rooms ("a", "r1,r2", "b", "r3"). */
    static AutoReplyMessageDto joinGroupCard(String... robotsAndRooms) {
        // Type 10 with a maximum member count of 200 and a mutable robot list that the loop fills.
        AutoReplyMessageDto dto = msg(10, null, null, null, null);
        dto.setChatRoomMaxMemberCount(200);
        dto.setList(new ArrayList<>());
        // Arguments are read two at a time, so an odd count makes robotsAndRooms[i + 1] go out of
        // range.
        for (int i = 0; i < robotsAndRooms.length; i += 2) {
            RobotToRoomDto robot = new RobotToRoomDto();
            robot.setWeworkId(robotsAndRooms[i]);
            // "r1,r2" becomes the fixed-size list [r1, r2]. A single room gives a one-element
            // list.
            robot.setChatRoomIds(Arrays.asList(robotsAndRooms[i + 1].split(",")));
            dto.getList().add(robot);
        }
        return dto;
    }

    /** A join-group reply request: pairs of weworkId and its rooms, 10..60 s, one in 2 members. */
    static JoinGroupReplyAddOrModReq joinGroup(Long id, String... weworkIdsAndRooms) {
        JoinGroupReplyAddOrModReq req = new JoinGroupReplyAddOrModReq();
        req.setId(id);
        List<WeworkIdChatRoomIdDto> rooms = new ArrayList<>();
        for (int i = 0; i < weworkIdsAndRooms.length; i += 2) {
            WeworkIdChatRoomIdDto dto = new WeworkIdChatRoomIdDto();
            dto.setWeworkId(weworkIdsAndRooms[i]);
            // A LinkedHashSet drops repeated room ids but keeps their input order.
            dto.setChatRoomIds(new LinkedHashSet<>(Arrays.asList(weworkIdsAndRooms[i + 1].split(","))));
            rooms.add(dto);
        }
        req.setChatRoomList(rooms);
        req.setTimeIntervalMin(10);
        req.setTimeIntervalMax(60);
        req.setMemberInterval(2);
        // At-member is switched on and the message list is a single "welcome" text, which passes
        // text validation.
        req.setIsAtMember(1);
        req.setMessageList(List.of(text("welcome")));
        return req;
    }
}
