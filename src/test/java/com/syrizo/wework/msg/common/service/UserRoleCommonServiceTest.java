/*
 * Checks which org nodes and users the signed-in user manages. SignIn sets the current user, and
 * JdbcTemplate builds a node tree under that user's node. An anonymous caller manages nothing. A
 * signed-in user manages its own node and every descendant, and the managed users are the caller
 * plus staff placed on a descendant node. SignIn is reset after each test.
 */
package com.syrizo.wework.msg.common.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.wework.SignIn;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class UserRoleCommonServiceTest {

    @Autowired
    private SignIn signIn;

    @Autowired
    private UserRoleCommonService userRoleCommonService;

    @Autowired
    private UserCommonService userCommonService;

    @Autowired
    private JdbcTemplate jdbc;

    @AfterEach
    void signOut() {
        signIn.signOut();
    }

    @Test
    void managedNodesIncludeDescendantsAndManagedUsersIncludeSelf() {
        signIn.anonymous();
        assertThat(userRoleCommonService.getManageNodeIds()).isEmpty();

        signIn.newUser();
        // child sits under the user's node and grandChild under child. The root node with a null
        // parent lies outside that subtree and must not appear in the result.
        long child = node(signIn.nodeId), grandChild = node(child);
        node(null);
        jdbc.update("INSERT INTO uc_user (biz_id, node_id, name) VALUES (?, ?, 'staff')", signIn.bizId, grandChild);
        // MAX(id) for this biz_id picks up the staff row just inserted.
        long staff = jdbc.queryForObject("SELECT MAX(id) FROM uc_user WHERE biz_id = ?", Long.class, signIn.bizId);

        assertThat(userRoleCommonService.getManageNodeIds()).containsExactlyInAnyOrder(signIn.nodeId, child, grandChild);
        assertThat(userRoleCommonService.getManageUserIds()).containsExactlyInAnyOrder(signIn.userId, staff);
        // The unknown id -1 is skipped rather than failing, so exactly two names come back.
        assertThat(userCommonService.queryUserByIds(List.of(signIn.userId, staff, -1L))).extracting(UserRespDto::getName)
                .containsExactlyInAnyOrder(signIn.loginName, "staff");
        assertThat(userCommonService.queryUserByIds(List.of())).isEmpty();
    }

    /**
     * Inserts an org node under pid (null for a root) in the signed-in business. It returns the
     * new node's id by taking the largest id for that business.
     */
    private long node(Long pid) {
        jdbc.update("INSERT INTO uc_org_node (biz_id, pid, name) VALUES (?, ?, 'n')", signIn.bizId, pid);
        return jdbc.queryForObject("SELECT MAX(id) FROM uc_org_node WHERE biz_id = ?", Long.class, signIn.bizId);
    }
}
