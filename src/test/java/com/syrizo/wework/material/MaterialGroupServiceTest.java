/*
 * Tests MaterialGroupService: a business's group tree with a fixed default group, name uniqueness,
 * rights tied to the request's module, business scoping, and the material-to-group relation rows.
 * The add, mod and del helpers wrap the request DTOs, and each test starts with a new signed-in
 * user.
 */
package com.syrizo.wework.material;

import static com.syrizo.wework.material.NormalMaterialServiceTest.material;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.groups.Tuple.tuple;

import com.syrizo.wework.SignIn;
import com.syrizo.wework.dto.common.enums.MaterialType;
import com.syrizo.wework.material.dto.req.AddCommonMaterialReq;
import com.syrizo.wework.material.dto.req.AddMaterialGroupReq;
import com.syrizo.wework.material.dto.req.DelMaterialGroupReq;
import com.syrizo.wework.material.dto.req.ModMaterialGroupReq;
import com.syrizo.wework.material.dto.resp.MaterialGroupResp;
import com.syrizo.wework.material.service.MaterialGroupService;
import com.syrizo.wework.material.service.NormalMaterialService;
import com.syrizo.wework.msg.common.utils.RequestUtils;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class MaterialGroupServiceTest {

    @Autowired
    private SignIn signIn;

    @Autowired
    private MaterialGroupService groups;

    @Autowired
    private NormalMaterialService normal;

    @Autowired
    private JdbcTemplate jdbc;

    @AfterEach
    void signOut() {
        signIn.signOut();
    }

    private Long add(String name) {
        AddMaterialGroupReq req = new AddMaterialGroupReq();
        req.setName(name);
        return groups.addMaterialGroup(req);
    }

    private void mod(Long id, String name) {
        ModMaterialGroupReq req = new ModMaterialGroupReq();
        req.setId(id);
        req.setName(name);
        groups.modMaterialGroup(req);
    }

    private void del(Long id) {
        DelMaterialGroupReq req = new DelMaterialGroupReq();
        req.setId(id);
        groups.delMaterialGroup(req);
    }

    @Test
    void treeAddRenameAndDelete() {
        signIn.newUser();
        Long a = add("A");
        Long b = add("B");
        MaterialGroupResp tree = groups.groupTree();
        // The default group has id -1 and comes first, followed by the groups in the order they
        // were added; the tree also carries the business name.
        assertThat(tree.getGroups()).extracting("id", "name").containsExactly(tuple(-1L, "未分组"), tuple(a, "A"), tuple(b, "B"));
        assertThat(tree.getBizName()).isEqualTo("biz" + signIn.bizId);
        assertThatThrownBy(() -> add("A")).hasMessage("分组名重复");
        // The default group's name counts as taken, and renaming onto an existing name is refused
        // as well.
        assertThatThrownBy(() -> add("未分组")).hasMessage("分组名重复");
        assertThatThrownBy(() -> mod(a, "B")).hasMessage("分组名重复");
        assertThatThrownBy(() -> del(-1L)).hasMessage("默认分组不能修改或删除");

        del(b);
        assertThat(groups.groupTree().getGroups()).extracting("name").containsExactly("未分组", "A");
        // Adding a deleted name again returns the same id.
        assertThat(add("B")).as("a deleted name comes back as the same group").isEqualTo(b);
        del(b);
        // Renaming a onto the name of the deleted b removes b's row, which leaves no row for that
        // id.
        mod(a, "B");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM material_group WHERE id = ?", Integer.class, b)).isZero();
        assertThat(groups.groupTree().getGroups()).extracting("name").containsExactly("未分组", "B");

        AddCommonMaterialReq m = material("m", MaterialType.LINK, "http://127.0.0.1/m");
        m.setGroupId(a);
        normal.addMaterial(m);
        // A group that holds a material cannot be deleted.
        assertThatThrownBy(() -> del(a)).hasMessage("分组下有素材，不能删除");
    }

    @Test
    void groupsChangeOnlyWithARoleHoldingTheRequestsModule() {
        signIn.newUser();
        Long g = add("before");
        // With module header 13 set, each change is refused until the user's role holds menu code
        // 1301.
        signIn.request.addHeader(RequestUtils.MODULE_HEADER, "13");
        assertThatThrownBy(() -> add("A")).hasMessage("没有权限操作分组");
        assertThatThrownBy(() -> mod(g, "B")).hasMessage("没有权限操作分组");
        assertThatThrownBy(() -> del(g)).hasMessage("没有权限操作分组");
        jdbc.update("INSERT INTO role_menu (role_id, menu_code, biz_id) VALUES (?, '1301', ?)", signIn.roleId, signIn.bizId);
        mod(g, "B");
        del(g);
    }

    @Test
    void groupsOfAnotherBusinessDoNotExistForTheUser() {
        signIn.newUser();
        Long g = add("mine");
        signIn.newUser();
        // The default group passes the check for any user, while a group of the first business is
        // unknown to the second.
        groups.checkGroup(-1L);
        assertThatThrownBy(() -> groups.checkGroup(g)).hasMessage("素材分组不存在或已删除");
        assertThatThrownBy(() -> del(g)).hasMessage("分组不存在");
        assertThatThrownBy(() -> mod(g, "theirs")).hasMessage("分组不存在");
        assertThat(groups.groupTree().getGroups()).hasSize(1);
    }

    @Test
    void materialRelationsAreBuiltAndMoved() {
        signIn.newUser();
        // A random id between 2^40 and 2^50 makes it unlikely that relation rows from other runs
        // match.
        long m = ThreadLocalRandom.current().nextLong(1L << 40, 1L << 50);
        Long g1 = add("one");
        Long g2 = add("two");
        groups.buildMaterialGroup(m, g1);
        // Building and then moving to the same group leaves one live relation.
        groups.changeMaterialGroup(m, g1);
        assertThat(relations(m)).containsExactly(tuple(g1, 0));
        // Moving soft-deletes the old relation and adds a new one.
        groups.changeMaterialGroup(m, g2);
        assertThat(relations(m)).containsExactly(tuple(g1, 1), tuple(g2, 0));
        // Moving a material with no relation creates one, and the batch builds one relation per
        // id.
        groups.changeMaterialGroup(m + 1, g1);
        groups.batchBuildMaterialGroup(List.of(m + 2, m + 3), g2);
        assertThat(relations(m + 1)).containsExactly(tuple(g1, 0));
        assertThat(relations(m + 3)).containsExactly(tuple(g2, 0));
    }

    private List<org.assertj.core.groups.Tuple> relations(long materialId) {
        // Relations, including deleted ones, in the order they were created.
        return jdbc.query("SELECT group_id, is_deleted FROM material_group_relation WHERE material_id = ? ORDER BY id",
                (rs, i) -> tuple(rs.getLong(1), rs.getInt(2)), materialId);
    }
}
