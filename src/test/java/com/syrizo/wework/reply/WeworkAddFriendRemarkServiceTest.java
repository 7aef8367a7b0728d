/*
 * Tests the auto-remark service, which keeps one format and one enable switch per account in
 * logic_auto_remark. enable, mod and batchAdd write the values, and the test reads them back
 * through queryRemarkByWeworkIds. A second test checks the 20-character format limit and the
 * required-field refusals. Each test seeds with data.create() and signs out afterwards.
 */
package com.syrizo.wework.reply;

import static com.syrizo.wework.reply.ReplyTestSupport.enable;
import static com.syrizo.wework.reply.ReplyTestSupport.remark;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.syrizo.wework.reply.dto.AutoRemarkDto;
import com.syrizo.wework.reply.dto.req.RemarkBatchAddReq;
import com.syrizo.wework.reply.service.WeworkAddFriendRemarkService;
import com.syrizo.wework.wework.WeworkData;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class WeworkAddFriendRemarkServiceTest {

    @Autowired
    private WeworkData data;

    @Autowired
    private WeworkAddFriendRemarkService service;

    @BeforeEach
    void create() {
        data.create();
    }

    @AfterEach
    void signOut() {
        data.signIn.signOut();
    }

    /**
     * Reads remarks for the signed-in biz and corp. The map holds only the accounts that have a
     * stored remark.
     */
    private Map<String, AutoRemarkDto> remarks(String... weworkIds) {
        return service.queryRemarkByWeworkIds(data.signIn.bizId, data.signIn.corpId, List.of(weworkIds));
    }

    @Test
    void enableModAndBatchAddKeepEachAccountsRemark() {
        service.enable(enable(null, data.a, 1));
        // Enabling an account with no remark stores an empty format, not null.
        assertThat(remarks(data.a).get(data.a)).extracting(AutoRemarkDto::getIsEnabled, AutoRemarkDto::getFormat).containsExactly(1, "");
        // Not counting the three placeholders leaves exactly 20 plain characters, the largest
        // length accepted. The same prefix with 21 is refused in the next test.
        String format = "${nickname}${date}${content}12345678901234567890";
        service.mod(remark(data.a, format));
        // Switching a off keeps the format set by mod. mod on b creates a row whose switch is 0.
        service.enable(enable(null, data.a, 0));
        service.mod(remark(data.b, "vip"));
        RemarkBatchAddReq batch = new RemarkBatchAddReq();
        // batchAdd on two new ids stores format "new" and leaves their switch null.
        batch.setWeworkIds(Set.of("n1" + data.a, "n2" + data.a));
        batch.setFormat("new");
        service.batchAdd(batch);

        // data.c has no remark and is left out of the map.
        Map<String, AutoRemarkDto> map = remarks(data.a, data.b, "n1" + data.a, "n2" + data.a, data.c);
        assertThat(map).containsOnlyKeys(data.a, data.b, "n1" + data.a, "n2" + data.a);
        assertThat(map.get(data.a)).extracting(AutoRemarkDto::getIsEnabled, AutoRemarkDto::getFormat).containsExactly(0, format);
        assertThat(map.get(data.b)).extracting(AutoRemarkDto::getIsEnabled, AutoRemarkDto::getFormat).containsExactly(0, "vip");
        assertThat(map.get("n1" + data.a)).extracting(AutoRemarkDto::getIsEnabled, AutoRemarkDto::getFormat).containsExactly(null, "new");
        // Repeated enable and mod calls on a update its single row instead of adding rows.
        assertThat(data.jdbc.queryForObject("SELECT COUNT(*) FROM logic_auto_remark WHERE wework_id = ?", Integer.class, data.a))
                .isEqualTo(1);
    }

    @Test
    void aFormatPastTwentyCharactersBesidesItsPlaceholdersIsRefused() {
        // Once the placeholder is dropped, 21 plain characters remain, one past the limit.
        // batchAdd applies the same count to a format with no placeholders.
        assertThatThrownBy(() -> service.mod(remark(data.a, "${nickname}123456789012345678901"))).hasMessage("备注长度不能超过20");
        RemarkBatchAddReq batch = new RemarkBatchAddReq();
        batch.setWeworkIds(Set.of(data.a));
        batch.setFormat("123456789012345678901");
        assertThatThrownBy(() -> service.batchAdd(batch)).hasMessage("备注长度不能超过20");
        // A blank format, an empty weworkId and a null switch are each refused.
        batch.setFormat(" ");
        assertThatThrownBy(() -> service.batchAdd(batch)).hasMessage("备注模板不能为空");
        assertThatThrownBy(() -> service.mod(remark("", "x"))).hasMessage("成员微信ID不能为空");
        assertThatThrownBy(() -> service.enable(enable(null, data.a, null))).hasMessage("没有指定是否开启");
        // None of the refused calls stored anything for a.
        assertThat(remarks(data.a)).isEmpty();
    }
}
