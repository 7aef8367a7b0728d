/*
 * Tests WeworkChatRoomCommonService.queryChatRoomBatch, which looks up report chat rooms for pairs
 * of robot and chat-room ids within one corp and business. The seeded rows include one room marked
 * deleted and one room in another business. The request repeats a pair and includes a blank robot
 * id. The test checks that each match comes back once and that deleted rooms are still returned.
 */
package com.syrizo.wework.msg.common.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.syrizo.wework.dal.wework.dto.ChatRoomBasicInfoDto;
import com.syrizo.wework.dto.common.dto.WeworkAndChatRoomDto;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class WeworkChatRoomCommonServiceTest {

    @Autowired
    private WeworkChatRoomCommonService weworkChatRoomCommonService;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void queryChatRoomBatchGroupsByRobotAndDropsDuplicates() {
        // A random biz id isolates this run, and biz + 1 gives a second business whose room must
        // not match.
        long biz = ThreadLocalRandom.current().nextLong(1_000_000, Long.MAX_VALUE / 2);
        String r1 = "r1" + UUID.randomUUID(), r2 = "r2" + UUID.randomUUID();
        room(r1, "c1", biz, 0);
        room(r1, "c2", biz, 1);
        room(r2, "c1", biz, 0);
        // The room c3 under r2 belongs to business biz + 1 and corp "corp" + (biz + 1), so a query
        // for biz leaves it out.
        room(r2, "c3", biz + 1, 0);

        // The repeated (r1, c1) pair yields one row, and the pair with a blank robot id matches
        // nothing.
        List<ChatRoomBasicInfoDto> rooms = weworkChatRoomCommonService.queryChatRoomBatch(List.of(pair(r1, "c1"), pair(r1, "c2"),
                pair(r1, "c1"), pair(r2, "c1"), pair(r2, "c3"), pair(" ", "c1")), "corp" + biz, biz);
        // c2 comes back with wasDeleted 1, so deleted rooms are returned with their flag instead
        // of being filtered out.
        assertThat(rooms).extracting(r -> r.getRobotWeworkId() + "/" + r.getChatRoomId() + "/" + r.getWasDeleted() + "/" + r.getNickname())
                .containsExactlyInAnyOrder(r1 + "/c1/0/room c1", r1 + "/c2/1/room c2", r2 + "/c1/0/room c1");
        // An empty pair list gives an empty result.
        assertThat(weworkChatRoomCommonService.queryChatRoomBatch(List.of(), "x", biz)).isEmpty();
    }

    private void room(String robot, String chatRoom, long biz, int deleted) {
        jdbc.update("INSERT INTO wework_report_chat_room (wework_id, chat_room_id, nickname, member_count, biz_id, corp_id, is_deleted)"
                + " VALUES (?, ?, ?, 3, ?, ?, ?)", robot, chatRoom, "room " + chatRoom, biz, "corp" + biz, deleted);
    }

    private static WeworkAndChatRoomDto pair(String robot, String chatRoom) {
        WeworkAndChatRoomDto dto = new WeworkAndChatRoomDto();
        dto.setRobotWeworkId(robot);
        dto.setChatRoomId(chatRoom);
        return dto;
    }
}
