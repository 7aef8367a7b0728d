/*
 * Integration tests of WechatService against real tables. Each test picks a random bizId and tag,
 * inserts wework_account, wework_contact and wework_device rows with JdbcTemplate, and checks what
 * the service answers. The link-server test reads the sent command from link_op_log and parses its
 * JSON body into the link server's request type. No rows are deleted, so the tests stay apart only
 * through the random bizId and the tag that every id carries.
 */
package com.syrizo.wework.api.wechat;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson.JSON;
import com.syrizo.wework.api.wechat.dto.AcceptWxFriendReq;
import com.syrizo.wework.api.wechat.dto.FriendReq;
import com.syrizo.wework.api.wechat.dto.FriendResp;
import com.syrizo.wework.api.wechat.dto.WeworkAbility;
import com.syrizo.wework.api.wechat.service.WechatService;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class ApiWechatServiceTest {

    @Autowired
    private WechatService wechatService;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * JUnit creates a new instance for each test method by default, so each test gets its own
     * business id and tag.
     */
    private final long bizId = ThreadLocalRandom.current().nextLong(1_000_000, Long.MAX_VALUE / 2);
    private final String tag = UUID.randomUUID().toString().substring(0, 8);

    private String account(String wechatId) {
        // Ids are ww + tag + wechatId, e.g. tag ab12cd34 and wechat id ab12cd34wx0 give
        // wwab12cd34ab12cd34wx0; the corp id is corp + bizId.
        String weworkId = "ww" + tag + wechatId;
        jdbc.update("INSERT INTO wework_account (wework_id, corp_id, biz_id, wechat_id) VALUES (?, ?, ?, ?)",
                weworkId, "corp" + bizId, bizId, wechatId);
        return weworkId;
    }

    private void contact(String weworkId, String wechatId, int zombie, int deleted) {
        // contact_id is c + wechatId; zombie and deleted fill the is_zombie_fans and is_deleted
        // flags that decide friend status.
        jdbc.update("INSERT INTO wework_contact (wework_id, contact_id, wechat_id, biz_id, is_zombie_fans, is_deleted)"
                + " VALUES (?, ?, ?, ?, ?, ?)", weworkId, "c" + wechatId, wechatId, bizId, zombie, deleted);
    }

    /**
     * Builds a complete accept request; the fixed receive time 1700000000000 ms and the tagged
     * apply content are later compared with the logged command body.
     */
    private AcceptWxFriendReq acceptReq(String robot, String friend) {
        AcceptWxFriendReq req = new AcceptWxFriendReq();
        req.setBizId(bizId);
        req.setUrl("wxroute://" + friend);
        req.setRobotWechatId(robot);
        req.setFriendWechatId(friend);
        req.setAddType(3);
        req.setAddSource("search");
        req.setApplyContent("hello " + tag);
        req.setReceiveTime(new Date(1700000000000L));
        return req;
    }

    @Test
    void abilityIsAskedInBatchesAndIdsWithoutAccountAreNotEnabled() {
        // Sixty tagged ids, of which only index 0 and index 59 get accounts; being a Set, the ids
        // come in no index order.
        Set<String> ids = IntStream.range(0, 60).mapToObj(i -> tag + "wx" + i).collect(Collectors.toSet());
        String first = account(tag + "wx0");
        String last = account(tag + "wx59");

        Map<String, WeworkAbility> result = wechatService.queryHaveWeworkAbility(ids, bizId).stream()
                .collect(Collectors.toMap(WeworkAbility::getWechatId, Function.identity()));
        // Each requested id comes back whether enabled or not: 60 results, 2 enabled, and the rest
        // with a null weworkId.
        assertThat(result).hasSize(60);
        assertThat(result.values()).filteredOn(WeworkAbility::isEnableWework).hasSize(2);
        assertThat(result.get(tag + "wx0").getWeworkId()).isEqualTo(first);
        assertThat(result.get(tag + "wx59").getWeworkId()).isEqualTo(last);
        assertThat(result.get(tag + "wx1").getWeworkId()).isNull();

        // The same wechat id under bizId + 1 is not enabled, so the lookup is limited to the
        // business.
        assertThat(wechatService.queryHaveWeworkAbility(Collections.singleton(tag + "wx0"), bizId + 1).get(0).isEnableWework()).isFalse();
        // An empty set is refused with IllegalArgumentException and exactly this message.
        assertThatThrownBy(() -> wechatService.queryHaveWeworkAbility(Collections.emptySet(), bizId))
                .isInstanceOf(IllegalArgumentException.class).hasMessage("wechatIds is null or empty");
    }

    @Test
    void friendStatusComesFromTheRobotsContacts() {
        // One robot account with three contacts, a live friend, a deleted one and a zombie fan,
        // while stranger has no row.
        String robot = tag + "robot";
        String weworkId = account(robot);
        contact(weworkId, tag + "friend", 0, 0);
        contact(weworkId, tag + "deleted", 0, 1);
        contact(weworkId, tag + "zombie", 1, 0);
        Set<FriendReq> reqs = Stream.of("friend", "deleted", "zombie", "stranger").map(c -> {
            FriendReq req = new FriendReq();
            req.setRobotWechatId(robot);
            req.setContactWechatId(tag + c);
            return req;
        }).collect(Collectors.toSet());

        List<FriendResp> result = wechatService.queryFriendStatus(reqs, bizId);
        // Every response echoes the requested business and robot.
        assertThat(result).hasSize(4).allMatch(r -> r.getBizId() == bizId && robot.equals(r.getRobotWechatId()));
        // Expected codes are 1 friend, 2 deleted, 3 zombie and 0 for no contact row; toMap throws
        // on a duplicate key, so the four contact ids must come back distinct.
        assertThat(result.stream().collect(Collectors.toMap(FriendResp::getContactWechatId, FriendResp::getFriendStatus)))
                .containsEntry(tag + "friend", 1).containsEntry(tag + "deleted", 2)
                .containsEntry(tag + "zombie", 3).containsEntry(tag + "stranger", 0);
    }

    @Test
    void acceptingAFriendSendsTheCommandToTheLinkServer() {
        String robot = tag + "robot";
        String weworkId = account(robot);
        // Gives the account a device row with imei and token; the contact is a zombie fan, unlike
        // the live friend refused in the next test, and this request goes through.
        jdbc.update("INSERT INTO wework_device (wework_id, imei, token) VALUES (?, ?, ?)", weworkId, "imei" + tag, "token" + tag);
        contact(weworkId, tag + "zombie", 1, 0);

        BaseResponse resp = wechatService.acceptFriendInWework(acceptReq(robot, tag + "zombie"));
        // Code 0 is success, and the returned requestId is the key of the logged command.
        assertThat(resp.getCode()).isZero();
        // link_op_log holds the command together with the account, business and corp it was sent
        // for, plus its JSON body.
        Map<String, Object> row = jdbc.queryForMap("SELECT wework_id, biz_id, corp_id, request_body FROM link_op_log WHERE request_id = ?",
                resp.getRequestId());
        assertThat(row).containsEntry("wework_id", weworkId).containsEntry("biz_id", bizId).containsEntry("corp_id", "corp" + bizId);
        // The body is parsed as the link server's own AcceptWxFriendReq, hence the fully qualified
        // name beside the api DTO of the same simple name; on the way, applyContent becomes
        // content and receiveTime becomes receiveDate.
        com.syrizo.wework.link.service.contact.request.AcceptWxFriendReq sent = JSON.parseObject((String) row.get("request_body"),
                com.syrizo.wework.link.service.contact.request.AcceptWxFriendReq.class);
        assertThat(sent.getContent()).isEqualTo("hello " + tag);
        assertThat(sent.getReceiveDate()).isEqualTo(new Date(1700000000000L));
        assertThat(sent.getFriendWechatId()).isEqualTo(tag + "zombie");
        // acceptReq never sets opPlatform, so the 1 is filled in by the service.
        assertThat(sent.getOpPlatform()).isEqualTo(1);
        assertThat(sent.getAddSource()).isEqualTo("search");
    }

    @Test
    void unknownRobotExistingFriendAndIncompleteRequestsAreRefused() {
        // No account has this robot's wechat id, and the refusal comes back as code 401 in the
        // response, not as an exception.
        BaseResponse unknown = wechatService.acceptFriendInWework(acceptReq(tag + "nobody", tag + "f"));
        assertThat(unknown.getCode()).isEqualTo(401L);
        assertThat(unknown.getMsg()).isEqualTo("robotWechatId not exist");

        String robot = tag + "robot";
        contact(account(robot), tag + "friend", 0, 0);
        // A contact with both flags 0 counts as an existing friend and is refused with 401.
        BaseResponse friend = wechatService.acceptFriendInWework(acceptReq(robot, tag + "friend"));
        assertThat(friend.getCode()).isEqualTo(401L);
        assertThat(friend.getMsg()).isEqualTo("have been friend");

        AcceptWxFriendReq noUrl = acceptReq(robot, tag + "other");
        // A url of a single space counts as empty and raises IllegalArgumentException instead of
        // returning a code.
        noUrl.setUrl(" ");
        assertThatThrownBy(() -> wechatService.acceptFriendInWework(noUrl))
                .isInstanceOf(IllegalArgumentException.class).hasMessage("url is null or empty");
    }
}
