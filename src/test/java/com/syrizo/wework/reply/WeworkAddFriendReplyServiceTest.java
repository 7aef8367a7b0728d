/*
 * Tests the add-friend auto-reply service. A reply row in logic_auto_reply is linked to accounts
 * through logic_reply_wework_id and to labels through logic_add_friend_reply_label, and each row
 * has an is_deleted flag. The helpers read only live rows. The tests cover four things: batchAdd
 * replacing an account's reply while keeping its switch, mod updating in place and changing only
 * the labels that differ, detail resolving labels and rooms, and request validation with isolation
 * between users.
 */
package com.syrizo.wework.reply;

import static com.syrizo.wework.reply.ReplyTestSupport.enable;
import static com.syrizo.wework.reply.ReplyTestSupport.joinGroupCard;
import static com.syrizo.wework.reply.ReplyTestSupport.text;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.syrizo.wework.dto.common.dto.LabelIdAndNameDto;
import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;
import com.syrizo.wework.reply.dto.req.ConfigIdReqDto;
import com.syrizo.wework.reply.dto.req.ReplyAddOrModReq;
import com.syrizo.wework.reply.dto.resp.FriendReplyDetailResp;
import com.syrizo.wework.reply.service.WeworkAddFriendReplyService;
import com.syrizo.wework.wework.WeworkData;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class WeworkAddFriendReplyServiceTest {

    @Autowired
    private WeworkData data;

    @Autowired
    private WeworkAddFriendReplyService service;

    @BeforeEach
    void create() {
        data.create();
    }

    @AfterEach
    void signOut() {
        data.signIn.signOut();
    }

    /**
     * Fixed delays of 5 and 7 seconds with first-message reply on. The label switch is 1 only when
     * labelIds is non-empty, so callers get a valid request unless they change it.
     */
    private ReplyAddOrModReq req(Set<String> labelIds, AutoReplyMessageDto... messages) {
        ReplyAddOrModReq req = new ReplyAddOrModReq();
        req.setDelayOnAcceptFriend(5);
        req.setDelayOnFirstMsg(7);
        req.setIsEnableFirstMsgReply(1);
        req.setIsEnableFirstMsgLabel(labelIds.isEmpty() ? 0 : 1);
        req.setLabelIds(labelIds);
        req.setMessageList(List.of(messages));
        return req;
    }

    /** The live reply of the account: id, is_enabled, message. */
    private Map<String, Object> reply(String weworkId) {
        // queryForMap throws when the account has no live reply or more than one. Each call
        // therefore also asserts exactly one live link.
        return data.jdbc.queryForMap("SELECT r.id, r.is_enabled, r.message FROM logic_reply_wework_id w JOIN logic_auto_reply r"
                + " ON r.id = w.reply_id WHERE w.wework_id = ? AND w.is_deleted = 0 AND r.is_deleted = 0", weworkId);
    }

    private List<String> labels(Object replyId) {
        // Sorted by label_id so containsExactly does not depend on insertion order.
        return data.jdbc.queryForList("SELECT label_id FROM logic_add_friend_reply_label WHERE reply_id = ? AND is_deleted = 0"
                + " ORDER BY label_id", String.class, replyId);
    }

    private FriendReplyDetailResp detail(Object id) {
        ConfigIdReqDto req = new ConfigIdReqDto();
        // JDBC maps give the id as some Number, which is turned into a long for the request.
        req.setId(((Number) id).longValue());
        return service.detail(req);
    }

    @Test
    void batchAddGivesEachAccountItsOwnReplyKeepingItsSwitch() {
        // Enabling a first gives it a reply whose id is kept as old, with its switch on.
        service.enable(enable(null, data.a, 1));
        Object old = reply(data.a).get("id");
        // Only l1 has a label row, so detail names just 'vip' even though both l1 and l2 are
        // linked.
        data.jdbc.update("INSERT INTO wework_label (label_id, tag_name, biz_id, corp_id) VALUES ('l1', 'vip', ?, ?)",
                data.signIn.bizId, data.signIn.corpId);

        // batchAdd marks a's old reply is_deleted 1 and gives each account a new one. a keeps
        // is_enabled 1 from its earlier switch, and b, which had none, gets 0.
        service.batchAdd(withAccounts(req(Set.of("l1", "l2"), text("hi"), joinGroupCard(data.a, data.r1)), data.a, data.b));

        assertThat(data.jdbc.queryForObject("SELECT is_deleted FROM logic_auto_reply WHERE id = ?", Integer.class, old)).isEqualTo(1);
        Map<String, Object> a = reply(data.a);
        Map<String, Object> b = reply(data.b);
        assertThat(a.get("is_enabled")).isEqualTo(1);
        assertThat(b.get("is_enabled")).isEqualTo(0);
        // b's stored message has the text but not room r1 from the join-group card that names
        // robot a.
        assertThat((String) b.get("message")).contains("hi").doesNotContain(data.r1);
        assertThat(labels(b.get("id"))).containsExactly("l1", "l2");

        FriendReplyDetailResp detail = detail(a.get("id"));
        assertThat(detail.getWeworkId()).isEqualTo(data.a);
        assertThat(detail.getIsEnabled()).isEqualTo(1);
        assertThat(detail.getDelayOnAcceptFriend()).isEqualTo(5);
        assertThat(detail.getDelayOnFirstMsg()).isEqualTo(7);
        assertThat(detail.getIsEnableFirstMsgLabel()).isEqualTo(1);
        assertThat(detail.getLabels()).extracting(LabelIdAndNameDto::getName).containsExactly("vip");
        assertThat(detail.getMessageList()).extracting(AutoReplyMessageDto::getType).containsExactly(1, 10);
        // detail resolves room r1 to a nickname beginning with "room ".
        assertThat(detail.getMessageList().get(1).getList().get(0).getChatRoomList().get(0).getNickname()).startsWith("room ");
    }

    /**
     * weworkId takes the first argument. Set.of throws IllegalArgumentException on repeated ids.
     */
    private static ReplyAddOrModReq withAccounts(ReplyAddOrModReq req, String... weworkIds) {
        req.setWeworkIds(Set.of(weworkIds));
        req.setWeworkId(weworkIds[0]);
        return req;
    }

    @Test
    void modCreatesADisabledReplyThenChangesOnlyTheLabelsThatDiffer() {
        // The first mod on an account with no reply creates one that is switched off.
        service.mod(withAccounts(req(Set.of("l1", "l2"), text("one")), data.a));
        Map<String, Object> first = reply(data.a);
        assertThat(first.get("is_enabled")).isEqualTo(0);
        // The id of l2's link row is kept so the next step can show the row is reused.
        Object keptLabel = data.jdbc.queryForObject("SELECT id FROM logic_add_friend_reply_label WHERE reply_id = ? AND label_id = 'l2'",
                Long.class, first.get("id"));

        // The second mod keeps the reply id and replaces the message. From {l1, l2} to {l2, l3},
        // only l1 is removed and l3 added, and l2 keeps its original row id.
        service.mod(withAccounts(req(Set.of("l2", "l3"), text("two")), data.a));
        Map<String, Object> second = reply(data.a);
        assertThat(second.get("id")).isEqualTo(first.get("id"));
        assertThat((String) second.get("message")).contains("two");
        assertThat(labels(second.get("id"))).containsExactly("l2", "l3");
        assertThat(data.jdbc.queryForObject("SELECT id FROM logic_add_friend_reply_label WHERE reply_id = ? AND label_id = 'l2'"
                + " AND is_deleted = 0", Long.class, first.get("id"))).isEqualTo(keptLabel);

        // An empty label set removes every live label, and detail then lists none.
        service.mod(withAccounts(req(Set.of(), text("three")), data.a));
        assertThat(labels(second.get("id"))).isEmpty();
        assertThat(detail(second.get("id")).getLabels()).isEmpty();
    }

    @Test
    void badRequestsAndOtherTenantsRepliesAreRefused() {
        ReplyAddOrModReq req = withAccounts(req(Set.of(), text("x")), data.a);
        // The accept delay must be 3 to 7200 seconds: 2 is refused by mod and 7201 by batchAdd.
        req.setDelayOnAcceptFriend(2);
        assertThatThrownBy(() -> service.mod(req)).hasMessage("通过验证后发送欢迎语最小值为3秒");
        req.setDelayOnAcceptFriend(7201);
        assertThatThrownBy(() -> service.batchAdd(req)).hasMessage("通过验证后发送欢迎语最大值为7200秒");
        ReplyAddOrModReq noLabels = withAccounts(req(Set.of(), text("x")), data.a);
        // The label switch on with no labels is refused. batchAdd refuses an empty account set,
        // and it also refuses a blank text message through message validation.
        noLabels.setIsEnableFirstMsgLabel(1);
        assertThatThrownBy(() -> service.mod(noLabels)).hasMessage("没有选择标签");
        noLabels.setWeworkIds(Set.of());
        assertThatThrownBy(() -> service.batchAdd(noLabels)).hasMessage("没有选择成员");
        assertThatThrownBy(() -> service.batchAdd(withAccounts(req(Set.of(), text(" ")), data.a))).hasMessage("文本内容不能为空");
        // Only 0 and 1 are accepted as switch values.
        assertThatThrownBy(() -> service.enable(enable(null, data.a, 2))).hasMessage("是否开启值不合法");

        service.enable(enable(null, data.a, 1));
        Object id = reply(data.a).get("id");
        // After switching to a new user, the first user's reply is reported as not existing.
        data.signIn.newUser();
        assertThatThrownBy(() -> detail(id)).hasMessage("回复配置不存在");
    }
}
