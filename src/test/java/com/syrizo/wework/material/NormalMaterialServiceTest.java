/*
 * Drives NormalMaterialService as a signed-in user; each test first calls signIn.newUser() and
 * signs out afterwards. Materials are added through requests built by material(), read back
 * through detail and list, and some state is set or read directly with JdbcTemplate on the
 * material and material_file tables. The static helpers material and id are shared with
 * SopMaterialServiceTest.
 */
package com.syrizo.wework.material;

import static com.syrizo.wework.material.MaterialTestSupport.png;
import static com.syrizo.wework.material.MaterialTestSupport.serve;
import static com.syrizo.wework.material.MaterialTestSupport.wav;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.common.utils.MD5Utils;
import com.syrizo.wework.SignIn;
import com.syrizo.wework.dal.material.dto.MaterialListReq;
import com.syrizo.wework.dto.common.enums.MaterialType;
import com.syrizo.wework.material.dto.req.AddCommonMaterialReq;
import com.syrizo.wework.material.dto.req.AddMaterialGroupReq;
import com.syrizo.wework.material.dto.req.BatchAddMaterialReq;
import com.syrizo.wework.material.dto.req.MaterialIdReq;
import com.syrizo.wework.material.dto.req.MaterialReq;
import com.syrizo.wework.material.dto.req.MaterialTranscodeReq;
import com.syrizo.wework.material.dto.resp.BatchAddMaterialResp;
import com.syrizo.wework.material.dto.resp.MaterialDetailResp;
import com.syrizo.wework.material.dto.resp.SimpleMaterialRespDto;
import com.syrizo.wework.material.dto.resp.TranscodeMaterialResp;
import com.syrizo.wework.material.service.MaterialGroupService;
import com.syrizo.wework.material.service.MaterialUploadService;
import com.syrizo.wework.material.service.NormalMaterialService;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;

@SpringBootTest
class NormalMaterialServiceTest {

    @Autowired
    private SignIn signIn;

    @Autowired
    private NormalMaterialService normal;

    @Autowired
    private MaterialGroupService groups;

    @Autowired
    private MaterialUploadService upload;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Runs after every test so the next test does not inherit this test's signed-in user.
     */
    @AfterEach
    void signOut() {
        signIn.signOut();
    }

    /**
     * Group id -1 is the group that detail reports as the default one, and the type is sent as the
     * enum's code.
     */
    static AddCommonMaterialReq material(String title, MaterialType type, String url) {
        AddCommonMaterialReq req = new AddCommonMaterialReq();
        req.setTitle(title);
        req.setType(type.getCode());
        req.setUrl(url);
        req.setGroupId(-1L);
        return req;
    }

    static MaterialIdReq id(Long id) {
        MaterialIdReq req = new MaterialIdReq();
        req.setId(id);
        return req;
    }

    /**
     * Lists the first page with a default PageDto. A null groupId lists across groups, while -1
     * lists only materials still in the default group.
     */
    private List<SimpleMaterialRespDto> list(Long groupId) {
        MaterialListReq req = new MaterialListReq();
        req.setGroupId(groupId);
        req.setPageDto(new PageDto());
        return normal.list(req);
    }

    /**
     * Goes through uploadFile so the URL has a stored file row; batchAddMaterial accepts such URLs
     * and rejects URLs without one.
     */
    private String uploaded() {
        return upload.uploadFile(new MockMultipartFile("f", png()), "p.png").getUrl();
    }

    @Test
    void addDetailListModAndDelete() throws Exception {
        signIn.newUser();
        String url = serve(png(), "p.png");
        // Detail then shows the material in group -1, with url3 equal to the served URL.
        Long id = normal.addMaterial(material("poster", MaterialType.IMAGE, url));

        MaterialDetailResp detail = normal.detail(id);
        assertThat(detail.getGroups()).extracting("id", "name").containsExactly(org.assertj.core.groups.Tuple.tuple(-1L, "未分组"));
        assertThat(detail.getMaterials().get(0).getUrl3()).isEqualTo(url);
        // The same user added the material, so its list entry has hasPermission 1 and that user's
        // login name as updater.
        SimpleMaterialRespDto item = list(null).get(0);
        assertThat(item.getId()).isEqualTo(id);
        assertThat(item.getHasPermission()).isEqualTo(1);
        assertThat(item.getUpdater().getUsername()).isEqualTo(signIn.loginName);

        // After the material moves into a new group, only that group lists it and group -1 is
        // empty.
        AddMaterialGroupReq group = new AddMaterialGroupReq();
        group.setName("posters");
        Long groupId = groups.addMaterialGroup(group);
        AddCommonMaterialReq mod = material("poster 2", MaterialType.IMAGE, url);
        mod.setId(id);
        mod.setGroupId(groupId);
        normal.modMaterial(mod);
        assertThat(normal.detail(id).getGroups()).extracting("name").containsExactly("posters");
        assertThat(list(groupId)).extracting("title").containsExactly("poster 2");
        assertThat(list(-1L)).isEmpty();

        // After delete, detail fails with the not-found message and the list is empty.
        normal.delMaterial(id(id));
        assertThatThrownBy(() -> normal.detail(id)).hasMessage("素材不存在");
        assertThat(list(null)).isEmpty();
    }

    @Test
    void aMaterialOfAnotherBusinessHasNoDetail() {
        signIn.newUser();
        Long id = normal.addMaterial(material("theirs", MaterialType.LINK, "http://127.0.0.1/theirs"));
        // The second newUser replaces the first sign-in, so detail runs as a user who did not add
        // the material and gets the no-permission message.
        signIn.newUser();
        assertThatThrownBy(() -> normal.detail(id)).hasMessage("没有权限操作该素材");
    }

    @Test
    void batchAddIsAllOrNothing() {
        signIn.newUser();
        String a = uploaded();
        String b = uploaded();
        // Both URLs come from uploaded(), so the batch is valid and the response keeps the request
        // order a, b with the new ids.
        BatchAddMaterialReq req = new BatchAddMaterialReq();
        req.setGroupId(-1L);
        req.setType(MaterialType.IMAGE.getCode());
        req.setMaterials(List.of(item(a), item(b)));
        BatchAddMaterialResp ok = normal.batchAddMaterial(req);
        assertThat(ok.getIsValid()).isTrue();
        assertThat(ok.getMaterials()).extracting("url").containsExactly(a, b);
        assertThat(normal.detail(ok.getMaterials().get(1).getId()).getMaterials().get(0).getUrl()).isEqualTo(b);

        // Appending -unknown gives a URL with no stored file. The response is invalid and lists
        // only that item, with the missing-file message.
        String unknown = a + "-unknown";
        req.setMaterials(List.of(item(a), item(unknown)));
        BatchAddMaterialResp partly = normal.batchAddMaterial(req);
        assertThat(partly.getIsValid()).isFalse();
        assertThat(partly.getMaterials()).extracting("url", "msg")
                .containsExactly(org.assertj.core.groups.Tuple.tuple(unknown, "链接对应的文件不存在"));
        req.setMaterials(List.of(item(unknown)));
        assertThat(normal.batchAddMaterial(req).getIsValid()).isFalse();
        // Exactly two materials remain, those of the first batch, so neither rejected batch stored
        // its good item a.
        assertThat(list(null)).hasSize(2);
    }

    private static MaterialReq item(String url) {
        MaterialReq m = new MaterialReq();
        // The title is made from the URL's hashCode, so it varies with the URL.
        m.setTitle("t" + url.hashCode());
        m.setUrl(url);
        return m;
    }

    @Test
    void transcodeVoiceByUrlOrMaterial() throws Exception {
        signIn.newUser();
        String voice = serve(wav(), "v.wav");
        MaterialTranscodeReq req = new MaterialTranscodeReq();
        req.setUrl(voice);
        // By URL alone, transcode returns an mp3 URL and the 1-second duration.
        TranscodeMaterialResp byUrl = normal.transcode(req);
        assertThat(byUrl.getMp3Url()).endsWith(".mp3");
        assertThat(byUrl.getDuration()).isEqualTo(1L);

        // The URL is cleared so the id is used. Transcode then writes the silk URL, the mp3 URL
        // and the duration into the stored material, which is read back through detail.
        req.setUrl(null);
        req.setId(normal.addMaterial(material("hi", MaterialType.VOICE, voice)));
        TranscodeMaterialResp byId = normal.transcode(req);
        SimpleMaterialRespDto stored = normal.detail(req.getId()).getMaterials().get(0);
        assertThat(stored.getUrl()).endsWith(".silk");
        assertThat(stored.getUrl2()).isEqualTo(byId.getMp3Url());
        assertThat(stored.getDuration()).isEqualTo(1L);

        // An image material cannot be transcoded, and a request with neither url nor id is refused
        // with IllegalArgumentException.
        req.setId(normal.addMaterial(material("pic", MaterialType.IMAGE, serve(png(), "p.png"))));
        assertThatThrownBy(() -> normal.transcode(req)).hasMessage("转换失败");
        assertThatThrownBy(() -> normal.transcode(new MaterialTranscodeReq())).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void checkValidFlipsMaterialsByWhetherTheirLinksAnswer() throws Exception {
        signIn.newUser();
        // Sets up three materials: one on a live URL, one on a dead URL, and one with a live url
        // but a dead transcodeUrl. A material_file row is also inserted for the dead URL, keyed by
        // MD5Utils.MD5Encode8 of it and a random digest.
        String live = serve(png(), "p.png");
        String dead = live + "-gone";
        Long good = normal.addMaterial(material("good", MaterialType.IMAGE, live));
        Long gone = normal.addMaterial(material("gone", MaterialType.IMAGE, dead));
        AddCommonMaterialReq halfDead = material("half", MaterialType.IMAGE, live);
        halfDead.setTranscodeUrl(dead);
        Long half = normal.addMaterial(halfDead);
        jdbc.update("INSERT INTO material_file (url, url_md5, digest, format) VALUES (?, ?, ?, 'png')",
                dead, MD5Utils.MD5Encode8(dead), UUID.randomUUID().toString());

        // A dead url or a dead transcodeUrl each set is_valid to 0, and the file row of the dead
        // URL is removed.
        normal.checkValid();
        assertThat(isValid(good)).isEqualTo(1);
        assertThat(isValid(gone)).isZero();
        assertThat(isValid(half)).isZero();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM material_file WHERE url = ?", Integer.class, dead)).isZero();

        // Pointing the dead material at the live URL, and stripping -gone from its content, makes
        // the next checkValid set is_valid back to 1. So the flag is recomputed on each run, and
        // the content is checked as well as the url.
        jdbc.update("UPDATE material SET url = ?, content = REPLACE(content, '-gone', '') WHERE id = ?", live, gone);
        normal.checkValid();
        assertThat(isValid(gone)).isEqualTo(1);
    }

    /**
     * Reads is_valid straight from the table, since the service responses used here do not carry
     * it.
     */
    private Integer isValid(Long id) {
        return jdbc.queryForObject("SELECT is_valid FROM material WHERE id = ?", Integer.class, id);
    }
}
