/*
 * Spring Boot integration test that runs UserService against the real database, using JdbcTemplate
 * to set up rows and check state directly. SignIn creates users and exposes the current merchant's
 * ids, and it is signed out after each test. One flow covers add, duplicate rejection, role
 * assignment within and across merchants, listing with roles and bound accounts, role detail,
 * nickname change, password reset and deletion. Later steps depend on rows made by earlier ones,
 * so their order must be kept.
 */
package com.syrizo.wework.system;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.user.center.api.dto.req.UserAddReqDto;
import com.syrizo.user.center.api.dto.req.UserBaseReqDto;
import com.syrizo.user.center.api.dto.req.UserListReqDto;
import com.syrizo.user.center.api.dto.req.UserModReqDto;
import com.syrizo.wework.SignIn;
import com.syrizo.wework.msg.common.dto.UserRoleRespDto;
import com.syrizo.wework.system.dto.request.UserRoleReqDto;
import com.syrizo.wework.system.dto.response.UserListRespDto;
import com.syrizo.wework.system.service.UserService;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class UserServiceTest {

    @Autowired
    private SignIn signIn;

    @Autowired
    private UserService userService;

    @Autowired
    private JdbcTemplate jdbc;

    @AfterEach
    void signOut() {
        signIn.signOut();
    }

    @Test
    void addListModSetRolesResetAndDeleteAUser() {
        // The first user belongs to a different merchant. The second newUser call sets the signIn
        // fields (bizId, nodeId, corpId, roleId, userId) that the rest of the test uses.
        long otherMerchantsUser = signIn.newUser().userId;
        signIn.newUser();
        // Adds a child org node under the signed-in node. MAX(id) reads it back on the assumption
        // that it is the latest node for this merchant.
        jdbc.update("INSERT INTO uc_org_node (biz_id, pid, name) VALUES (?, ?, 'sales')", signIn.bizId, signIn.nodeId);
        long sales = jdbc.queryForObject("SELECT MAX(id) FROM uc_org_node WHERE biz_id = ?", Long.class, signIn.bizId);
        // The login name is randomized because a repeated name is rejected, as the next assertion
        // shows, and rows persist across runs.
        String name = "u" + UUID.randomUUID().toString().substring(0, 8);
        UserAddReqDto add = new UserAddReqDto();
        add.setName(name);
        add.setNickname("Li");
        add.setPassword("secret");
        add.setNodeId(sales);
        userService.add(add);
        assertThatThrownBy(() -> userService.add(add)).isInstanceOf(BusinessException.class).hasMessage("登录名已存在");
        long user = jdbc.queryForObject("SELECT id FROM uc_user WHERE name = ?", Long.class, name);
        // The new user takes its corp_id from the signed-in context, not from the request.
        assertThat(jdbc.queryForObject("SELECT corp_id FROM uc_user WHERE id = ?", String.class, user)).isEqualTo(signIn.corpId);

        UserRoleReqDto roles = new UserRoleReqDto();
        roles.setUserId(user);
        UserRoleReqDto.RoleNodeDto role = new UserRoleReqDto.RoleNodeDto();
        role.setRoleId(signIn.roleId);
        role.setManageNodeIdSet(Set.of(sales));
        roles.setRoles(List.of(role));
        userService.setRoles(roles);
        // Setting the same roles twice must still leave one user_role row, so setRoles replaces
        // rows rather than appending them.
        userService.setRoles(roles);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM user_role WHERE user_id = ?", Integer.class, user)).isEqualTo(1);
        roles.setUserId(otherMerchantsUser);
        // Assigning roles to a user of another merchant must fail. The next check confirms that
        // user's existing roles survive and gained none from this merchant.
        assertThatThrownBy(() -> userService.setRoles(roles)).isInstanceOf(IllegalArgumentException.class);
        assertThat(jdbc.queryForList("SELECT biz_id FROM user_role WHERE user_id = ?", Long.class, otherMerchantsUser)).doesNotContain(signIn.bizId).isNotEmpty();
        // The id is restored because userRoleDetail below reads the roles request.
        roles.setUserId(user);
        String weworkId = "w" + UUID.randomUUID();
        // The account is bound through SQL so the list can show it and deletion can be seen to
        // unbind it.
        jdbc.update("INSERT INTO wework_account (wework_id, nickname, biz_id, corp_id, user_id) VALUES (?, 'phone', ?, ?, ?)", weworkId, signIn.bizId, signIn.corpId, user);

        UserListReqDto listReq = new UserListReqDto();
        listReq.setPageDto(new PageDto());
        List<UserListRespDto> list = userService.list(listReq);
        // Only this merchant's two users are listed, signed-in user first. The other merchant's
        // user is excluded from both the list and the page count.
        assertThat(list).extracting(UserListRespDto::getId).containsExactly(signIn.userId, user);
        assertThat(list.get(1).getRoles()).extracting(r -> r.getName()).containsExactly("admin");
        assertThat(list.get(1).getBindWeworkAccounts()).extracting(w -> w.getWeworkId()).containsExactly(weworkId);
        assertThat(listReq.getPageDto().getCount()).isEqualTo(2);

        List<UserRoleRespDto> detail = userService.userRoleDetail(roles);
        assertThat(detail).extracting(UserRoleRespDto::getRoleId).containsExactly(signIn.roleId);
        assertThat(detail.get(0).getManageNodeList()).extracting(n -> n.getId()).containsExactly(sales);

        UserModReqDto mod = new UserModReqDto();
        mod.setUserId(user);
        mod.setNickname("Li Lei");
        // Only the nickname is set, and the check reads it straight from uc_user.
        userService.mod(mod);
        assertThat(jdbc.queryForObject("SELECT nickname FROM uc_user WHERE id = ?", String.class, user)).isEqualTo("Li Lei");

        UserBaseReqDto base = new UserBaseReqDto();
        base.setUserId(user);
        String before = jdbc.queryForObject("SELECT password_hash FROM uc_user WHERE id = ?", String.class, user);
        // The new password value is not visible here, so the test only checks that the stored hash
        // changed.
        userService.resetPassword(base);
        assertThat(jdbc.queryForObject("SELECT password_hash FROM uc_user WHERE id = ?", String.class, user)).isNotEqualTo(before);

        // Deletion is soft (is_deleted becomes 1) and also clears user_id on the bound wework
        // account.
        userService.del(base);
        assertThat(jdbc.queryForObject("SELECT is_deleted FROM uc_user WHERE id = ?", Integer.class, user)).isEqualTo(1);
        assertThat(jdbc.queryForObject("SELECT user_id FROM wework_account WHERE wework_id = ?", Long.class, weworkId)).isNull();
    }
}
