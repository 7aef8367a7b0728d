/*
 * Tests LoginService's view of the current user through SignIn, which prepares a request, a
 * response, and the user, role and node rows. The cases are resolving id, business, corp, role,
 * menu codes and managed nodes, and anonymous or signed-out calls. A user whose status is later
 * set to 0 gets a 401 with a body, and a business with status 2 is refused. Switching to another
 * role replaces menus and nodes, and a role the user does not hold is rejected. SignIn is reset
 * after every test.
 */
package com.syrizo.wework.permission;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.syrizo.common.exception.BusinessException;
import com.syrizo.wework.SignIn;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.permission.service.LoginService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class LoginServiceTest {

    @Autowired
    private SignIn signIn;

    @Autowired
    private LoginService loginService;

    @Autowired
    private JdbcTemplate jdbc;

    @AfterEach
    void signOut() {
        signIn.signOut();
    }

    @Test
    void signedInRequestResolvesUserRolesMenusAndNodes() {
        signIn.newUser();
        // Gives the sign-in role one menu code and its node one child. The menus are then exactly
        // that code, and the node ids are the user's node plus this child.
        jdbc.update("INSERT INTO role_menu (role_id, menu_code, biz_id) VALUES (?, 'system', ?)", signIn.roleId, signIn.bizId);
        jdbc.update("INSERT INTO uc_org_node (biz_id, pid, name) VALUES (?, ?, 'child')", signIn.bizId, signIn.nodeId);

        CurrentUserInfo user = loginService.getCurrentUserInfo();
        assertThat(user.getId()).isEqualTo(signIn.userId);
        assertThat(user.getBizId()).isEqualTo(signIn.bizId);
        assertThat(user.getCorpId()).isEqualTo(signIn.corpId);
        assertThat(user.getCurRole().getRoleId()).isEqualTo(signIn.roleId);
        assertThat(user.getMenuCodes()).containsExactly("system");
        assertThat(user.getNodeIds()).hasSize(2).contains(signIn.nodeId);
        // After getCurrentUserInfo has run, the same user is also reached through
        // getUserCombinationInfo with the request and response, and through LoginUtils.
        assertThat(loginService.getUserCombinationInfo(signIn.request, signIn.response).getId()).isEqualTo(signIn.userId);
        assertThat(LoginUtils.getCurrentUser().getId()).isEqualTo(signIn.userId);
    }

    @Test
    void noSignInGivesNoUserAndAGoneUserGets401() {
        signIn.anonymous();
        // Without a signed-in user, both LoginUtils and getUserCombinationInfo give null instead
        // of throwing, and they still do after signOut.
        assertThat(LoginUtils.getCurrentUser()).isNull();
        assertThat(loginService.getUserCombinationInfo(signIn.request, signIn.response)).isNull();
        signIn.signOut();
        assertThat(LoginUtils.getCurrentUser()).isNull();

        signIn.newUser();
        // The first call resolves the user while it is still active. Once status is set to 0, the
        // next getUserCombinationInfo writes status 401 and a non-empty body to the response.
        loginService.getCurrentUserInfo();
        jdbc.update("UPDATE uc_user SET status = 0 WHERE id = ?", signIn.userId);
        loginService.getUserCombinationInfo(signIn.request, signIn.response);
        assertThat(signIn.response.getStatus()).isEqualTo(401);
        assertThat(signIn.response.getContentAsByteArray()).isNotEmpty();
    }

    @Test
    void disabledBusinessIsRefused() {
        signIn.newUser();
        // With the business's status set to 2, getCurrentUserInfo throws BusinessException
        // carrying the message checked below.
        jdbc.update("UPDATE uc_business SET status = 2 WHERE biz_id = ?", signIn.bizId);
        assertThatThrownBy(() -> loginService.getCurrentUserInfo()).isInstanceOf(BusinessException.class).hasMessageContaining("商户不可用");
    }

    @Test
    void changeRoleSwitchesMenusAndRefusesAForeignRole() throws Exception {
        signIn.newUser();
        // The clerk role id is offset by one million from the sign-in role. clerk + 1 is later
        // used as a role the user is never given.
        jdbc.update("INSERT INTO role (id, biz_id, name) VALUES (?, ?, 'clerk')", signIn.roleId + 1_000_000, signIn.bizId);
        long clerk = signIn.roleId + 1_000_000;
        jdbc.update("INSERT INTO uc_org_node (biz_id, pid, name) VALUES (?, ?, 'c1')", signIn.bizId, signIn.nodeId);
        // c1 is found by name within the business, so only one node may be named c1 there.
        long c1 = jdbc.queryForObject("SELECT id FROM uc_org_node WHERE biz_id = ? AND name = 'c1'", Long.class, signIn.bizId);
        jdbc.update("INSERT INTO uc_org_node (biz_id, pid, name) VALUES (?, ?, 'c1 child')", signIn.bizId, c1);
        // The user holds clerk with c1 as its managed node, so after the switch the node ids are
        // c1 and c1's child.
        jdbc.update("INSERT INTO user_role (user_id, role_id, biz_id, manage_node_id) VALUES (?, ?, ?, ?)", signIn.userId, clerk, signIn.bizId, c1);
        jdbc.update("INSERT INTO role_menu (role_id, menu_code, biz_id) VALUES (?, 'groupSend', ?)", clerk, signIn.bizId);

        CurrentUserInfo user = loginService.changeRole(clerk, signIn.request);
        assertThat(user.getCurRole().getRoleId()).isEqualTo(clerk);
        assertThat(user.getMenuCodes()).containsExactly("groupSend");
        // the role's managed node and its child, not the root the sign-in role managed
        assertThat(user.getNodeIds()).hasSize(2).contains(c1).doesNotContain(signIn.nodeId);
        // The switch holds: a later getCurrentUserInfo on the same request still reports clerk.
        assertThat(loginService.getCurrentUserInfo().getCurRole().getRoleId()).isEqualTo(clerk);
        // Switching to clerk + 1, which has no user_role row for this user, throws
        // BusinessException.
        assertThatThrownBy(() -> loginService.changeRole(clerk + 1, signIn.request)).isInstanceOf(BusinessException.class);
    }
}
