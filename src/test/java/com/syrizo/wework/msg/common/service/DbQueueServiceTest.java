/*
 * Exercises DbQueueService in a Spring Boot context. Queue rows are inserted under two random
 * first keys, then read back by one key pair and by a batch of key pairs. One row is then deleted,
 * and the test checks that it drops out of lookups.
 */
package com.syrizo.wework.msg.common.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.syrizo.wework.dal.common.entity.Queue;
import com.syrizo.wework.dal.common.entity.dto.KeysReq;
import com.syrizo.wework.msg.common.enums.QueueType;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class DbQueueServiceTest {

    @Autowired
    private DbQueueService dbQueueService;

    @Test
    void insertQueryByKeysAndSoftDelete() {
        // Random UUID keys keep rows from other runs out of every count asserted below.
        String k1 = UUID.randomUUID().toString(), other = UUID.randomUUID().toString();
        assertThat(dbQueueService.insert(k1, "a", Map.of("contactId", "c1"), QueueType.AcceptWxFriend)).isEqualTo(1);
        dbQueueService.insert(k1, "b", Map.of("contactId", "c2"), QueueType.AcceptWxFriend);
        dbQueueService.insert(other, "a", Map.of("contactId", "c3"), QueueType.AcceptWxFriend);

        List<Queue> a = dbQueueService.queryByKeys(k1, "a", QueueType.AcceptWxFriend);
        assertThat(a).hasSize(1);
        assertThat(a.get(0).getBody()).contains("\"contactId\" : \"c1\"");
        assertThat(a.get(0).getmKey2()).isEqualTo("a");
        assertThat(a.get(0).getmType()).isEqualTo(QueueType.AcceptWxFriend.getType());
        // A null second key matches both rows under k1, so the second key filters only when it is
        // given.
        assertThat(dbQueueService.queryByKeys(k1, null, QueueType.AcceptWxFriend)).hasSize(2);

        // Only k1 and other come back, one row each: (k1, b) matches one row, (other, null)
        // matches one row, and the pair with an empty first key matches nothing.
        List<Queue> batch = dbQueueService.queryByKeysList(List.of(new KeysReq(k1, "b"), new KeysReq(other, null), new KeysReq("", "a")),
                QueueType.AcceptWxFriend);
        assertThat(batch).extracting(Queue::getmKey).containsExactlyInAnyOrder(k1, other);

        assertThat(dbQueueService.deleteById(a.get(0).getId())).isEqualTo(1);
        // Deleting the same id a second time affects zero rows.
        assertThat(dbQueueService.deleteById(a.get(0).getId())).isZero();
        assertThat(dbQueueService.queryByKeys(k1, "a", QueueType.AcceptWxFriend)).isEmpty();
    }
}
