/*
 * Drives the marketing service through plans made by the MarketingData helper for a fresh
 * signed-in user. That helper also removes them after each test. A member plan hands out the QR
 * code of one of its accounts, and a room plan uses an account for its rooms. The tests check
 * three things: the group and plan pickers, the entry summary with its encoded group ids, and the
 * account lists with online state and daily quota. They also check the visitor QR code, whose
 * request must carry a token that is fresh, well formed and unused. Stopping a plan with
 * controlMarketing empties what the pickers return.
 */
package com.syrizo.wework.marketing;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.marketing.dto.BaseWeworkIdDto;
import com.syrizo.wework.marketing.dto.MarketingDto;
import com.syrizo.wework.marketing.dto.request.PlanGroupQrcodeReq;
import com.syrizo.wework.marketing.dto.request.RequestMarketPlanListDto;
import com.syrizo.wework.marketing.dto.response.MarketPlanEntryInfoDto;
import com.syrizo.wework.marketing.dto.response.MarketPlanGroupWeworkQrcodeRes;
import com.syrizo.wework.marketing.service.CommonMarketService;
import com.syrizo.wework.marketing.service.MarketingPlanService;
import com.syrizo.wework.marketing.utils.MarketingUtil;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.wework.WeworkData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The plan pickers and entry queries, and the member QR code a visitor of the live-code page gets
 * with a one-shot token.
 */
@SpringBootTest
class CommonMarketServiceTest {

    @Autowired
    private MarketingData md;

    @Autowired
    private CommonMarketService service;

    @Autowired
    private MarketingPlanService planService;

    /**
     * The user's accounts a, b and c, member m1 and room r1 for the current test.
     */
    private WeworkData data;

    @BeforeEach
    void create() {
        data = md.newUser();
    }

    @AfterEach
    void done() {
        md.done();
    }

    /**
     * The group id is encoded with MarketingUtil, as the live-code link carries it.
     */
    private PlanGroupQrcodeReq qrReq(Long groupId, String weworkId, String token) {
        PlanGroupQrcodeReq req = new PlanGroupQrcodeReq();
        req.setId(MarketingUtil.encodeId(groupId));
        req.setWeworkId(weworkId);
        req.setToken(token);
        return req;
    }

    @Test
    void groupsPlansAndConfigChecksForThePickers() throws Exception {
        MarketingDto member = md.memberPlan(data.a, data.b);
        Long memberId = md.add(member);
        Long roomId = md.add(md.roomPlan(true, data.r1));

        // The member plan has one group whose robots are both of its accounts.
        assertThat(service.getPlanGroupList(memberId)).singleElement().satisfies(g -> assertThat(g.getRobotWeworks())
                .extracting("weworkId").containsExactlyInAnyOrder(data.a, data.b));
        // the owner of created rooms and the account of the chosen room are the same: one robot
        assertThat(service.getPlanGroupList(roomId).get(0).getRobotWeworks()).extracting("weworkId").containsExactly(data.a);

        RequestMarketPlanListDto byId = new RequestMarketPlanListDto();
        byId.setId(memberId);
        assertThat(service.getPlanList(byId, LoginUtils.getCurrentUser())).extracting("name").containsExactly(member.getName());
        RequestMarketPlanListDto byName = new RequestMarketPlanListDto();
        // A search by the first five characters of the name finds the plan and fills the page
        // count.
        byName.setName(member.getName().substring(0, 5));
        byName.setPageDto(new PageDto());
        assertThat(service.getPlanList(byName, LoginUtils.getCurrentUser())).extracting("id").containsExactly(memberId);
        assertThat(byName.getPageDto().getCount()).isEqualTo(1);

        // The member plan uses accounts a and b, so their reply settings exist; c is in no plan.
        assertThat(service.existsRemark(data.a)).isTrue();
        assertThat(service.existsAddFriendReply(data.b)).isTrue();
        assertThat(service.existsRemark(data.c)).isFalse();

        // Stopping the plan empties the pickers and clears its accounts' settings: the group list
        // becomes null and the plan list empty.
        planService.controlMarketing(memberId, 0, false);
        assertThat(service.getPlanGroupList(memberId)).isNull();
        assertThat(service.getPlanList(byId, LoginUtils.getCurrentUser())).isEmpty();
        assertThat(service.existsAddFriendReply(data.a)).isFalse();
    }

    @Test
    void entryShowsStatusNumbersAndEncodedGroups() {
        Long id = md.add(md.memberPlan(data.a));
        // Account a gets one friend, m1, through this plan.
        md.friend(id, data.a, data.m1, 2, null);
        MarketPlanEntryInfoDto entry = service.queryMarketPlanById(id);
        // The status reads 2 while the plan runs, 1 once stopped, and 0 for an id that has no
        // plan.
        assertThat(entry.getStatus()).isEqualTo(2);
        assertThat(entry.getNumbers()).isEqualTo(101);
        // groupIdStr decodes back to the group's id; decodeIdStr gives -1 for a string it cannot
        // decode.
        assertThat(MarketingUtil.decodeIdStr(entry.getGroups().get(0).get("groupIdStr"))).isEqualTo(md.groupId(id));
        assertThat(entry.getGroups().get(0)).containsEntry("name", "g1");

        Long rooms = md.add(md.roomPlan(false, data.r1));
        md.member(rooms, data.r1, data.m1, 0);
        assertThat(service.queryMarketPlanById(rooms).getNumbers()).isEqualTo(101);

        planService.controlMarketing(id, 0, false);
        assertThat(service.queryMarketPlanById(id).getStatus()).isEqualTo(1);
        assertThat(service.queryMarketPlanById(-1L).getStatus()).isZero();
        assertThat(MarketingUtil.decodeIdStr("not an id")).isEqualTo(-1L);
    }

    @Test
    void accountsWithOnlineStateAndDailyQuota() {
        BaseWeworkIdDto query = new BaseWeworkIdDto();
        query.setPageDto(new PageDto());
        // Only a and b are listed, with a online and b not, so the page count is 2.
        assertThat(service.queryCreateChatRoomInfos(query)).extracting("weworkId", "online", "status", "leftCount").containsExactly(
                tuple(data.a, true, 0, 100), tuple(data.b, false, 2, 100));
        assertThat(query.getPageDto().getCount()).isEqualTo(2);

        // With a passive-add limit of 0 the quota is used up, so a shows status 1 with its limit
        // message.
        md.jdbc.update("INSERT INTO setting (biz_id, param_name, param_value) VALUES (?, 'everydayPassiveAddFriendsUpperLimit', '0')",
                data.signIn.bizId);
        BaseWeworkIdDto one = new BaseWeworkIdDto();
        one.setWeworkId(data.a);
        assertThat(service.queryAddWeworkInfos(one)).extracting("weworkId", "status", "statusDesc").containsExactly(
                tuple(data.a, 1, "已达上限"));
    }

    @Test
    void memberQrCodeForAVisitorWithAOneShotToken() {
        Long id = md.add(md.memberPlan(data.a, data.b));
        Long groupId = md.groupId(id);
        // Each account's QR code becomes "qr-" plus its id, so the answer shows which account was
        // chosen.
        md.jdbc.update("UPDATE wework_account SET qrcode = CONCAT('qr-', wework_id) WHERE wework_id IN (?, ?)", data.a, data.b);
        // After this a has one friend from the plan and b none, so b is the one with the fewest.
        md.friend(id, data.a, data.m1, 2, null);

        // the member with the fewest friends of this plan
        MarketPlanGroupWeworkQrcodeRes res = service.queryMarketPlanGroupWeworkQrcode(
                qrReq(groupId, null, MarketingData.token(System.currentTimeMillis())));
        assertThat(res.getQrCode()).isEqualTo("qr-" + data.b);
        // The account id is returned encrypted and strDecode gives it back.
        assertThat(com.syrizo.common.utils.EncryptUtils.strDecode(res.getWeworkId())).isEqualTo(data.b);
        // a member named (encoded, as links carry it) is given
        res = service.queryMarketPlanGroupWeworkQrcode(qrReq(groupId, MarketingUtil.encodeWeworkId(data.a),
                MarketingData.token(System.currentTimeMillis() - 1)));
        assertThat(res.getQrCode()).isEqualTo("qr-" + data.a);

        // Each token uses a different timestamp, so every call here has its own token; this one is
        // used once and then refused.
        String used = MarketingData.token(System.currentTimeMillis() - 2);
        service.queryMarketPlanGroupWeworkQrcode(qrReq(groupId, null, used));
        assertThatThrownBy(() -> service.queryMarketPlanGroupWeworkQrcode(qrReq(groupId, null, used)))
                .isInstanceOf(BusinessException.class).hasMessage("非法请求");
        // A token made two hours ago is refused as expired.
        assertThatThrownBy(() -> service.queryMarketPlanGroupWeworkQrcode(qrReq(groupId, null,
                MarketingData.token(System.currentTimeMillis() - 2 * 3600_000L)))).hasMessage("非法请求");
        // A token that is not in the expected form is refused.
        assertThatThrownBy(() -> service.queryMarketPlanGroupWeworkQrcode(qrReq(groupId, null, "bad!"))).hasMessage("非法请求");
        // A room plan's group gives no member QR code and is refused as well.
        Long rooms = md.add(md.roomPlan(false, data.r1));
        assertThatThrownBy(() -> service.queryMarketPlanGroupWeworkQrcode(qrReq(md.groupId(rooms), null,
                MarketingData.token(System.currentTimeMillis())))).hasMessage("非法请求");
    }
}
