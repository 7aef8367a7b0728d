/*
 * Boot smoke test that loads the whole context, checks that all four link service interfaces are
 * served by one bean, and checks that three expected tables exist in the current schema.
 */
package com.syrizo.wework;

import static org.assertj.core.api.Assertions.assertThat;

import com.syrizo.wework.link.service.ContactService;
import com.syrizo.wework.link.service.ConversationService;
import com.syrizo.wework.link.service.MessageService;
import com.syrizo.wework.link.service.OperateService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class WeworkApplicationTest {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void startsAgainstMariaDbAndRedisWithOneLinkServer() {
        // Each getBean by type must return the very object found for OperateService; a second
        // candidate bean for any of these types would make that lookup ambiguous and fail.
        Object link = context.getBean(OperateService.class);
        assertThat(context.getBean(ContactService.class)).isSameAs(link);
        assertThat(context.getBean(ConversationService.class)).isSameAs(link);
        assertThat(context.getBean(MessageService.class)).isSameAs(link);
        // Only tables in the current schema are counted, so a count of 3 means link_op_log,
        // wework_device and setting all exist there.
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = DATABASE()"
                + " AND table_name IN ('link_op_log', 'wework_device', 'setting')", Integer.class)).isEqualTo(3);
    }
}
