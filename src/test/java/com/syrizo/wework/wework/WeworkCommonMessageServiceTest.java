/*
 * Tests the common message service against the Elasticsearch message index. The tests cover
 * recording and checking message ids, filling file URLs into indexed messages, and reading a
 * message by id. They also cover finding the last content-type-1011 message of a conversation
 * before a given time. The helper indexes messages directly with immediate refresh, and every id
 * ends with a random key.
 */
package com.syrizo.wework.wework;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson.JSON;
import com.syrizo.wework.dal.wework.entity.WeworkFile;
import com.syrizo.wework.msg.common.model.WeworkMessage;
import com.syrizo.wework.wework.dto.message.WeworkMessageIndex;
import com.syrizo.wework.wework.service.WeworkCommonMessageService;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentType;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class WeworkCommonMessageServiceTest {

    @Autowired
    private WeworkCommonMessageService messageService;

    @Autowired
    private RestHighLevelClient es;

    @Value("${elasticsearch.index.weworkMessage}")
    private String messageIndex;

    /**
     * JUnit Jupiter makes a new instance per test method by default, so each test gets its own key
     * and its ids do not collide with other tests or runs.
     */
    private final String k = UUID.randomUUID().toString().substring(0, 8);

    /**
     * The message is indexed with its uniqueId as document id, so es.get can fetch it by that id.
     * It goes through fastjson into a map so fileUrl can be added as an extra field only when
     * given.
     */
    private WeworkMessage message(String uniqueId, String conId, int contentType, String content, long sendTime, String fileUrl)
            throws Exception {
        WeworkMessage message = new WeworkMessage();
        message.setUniqueId(uniqueId);
        message.setWeworkId("w" + k);
        message.setConId(conId);
        message.setContentType(contentType);
        message.setContent(content);
        message.setSendTime(new Date(sendTime));
        Map<String, Object> doc = JSON.parseObject(JSON.toJSONString(message));
        if (fileUrl != null) {
            doc.put("fileUrl", fileUrl);
        }
        // IMMEDIATE refresh makes the document visible to the searches the service runs right
        // after.
        es.index(new IndexRequest(messageIndex, "doc", uniqueId).source(doc, XContentType.JSON)
                .setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE), RequestOptions.DEFAULT);
        return message;
    }

    @Test
    void messageIdsAreRecordedOnceAndFoundById() {
        assertThat(messageService.existsMsgId("id" + k)).isFalse();
        WeworkMessageIndex index = new WeworkMessageIndex();
        index.setUniqueId("id" + k);
        messageService.insertMsgId(index);
        // A second insert of the same id is accepted without error and leaves the id recorded.
        messageService.insertMsgId(index);
        assertThat(messageService.existsMsgId("id" + k)).isTrue();
        // An index entry without a uniqueId and a blank id are both rejected.
        assertThatThrownBy(() -> messageService.insertMsgId(new WeworkMessageIndex())).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> messageService.existsMsgId(" ")).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void fileUrlsAreFilledOnlyIntoIndexedMessagesThatLackOne() throws Exception {
        // f1 is indexed without a fileUrl and f2 with one, while f3 gets a file record but no
        // indexed message.
        message("f1" + k, "c" + k, 3, "", 1000L, null);
        message("f2" + k, "c" + k, 3, "", 1000L, "http://old/f2");
        WeworkFile[] files = new WeworkFile[3];
        for (int i = 0; i < 3; i++) {
            files[i] = new WeworkFile();
            files[i].setId(100L + i);
            files[i].setUniqueId("f" + (i + 1) + k);
            files[i].setFileUrl("http://new/f" + (i + 1) + ".jpg");
            files[i].setFileName("f" + (i + 1) + ".jpg");
            files[i].setContentType(3);
        }
        // Only file 100, for f1, is reported: f2 already had a URL and f3 has no document to fill.
        assertThat(messageService.syncFile2Es(Arrays.asList(files))).containsExactly(100L);
        // The filled document also receives the file's content type 3.
        assertThat(es.get(new GetRequest(messageIndex, "doc", "f1" + k), RequestOptions.DEFAULT).getSource())
                .containsEntry("fileUrl", "http://new/f1.jpg").containsEntry("contentType", 3);
        assertThat(es.get(new GetRequest(messageIndex, "doc", "f2" + k), RequestOptions.DEFAULT).getSource())
                .containsEntry("fileUrl", "http://old/f2");
    }

    @Test
    void messagesAreReadBackAndTheLastFriendNoticeBeforeATimeIsFound() throws Exception {
        // A fixed base time t, with events placed before, at and after it.
        long t = 1_700_000_000_000L;
        message("a" + k, "c" + k, 1011, "older", t - 5000, null);
        message("b" + k, "c" + k, 1011, "latest before", t - 1000, null);
        message("c" + k, "c" + k, 1011, "after", t + 1000, null);
        message("d" + k, "c" + k, 2, "text", t - 500, null);
        message("e" + k, "c" + k, 1011, "itself", t, null);
        message("f" + k, "other" + k, 1011, "other contact", t - 100, null);

        assertThat(messageService.selectByPrimaryKeyFromES("b" + k).getContent()).isEqualTo("latest before");
        assertThat(messageService.selectByPrimaryKeyFromES("none" + k)).isNull();
        // The expected message is the latest type 1011 one of this account and contact before t,
        // excluding the one with id e at t. The later type 2 text, the message after t and the
        // other contact's message are all skipped.
        assertThat(messageService.queryAddFriendBeforeMessage("w" + k, "c" + k, new Date(t), "e" + k))
                .map(WeworkMessage::getContent).contains("latest before");
        // An unknown contact gives an empty Optional, and a null time throws.
        assertThat(messageService.queryAddFriendBeforeMessage("w" + k, "x" + k, new Date(t), "e" + k)).isEmpty();
        assertThatThrownBy(() -> messageService.queryAddFriendBeforeMessage("w" + k, "c" + k, null, "e" + k))
                .isInstanceOf(IllegalArgumentException.class);
    }
}
