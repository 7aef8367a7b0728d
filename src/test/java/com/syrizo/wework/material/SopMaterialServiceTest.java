/*
 * Tests SopMaterialService, where one SOP material holds an ordered list of child materials built
 * with NormalMaterialServiceTest's material helper. The first test takes a SOP through add,
 * detail, childList, list, mod and delete, checking both the service answers and raw material
 * rows. The second signs in as another user to check who may see or change a SOP, and that a SOP
 * cannot hold a SOP child.
 */
package com.syrizo.wework.material;

import static com.syrizo.wework.material.MaterialTestSupport.png;
import static com.syrizo.wework.material.MaterialTestSupport.serve;
import static com.syrizo.wework.material.NormalMaterialServiceTest.id;
import static com.syrizo.wework.material.NormalMaterialServiceTest.material;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.syrizo.wework.SignIn;
import com.syrizo.wework.dal.material.dto.MaterialListReq;
import com.syrizo.wework.dto.common.enums.MaterialType;
import com.syrizo.wework.material.dto.req.AddCommonMaterialReq;
import com.syrizo.wework.material.dto.req.AddOrModSopMaterialReq;
import com.syrizo.wework.material.dto.resp.SopMaterialDetailResp;
import com.syrizo.wework.material.service.NormalMaterialService;
import com.syrizo.wework.material.service.SopMaterialService;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class SopMaterialServiceTest {

    @Autowired
    private SignIn signIn;

    @Autowired
    private SopMaterialService sops;

    @Autowired
    private NormalMaterialService normal;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Every test signs in new users, so the session is cleared after each one.
     */
    @AfterEach
    void signOut() {
        signIn.signOut();
    }

    /**
     * Children keep the order given here, which detail and childList return. Group -1 matches the
     * default used by material().
     */
    private static AddOrModSopMaterialReq sop(String title, AddCommonMaterialReq... children) {
        AddOrModSopMaterialReq req = new AddOrModSopMaterialReq();
        req.setTitle(title);
        req.setGroupId(-1L);
        req.setMaterialList(List.of(children));
        return req;
    }

    @Test
    void addListDetailModAndDeleteASop() throws Exception {
        signIn.newUser();
        String link = "http://127.0.0.1/welcome";
        // One image child on a served png and one link child.
        Long id = sops.addSop(sop("onboarding", material("a", MaterialType.IMAGE, serve(png(), "a.png")),
                material("b", MaterialType.LINK, link)));

        SopMaterialDetailResp detail = sops.detail(id(id));
        assertThat(detail.getType()).isEqualTo(MaterialType.SOP.getCode());
        assertThat(detail.getMaterials()).extracting("title").containsExactly("a", "b");
        assertThat(detail.getMaterials().get(1).getUrl()).isEqualTo(link);
        Long linkId = detail.getMaterials().get(1).getId();
        // The link child's url column is null while detail still reports the link as its url, so
        // detail takes a link's address from the stored content.
        assertThat(jdbc.queryForObject("SELECT url FROM material WHERE id = ?", String.class, linkId))
                .as("a link keeps its address only in the content").isNull();
        // childList gives the same children as detail, compared by id in the same order.
        assertThat(sops.childList(id)).extracting("id").isEqualTo(detail.getMaterials().stream().map(m -> m.getId()).toList());
        // normal.detail on the SOP id also returns its two children.
        assertThat(normal.detail(id).getMaterials()).hasSize(2);

        SopMaterialDetailResp listed = sops.list(new MaterialListReq()).get(0);
        assertThat(listed.getId()).isEqualTo(id);
        assertThat(listed.getHasPermission()).isEqualTo(1);
        assertThat(listed.getMaterials()).hasSize(2);
        // Neither the SOP nor its children appear in the normal material list.
        assertThat(normal.list(new MaterialListReq())).as("SOPs and their parts are not normal materials").isEmpty();

        // Modifying with a single new child replaces the list: only c remains, and the former link
        // child's row is soft-deleted with is_deleted 1.
        AddOrModSopMaterialReq mod = sop("onboarding 2", material("c", MaterialType.LINK, link + "/c"));
        mod.setId(id);
        sops.modSop(mod);
        assertThat(sops.detail(id(id)).getTitle()).isEqualTo("onboarding 2");
        assertThat(sops.childList(id)).extracting("title").containsExactly("c");
        assertThat(jdbc.queryForObject("SELECT is_deleted FROM material WHERE id = ?", Integer.class, linkId)).isEqualTo(1);

        sops.delSop(id(id));
        // After delSop, detail reports not found and the SOP list is empty.
        assertThatThrownBy(() -> sops.detail(id(id))).hasMessage("素材不存在");
        assertThat(sops.list(new MaterialListReq())).isEmpty();
    }

    @Test
    void onlyAnOwnSopIsShownOrChanged() throws Exception {
        signIn.newUser();
        Long plain = normal.addMaterial(material("p", MaterialType.LINK, "http://127.0.0.1/p"));
        // A plain link material is refused by sops.detail with the non-SOP message.
        assertThatThrownBy(() -> sops.detail(id(plain))).hasMessage("非sop素材");
        Long id = sops.addSop(sop("mine", material("a", MaterialType.LINK, "http://127.0.0.1/a")));

        // As another user, detail reports not found and delete reports no permission, while
        // childList simply returns an empty list.
        signIn.newUser();
        assertThatThrownBy(() -> sops.detail(id(id))).hasMessage("素材不存在");
        assertThat(sops.childList(id)).isEmpty();
        assertThatThrownBy(() -> sops.delSop(id(id))).hasMessage("没有权限操作该素材");
        // A child of type SOP is refused with the wrong-type message.
        assertThatThrownBy(() -> sops.addSop(sop("bad", material("x", MaterialType.SOP, "http://127.0.0.1/x"))))
                .hasMessage("素材类型不正确");
    }
}
