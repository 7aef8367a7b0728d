/*
 * Feeds WeworkMessage objects to AddFriendMessageService.handleAddFriendMessage and checks the
 * statistic_add_friend_record rows it writes. Each message is first indexed into the Elasticsearch
 * message index, sometimes after an earlier content-type-1011 message in the same conversation.
 * The outcome for the same text changes with that earlier message. The cases cover which texts and
 * content types give a record and of which type, that a repeated message adds nothing, and that a
 * message from another corp is recorded with customer_id -1.
 */
package com.syrizo.wework.reply;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.alibaba.fastjson.JSON;
import com.syrizo.wework.msg.common.model.WeworkMessage;
import com.syrizo.wework.reply.service.AddFriendMessageService;
import com.syrizo.wework.wework.WeworkData;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class AddFriendMessageServiceTest {

    @Autowired
    private AddFriendMessageService service;

    @Autowired
    private WeworkData data;

    @Autowired
    private RestHighLevelClient es;

    @Value("${elasticsearch.index.weworkMessage}")
    private String messageIndex;

    @AfterEach
    void signOut() {
        data.signIn.signOut();
    }

    /** A message of account a from conId, sent a minute ago (so the earlier-message lookup is not retried). */
    private WeworkMessage message(String uniqueId, String conId, Integer contentType, String content) {
        WeworkMessage m = new WeworkMessage();
        m.setUniqueId(uniqueId + data.a);
        // requestId is rq plus the unsuffixed id, while the record's request_id column holds the
        // uniqueId, as the stranger check below queries it.
        m.setRequestId("rq" + uniqueId);
        m.setWeworkId(data.a);
        m.setCorpId(data.signIn.corpId);
        m.setConId(conId + data.a);
        m.setContentType(contentType);
        m.setContent(content);
        // The message is sent a minute in the past, and handle places the earlier message one
        // second before it.
        m.setSendTime(new Date(System.currentTimeMillis() - 60_000));
        return m;
    }

    private void index(WeworkMessage m) throws Exception {
        // Round-tripping through fastjson gives the indexed document the same field names as
        // WeworkMessage's JSON form.
        Map<String, Object> doc = JSON.parseObject(JSON.toJSONString(m));
        // The IMMEDIATE refresh makes the document searchable as soon as index returns, so the
        // handling that follows can find it.
        es.index(new IndexRequest(messageIndex, "doc", m.getUniqueId()).source(doc, XContentType.JSON)
                .setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE), RequestOptions.DEFAULT);
    }

    /** Indexes the message (as the message pipeline does) after an earlier 1011 one when given, then handles it. */
    private void handle(WeworkMessage m, String earlierContent) throws Exception {
        if (earlierContent != null) {
            // The earlier message is built with an empty conId, then given m's conId and a send
            // time one second before m.
            WeworkMessage earlier = message("e" + m.getUniqueId(), "", 1011, earlierContent);
            earlier.setConId(m.getConId());
            earlier.setSendTime(new Date(m.getSendTime().getTime() - 1000));
            index(earlier);
        }
        index(m);
        service.handleAddFriendMessage(m);
    }

    private List<Map<String, Object>> records() {
        // Ordering by to_id lets the expected tuples be listed from c1 upward.
        return data.jdbc.queryForList("SELECT to_id, type, customer_id FROM statistic_add_friend_record WHERE from_id = ? ORDER BY to_id",
                data.a);
    }

    @Test
    void eachKindOfFriendEventWritesOneRecordOfItsType() throws Exception {
        data.create();
        String joined = "你已添加了小王，现在可以开始聊天了。";
        String mobile = "我通过了你的朋友验证请求，现在我们可以开始聊天了";
        handle(message("u1", "c1", 2, mobile), null);
        handle(message("u2", "c2", 1011, "小李刚刚把你添加到通讯录，现在可以开始聊天了"), null);
        handle(message("u3", "c3", 1011, joined), null);
        // The same joined text gives type 2 after the earlier text used here and no record after
        // the one used for c5. It stays type 1 after the unrelated earlier text used for c6.
        handle(message("u4", "c4", 1011, joined), "以上是打招呼内容");
        handle(message("u5", "c5", 1011, joined), "小赵刚刚把你添加到通讯录，现在可以开始聊天了");
        handle(message("u6", "c6", 1011, joined), "某个其他提示");
        // This text, like the joined text in a content-type-2 message for c8, writes no record.
        handle(message("u7", "c7", 1011, "请先发送联系人验证请求，对方验证通过后，才能聊天"), null);
        handle(message("u8", "c8", 2, joined), null);
        // u9 has a null content type and is handled without indexing, and it writes nothing.
        service.handleAddFriendMessage(message("u9", "c9", null, joined));
        // Handling u1 again adds no second record for c1.
        service.handleAddFriendMessage(message("u1", "c1", 2, mobile));

        // Only c1, c3 and c6 are recorded as type 1, and c2 and c4 as type 2, all with the
        // signed-in bizId. c5, c7, c8 and c9 have no row.
        assertThat(records()).extracting(r -> r.get("to_id"), r -> r.get("type"), r -> r.get("customer_id")).containsExactly(
                tuple("c1" + data.a, 1, data.signIn.bizId),
                tuple("c2" + data.a, 2, data.signIn.bizId),
                tuple("c3" + data.a, 1, data.signIn.bizId),
                tuple("c4" + data.a, 2, data.signIn.bizId),
                tuple("c6" + data.a, 1, data.signIn.bizId));

        WeworkMessage stranger = message("u10", "c10", 2, mobile);
        stranger.setCorpId("other");
        // From a corp other than the signed-in one, the message is still recorded, with
        // customer_id -1, and is found by its uniqueId in request_id.
        service.handleAddFriendMessage(stranger);
        assertThat(data.jdbc.queryForObject("SELECT customer_id FROM statistic_add_friend_record WHERE request_id = ?", Long.class,
                stranger.getUniqueId())).isEqualTo(-1L);
    }
}
