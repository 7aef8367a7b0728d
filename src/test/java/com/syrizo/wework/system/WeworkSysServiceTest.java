/*
 * Runs the system service inside the Spring context against the real database and checks the
 * results with plain SQL. One test initializes a business and then replaces its menu set. The
 * initialization covers menus, the system role, user-role links and settings. The other test
 * checks that a menu update on a business without a role creates one. Each test seeds its own menu
 * rows under a random prefix and uses a random business id, so its rows stay apart from those of
 * other runs.
 */
package com.syrizo.wework.system;

import static org.assertj.core.api.Assertions.assertThat;

import com.syrizo.wework.system.dto.InitSystemInfoReqDto;
import com.syrizo.wework.system.dto.UpdateBizMenuCodeDto;
import com.syrizo.wework.system.service.WeworkSysService;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class WeworkSysServiceTest {

    @Autowired
    private WeworkSysService weworkSysService;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void initSystemBaseInfoThenUpdateMenuCodes() {
        // The business id is drawn from a wide random range because nothing here removes the rows
        // the test writes.
        long biz = ThreadLocalRandom.current().nextLong(1_000_000, Long.MAX_VALUE / 2);
        // The shared eight-character prefix means the ordered assertions below sort by suffix
        // alone, so reply comes before send and send before top.
        String p = UUID.randomUUID().toString().substring(0, 8);
        String top = p + "-top", send = p + "-send", reply = p + "-reply";
        jdbc.update("INSERT INTO menu (code, p_code, name) VALUES (?, NULL, 'top'), (?, ?, 'send'), (?, ?, 'reply')", top, send, top, reply, top);

        InitSystemInfoReqDto init = new InitSystemInfoReqDto();
        init.setBizId(biz);
        // The unknown code has no row in menu, so initialization is expected to drop it instead of
        // copying it.
        init.setMenuCodes(List.of(top, send, p + "-unknown"));
        init.setAdminUserId(11L);
        init.setSysUserId(12L);
        init.setOrgId(13L);
        weworkSysService.initSystemBaseInfo(init);

        // Each row is flattened to code<parent:name, and COALESCE turns top's null parent into an
        // empty string, giving e.g. xxxx-top<:top.
        assertThat(jdbc.queryForList("SELECT CONCAT(code, '<', COALESCE(p_code, ''), ':', name) FROM biz_menu WHERE biz_id = ? ORDER BY code", String.class, biz))
                .containsExactly(send + "<" + top + ":send", top + "<:top");
        // queryForObject throws unless exactly one row matches, so this also proves init made a
        // single system role with that fixed name.
        Long role = jdbc.queryForObject("SELECT id FROM role WHERE biz_id = ? AND is_system = 1 AND name = '商户最高管理员'", Long.class, biz);
        // Both users, admin 11 and system 12, must be linked to the role with org id 13 as their
        // managed node.
        assertThat(jdbc.queryForList("SELECT CONCAT(user_id, '/', manage_node_id) FROM user_role WHERE biz_id = ? AND role_id = ? ORDER BY user_id", String.class, biz, role))
                .containsExactly("11/13", "12/13");
        assertThat(codes("SELECT menu_code FROM role_menu WHERE role_id = ? AND is_deleted = 0 ORDER BY menu_code", role)).containsExactly(send, top);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM setting WHERE biz_id = ?", Integer.class, biz)).isEqualTo(20);

        UpdateBizMenuCodeDto update = new UpdateBizMenuCodeDto();
        update.setBizId(biz);
        // Replacing the set drops send and adds reply, and the role's live menus must follow the
        // business's live menus.
        update.setMenuCodes(List.of(top, reply));
        weworkSysService.updateMenuCodes(update);
        assertThat(codes("SELECT code FROM biz_menu WHERE biz_id = ? AND is_deleted = 0 ORDER BY code", biz)).containsExactly(reply, top);
        assertThat(codes("SELECT menu_code FROM role_menu WHERE role_id = ? AND is_deleted = 0 ORDER BY menu_code", role)).containsExactly(reply, top);
    }

    @Test
    void aRoleMadeByAMenuUpdateGetsEveryMenuOfTheBusiness() {
        long biz = ThreadLocalRandom.current().nextLong(1_000_000, Long.MAX_VALUE / 2);
        String p = UUID.randomUUID().toString().substring(0, 8);
        String top = p + "-top", send = p + "-send";
        jdbc.update("INSERT INTO menu (code, p_code, name) VALUES (?, NULL, 'top'), (?, ?, 'send')", top, send, top);
        // The business has one menu but no role, so the update below has to create the system role
        // itself.
        jdbc.update("INSERT INTO biz_menu (biz_id, code, name) VALUES (?, ?, 'top')", biz, top);

        UpdateBizMenuCodeDto update = new UpdateBizMenuCodeDto();
        update.setBizId(biz);
        update.setMenuCodes(List.of(top, send));
        weworkSysService.updateMenuCodes(update);
        Long role = jdbc.queryForObject("SELECT id FROM role WHERE biz_id = ? AND is_system = 1", Long.class, biz);
        // The created role gets every menu of the update, not only the one seeded before it.
        assertThat(codes("SELECT menu_code FROM role_menu WHERE role_id = ? AND is_deleted = 0 ORDER BY menu_code", role)).containsExactly(send, top);
    }

    private List<String> codes(String sql, Object arg) {
        return jdbc.queryForList(sql, String.class, arg);
    }
}
