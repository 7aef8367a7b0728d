/*
 * Tests CommonMaterialService's visibility and permission rules with NormalMaterialService calls
 * on a small org tree. orgTree signs in a new user as admin at the root node, puts lead as manager
 * of a child team, puts worker in a node under that team, and puts other in a second child of the
 * root. support.as switches the current user, so each block runs as the person named. A material
 * added by worker shows who can see and change it.
 */
package com.syrizo.wework.material;

import static com.syrizo.wework.material.NormalMaterialServiceTest.id;
import static com.syrizo.wework.material.NormalMaterialServiceTest.material;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.syrizo.wework.SignIn;
import com.syrizo.wework.dal.material.dto.MaterialListReq;
import com.syrizo.wework.dal.material.entity.Material;
import com.syrizo.wework.dto.common.enums.MaterialType;
import com.syrizo.wework.material.dto.req.AddCommonMaterialReq;
import com.syrizo.wework.material.dto.resp.SimpleMaterialRespDto;
import com.syrizo.wework.material.service.CommonMaterialService;
import com.syrizo.wework.material.service.NormalMaterialService;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.utils.LoginUtils;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** The org tree: admin manages root; lead manages team; worker sits in sub (under team); other in a sibling team. */
@SpringBootTest
class CommonMaterialServiceTest {

    @Autowired
    private SignIn signIn;

    @Autowired
    private MaterialTestSupport support;

    @Autowired
    private CommonMaterialService common;

    @Autowired
    private NormalMaterialService normal;

    /**
     * User ids from the latest orgTree call; every test that uses them calls orgTree first.
     */
    private long admin;
    private long lead;
    private long worker;
    private long other;

    @AfterEach
    void signOut() {
        signIn.signOut();
    }

    private void orgTree() {
        signIn.newUser();
        admin = signIn.userId;
        long team = support.node(signIn.nodeId);
        lead = support.colleague(team);
        support.manage(lead, team);
        worker = support.colleague(support.node(team));
        other = support.colleague(support.node(signIn.nodeId));
    }

    private List<Long> listed() {
        // Ids of the materials that the current user's list shows.
        return normal.list(new MaterialListReq()).stream().map(SimpleMaterialRespDto::getId).toList();
    }

    @Test
    void whoSeesWhoManagesAndWhoMayChange() {
        orgTree();
        support.as(worker);
        CurrentUserInfo me = LoginUtils.getCurrentUser();
        // Worker sees materials of itself and of the users above it in the tree, and manages only
        // itself.
        assertThat(common.getShowUserIds(me)).containsExactlyInAnyOrder(worker, lead, admin);
        assertThat(common.getManagedUserIds(me)).containsExactly(worker);
        Long id = normal.addMaterial(material("w", MaterialType.LINK, "http://127.0.0.1/w"));
        assertThat(listed()).containsExactly(id);

        // Other sits in a sibling branch, so it sees nothing of worker's and gets a permission
        // error on modify and delete.
        support.as(other);
        assertThat(listed()).isEmpty();
        AddCommonMaterialReq mod = material("o", MaterialType.LINK, "http://127.0.0.1/o");
        mod.setId(id);
        assertThatThrownBy(() -> normal.modMaterial(mod)).hasMessage("没有权限操作该素材");
        assertThatThrownBy(() -> normal.delMaterial(id(id))).hasMessage("没有权限操作该素材");
        assertThat(common.checkPermission(LoginUtils.getCurrentUser(), worker)).isFalse();

        support.as(lead);
        CurrentUserInfo leader = LoginUtils.getCurrentUser();
        // Lead manages its team, worker included, so worker's material is marked as changeable and
        // the edit succeeds.
        assertThat(common.getManagedUserIds(leader)).containsExactlyInAnyOrder(lead, worker);
        assertThat(common.checkPermission(leader, worker)).isTrue();
        assertThat(common.checkPermission(leader, other)).isFalse();
        assertThat(normal.list(new MaterialListReq()).get(0).getHasPermission()).isEqualTo(1);
        normal.modMaterial(mod);

        // Signing in again as admin, whose node is the root, gives rights over other.
        signIn.signIn(signIn.loginName, admin);
        assertThat(common.checkPermission(LoginUtils.getCurrentUser(), other)).isTrue();
        assertThat(common.getUserDetailByUserIds(Set.of(worker, lead)).get(lead).getName()).startsWith("mate");
        // A null user has no permission.
        assertThat(common.checkPermission(null, admin)).isFalse();
    }

    @Test
    void buildRespSkipsEmptyContentAndMarksOnlyManagedUpdaters() {
        orgTree();
        Long first = normal.addMaterial(material("a", MaterialType.LINK, "http://127.0.0.1/a"));
        Long second = normal.addMaterial(material("b", MaterialType.LINK, "http://127.0.0.1/b"));
        // Responses follow the order of the given ids, not the storage order.
        assertThat(common.buildRespByIds(List.of(second, first))).extracting("id").containsExactly(second, first);

        Material blank = new Material();
        blank.setId(1L);
        Material managed = row(2L, lead);
        Material foreign = row(3L, other);
        // The row without content is skipped. hasPermission is 1 only when the updater is in the
        // managed set, and url is read from the JSON content.
        List<SimpleMaterialRespDto> resp = common.buildResp(List.of(blank, managed, foreign), Set.of(lead));
        assertThat(resp).extracting("id", "hasPermission", "url")
                .containsExactly(org.assertj.core.groups.Tuple.tuple(2L, 1, "u"), org.assertj.core.groups.Tuple.tuple(3L, 0, "u"));
    }

    /**
     * Material row with an id, an updater and content holding only a url.
     */
    private static Material row(long id, long updater) {
        Material m = new Material();
        m.setId(id);
        m.setUpdateBy(updater);
        m.setContent("{\"url\":\"u\"}");
        return m;
    }
}
