/*
 * Exercises, against a running Spring context, how a chat-room live-code group hands out QR codes,
 * and the services the live-code jobs rely on. Each test starts from a fresh signed-in user whose
 * chat-room plan both selects room r1 of robot a and creates rooms. Afterwards the user's plans
 * are disabled. req builds page requests by encoding the group id and room id, and token makes a
 * one-shot page token near the current time.
 */
package com.syrizo.wework.marketing;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.syrizo.common.utils.EncryptUtils;
import com.syrizo.wework.dal.marketing.entity.MarketChatRoom;
import com.syrizo.wework.dto.common.enums.MarketChatRoomStatus;
import com.syrizo.wework.dto.common.enums.MarketingPlanType;
import com.syrizo.wework.marketing.dto.CreateRoomContext;
import com.syrizo.wework.marketing.dto.req.MarketChatRoomQrcodeReq;
import com.syrizo.wework.marketing.dto.resp.MarketChatRoomQrcodeResp;
import com.syrizo.wework.marketing.service.ChatRoomLabelService;
import com.syrizo.wework.marketing.service.LiveCodeContextService;
import com.syrizo.wework.marketing.service.MarketChatRoomQrCodeService;
import com.syrizo.wework.marketing.service.MarketCreateRoomService;
import com.syrizo.wework.marketing.utils.MarketingUtil;
import com.syrizo.wework.wework.WeworkData;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * The chat-room QR code a visitor of the live-code page gets, the group's cached code, and the
 * pieces the live-code jobs stand on: the group's context and lock, room labels, room status.
 */
@SpringBootTest
class LiveCodeQrCodeTest {

    @Autowired
    private MarketingData md;

    @Autowired
    private MarketChatRoomQrCodeService service;

    @Autowired
    private LiveCodeContextService contextService;

    @Autowired
    private ChatRoomLabelService labelService;

    @Autowired
    private MarketCreateRoomService createRoomService;

    @Autowired
    private StringRedisTemplate redis;

    @Value("${spring.redis.key.prefix}")
    private String prefix;

    private WeworkData data;

    private Long planId;

    /**
     * Id of the plan's lowest-numbered group, which every request, cache key and lock below refers
     * to.
     */
    private Long g;

    @BeforeEach
    void create() {
        data = md.newUser();
        planId = md.add(md.roomPlan(true, data.r1));
        g = md.groupId(planId);
    }

    @AfterEach
    void done() {
        md.done();
    }

    private MarketChatRoomQrcodeReq req(String roomId, String token) {
        MarketChatRoomQrcodeReq req = new MarketChatRoomQrcodeReq();
        req.setId(MarketingUtil.encodeId(g));
        // A null room asks for the group's cached code. A given room is encoded with the factor
        // scheme, and the response's room id is read back with strDecode in the tests.
        req.setChatRoomId(roomId == null ? null : EncryptUtils.base64EncodeStrWithFactor(roomId));
        req.setToken(token);
        return req;
    }

    private static String token() {
        // Backdates the token by a random 0 to 100 seconds, so tokens made in quick succession are
        // unlikely to match. The service refuses a token it has already seen.
        return MarketingData.token(System.currentTimeMillis() - (long) (Math.random() * 100_000));
    }

    @Test
    void visitorGetsTheCachedCodeOrTheNamedRoomsCodeOnceATokenAndTheRoomEncoded() {
        // With a cached room and code, a request naming no room gets the cached pair back.
        service.cacheQrcode(g, "cached", "qc");
        MarketChatRoomQrcodeResp resp = service.getQrcode(req(null, token()));
        assertThat(resp.getQrCode()).isEqualTo("qc");
        assertThat(EncryptUtils.strDecode(resp.getChatRoomId())).isEqualTo("cached");

        // Naming room r1 instead serves the code a reported for it just now, not the cached one.
        md.qrcode(data.a, data.r1, "q-r1", new Date());
        resp = service.getQrcode(req(data.r1, token()));
        assertThat(resp.getQrCode()).isEqualTo("q-r1");
        assertThat(EncryptUtils.strDecode(resp.getChatRoomId())).isEqualTo(data.r1);

        // Reusing a token, or sending an id that is not an encoded group id, fails with the
        // illegal-request message.
        String used = token();
        service.getQrcode(req(null, used));
        assertThatThrownBy(() -> service.getQrcode(req(null, used))).hasMessage("非法请求");
        MarketChatRoomQrcodeReq badId = req(null, token());
        badId.setId("x");
        assertThatThrownBy(() -> service.getQrcode(badId)).hasMessage("非法请求");

        // Without a cached code, a room-less request yields null rather than an error. Only a
        // disabled plan raises the expired-activity message.
        service.deleteCache(g);
        assertThat(service.getCachedQrcode(g)).isNull();
        assertThat(service.getQrcode(req(null, token()))).isNull();
        md.jdbc.update("UPDATE marketing_plan SET is_enabled = 0 WHERE id = ?", planId);
        assertThatThrownBy(() -> service.getQrcode(req(null, token()))).hasMessage("活动已失效");
    }

    @Test
    void cacheIsRewrittenOnlyForAnotherCodeAndReportedCodesPreferTheOwnerWithinAWeek() {
        // A different code for the same room replaces the cached one. The Redis key is set to live
        // about a day, more than 86000 seconds.
        service.cacheQrcode(g, "r", "q1");
        service.cacheQrcode(g, "r", "q2");
        assertThat(service.getCachedQrcode(g)).isEqualTo(new MarketChatRoomQrcodeResp("r", "q2"));
        assertThat(redis.getExpire(prefix + ":mg:qr:" + g)).isGreaterThan(86000L);

        CreateRoomContext ctx = contextService.getByGroupId(g);
        // Owner a reported a day ago and b just now, yet the owner's older code still wins. With
        // owner c, who reported nothing, the newest report, b's, is used.
        md.qrcode(data.a, data.r1, "qa", DateUtils.addDays(new Date(), -1));
        md.qrcode(data.b, data.r1, "qb", new Date());
        assertThat(service.getQrcode(ctx, data.r1).getQrcode()).isEqualTo("qa");
        ctx.setOwnerId(data.c);
        assertThat(service.getQrcode(ctx, data.r1).getQrcode()).isEqualTo("qb");
        // Once both reports are eight days old, neither counts and the lookup returns null.
        md.qrcode(data.b, data.r1, "qb", DateUtils.addDays(new Date(), -8));
        md.qrcode(data.a, data.r1, "qa", DateUtils.addDays(new Date(), -8));
        assertThat(service.getQrcode(ctx, data.r1)).isNull();
    }

    @Test
    void contextOfLiveGroupsAndTheirLock() {
        CreateRoomContext ctx = contextService.getByGroupId(g);
        assertThat(ctx).extracting("planId", "planType", "prefix", "startNum", "suffix", "ownerId", "memberCountLimit", "labelIds")
                .containsExactly(planId, MarketingPlanType.CHAT_ROOM_DYNAMIC_QRCODE, "P", 1, "群", data.a, 4, Collections.singletonList("l1"));
        // Limit 4 at 50 percent puts the threshold at 2 members: 1 is below it, 2 reaches it.
        assertThat(ctx.shouldCreate(1)).isFalse();
        assertThat(ctx.shouldCreate(2)).isTrue();
        assertThat(contextService.queryList(MarketingPlanType.CHAT_ROOM_DYNAMIC_QRCODE)).extracting("planGroupId").contains(g);
        // a member plan without a room card has no live rooms
        Long member = md.add(md.memberPlan(data.a));
        assertThat(contextService.getByGroupId(md.groupId(member))).isNull();
        assertThat(contextService.queryList(MarketingPlanType.WEWORK_DYNAMIC_QRCODE)).extracting("planGroupId")
                .doesNotContain(md.groupId(member));

        // lock holds the group through a Redis key joined to the prefix without a colon, and
        // unlock removes that key.
        contextService.lock(g);
        assertThat(redis.hasKey(prefix + "mp:cr:lock:" + g)).isTrue();
        contextService.unlock(g);
        assertThat(redis.hasKey(prefix + "mp:cr:lock:" + g)).isFalse();

        // Disabling the plan makes the group's context lookup return null.
        md.jdbc.update("UPDATE marketing_plan SET is_enabled = 0 WHERE id = ?", planId);
        assertThat(contextService.getByGroupId(g)).isNull();
    }

    @Test
    void roomLabelsAreAddedOnceAndRoomStatusChanges() {
        // Saving adds only labels not yet related to the room. The second call adds just l3 and a
        // null list adds nothing, so three rows remain in insertion order.
        labelService.saveLabelIds(data.signIn.bizId, data.signIn.corpId, "lr" + g, Arrays.asList("l1", "l2"));
        labelService.saveLabelIds(data.signIn.bizId, data.signIn.corpId, "lr" + g, Arrays.asList("l2", "l3"));
        labelService.saveLabelIds(data.signIn.bizId, data.signIn.corpId, "lr" + g, null);
        assertThat(md.jdbc.queryForList("SELECT label_id FROM wework_chat_room_label_relation WHERE chat_room_id = ? ORDER BY id",
                String.class, "lr" + g)).containsExactly("l1", "l2", "l3");

        // Only the id is loaded into the entity, which is enough for abandon and changeStatus to
        // update the row.
        MarketChatRoom room = md.jdbc.queryForObject("SELECT id FROM market_chat_room WHERE plan_group_id = ?",
                (rs, i) -> {
                    MarketChatRoom r = new MarketChatRoom();
                    r.setId(rs.getLong(1));
                    return r;
                }, g);
        // abandon stores the reason. The later change to USED, stored as 2, keeps that reason and
        // also sets the status on the passed object.
        createRoomService.abandon(room, "why");
        createRoomService.changeStatus(room, MarketChatRoomStatus.USED);
        assertThat(room.getStatus()).isEqualTo(2);
        assertThat(md.jdbc.queryForMap("SELECT status, reason FROM market_chat_room WHERE id = ?", room.getId()))
                .containsEntry("status", 2).containsEntry("reason", "why");
    }
}
