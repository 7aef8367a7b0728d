/*
 * Tests that OperateLogCommonService writes operate_log rows and reports, for each user id, the
 * time of that user's latest login. Seeded rows carry a fixed old login date and a later date on
 * an edit entry. Together they show that only login entries count and that the newest login wins.
 */
package com.syrizo.wework.msg.common.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.syrizo.wework.dto.common.enums.OperateLogTypeEnum;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class OperateLogCommonServiceTest {

    @Autowired
    private OperateLogCommonService operateLogCommonService;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void savesLogsAndFindsEachUsersLatestLogin() {
        // A random large user id keeps this run's rows separate, and user + 1 then serves as an id
        // with no rows at all.
        long user = ThreadLocalRandom.current().nextLong(1_000_000, Long.MAX_VALUE / 2);
        jdbc.update("INSERT INTO operate_log (type, create_by, create_time) VALUES (?, ?, '2020-01-01'), (?, ?, '2030-01-01')",
                OperateLogTypeEnum.LOGIN.getValue(), user, OperateLogTypeEnum.EDIT.getValue(), user);
        Date before = new Date(System.currentTimeMillis() - 60_000);
        // The 451-character comment is stored cut to 400 characters, as the CHAR_LENGTH check
        // below shows.
        operateLogCommonService.saveOperateLog(user, "登录", "登录页", OperateLogTypeEnum.LOGIN, "x".repeat(451));
        // This call passes a null log type. The test needs only that it does not throw.
        operateLogCommonService.saveOperateLog(user, "m", "p", null, "ignored");

        assertThat(jdbc.queryForObject("SELECT CHAR_LENGTH(comment) FROM operate_log WHERE create_by = ? AND module = '登录'", Integer.class, user)).isEqualTo(400);
        // Only user has a login, so user + 1 is absent from the map rather than mapped to null.
        Map<Long, Date> recent = operateLogCommonService.queryRecentLoginTimeByUserIds(Set.of(user, user + 1));
        assertThat(recent).containsOnlyKeys(user);
        assertThat(recent.get(user)).isAfter(before).isBefore(new Date(System.currentTimeMillis() + 60_000));
        // An empty id set returns an empty map.
        assertThat(operateLogCommonService.queryRecentLoginTimeByUserIds(Set.of())).isEmpty();
    }
}
