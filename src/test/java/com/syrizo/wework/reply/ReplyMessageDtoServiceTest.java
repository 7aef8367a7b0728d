/*
 * Tests the reply-message service's round trip. toReplyMessageStr checks each message by its type
 * and turns a list of message DTOs into one string. parseAutoReplyMessageDtoList turns that string
 * back into DTOs, and with detail on it also fills in voice, nickname and room data. WeworkData
 * supplies the seeded accounts, contacts and rooms and the signed-in user, and the after-each hook
 * signs that user out. The implementation bean is injected next to the interface so the test can
 * call setContactCardInfo directly.
 */
package com.syrizo.wework.reply;

import static com.syrizo.wework.material.MaterialTestSupport.serve;
import static com.syrizo.wework.material.MaterialTestSupport.wav;
import static com.syrizo.wework.reply.ReplyTestSupport.joinGroupCard;
import static com.syrizo.wework.reply.ReplyTestSupport.msg;
import static com.syrizo.wework.reply.ReplyTestSupport.text;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;
import com.syrizo.wework.dto.common.dto.reply.BcardDto;
import com.syrizo.wework.reply.service.ReplyMessageDtoService;
import com.syrizo.wework.reply.service.impl.ReplyMessageDtoServiceImpl;
import com.syrizo.wework.wework.WeworkData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class ReplyMessageDtoServiceTest {

    @Autowired
    private ReplyMessageDtoService service;

    /**
     * Used only to reach setContactCardInfo, which the second test calls on a list it builds
     * itself.
     */
    @Autowired
    private ReplyMessageDtoServiceImpl impl;

    @Autowired
    private WeworkData data;

    @AfterEach
    void signOut() {
        data.signIn.signOut();
    }

    /**
     * Builds a type-9 personal card with cardType 1 and one BcardDto. contactId may be null. The
     * cards list is a mutable ArrayList, so a change lambda can edit the card after it is built,
     * as the blank-weworkId case does.
     */
    private static AutoReplyMessageDto card(String weworkId, String contactId) {
        AutoReplyMessageDto dto = msg(9, null, null, null, null);
        dto.setCardType(1);
        BcardDto card = new BcardDto();
        card.setWeworkId(weworkId);
        card.setContactId(contactId);
        dto.setCards(new ArrayList<>(List.of(card)));
        return dto;
    }

    /**
     * Applies change first, then serializes the message behind a valid text message. The refusal
     * must therefore come from the second message's own check, not from an empty list or the first
     * element. The exact exception message is compared.
     */
    private void refused(AutoReplyMessageDto dto, Consumer<AutoReplyMessageDto> change, String message) {
        change.accept(dto);
        assertThatThrownBy(() -> service.toReplyMessageStr(List.of(text("ok"), dto))).hasMessage(message);
    }

    @Test
    void toReplyMessageStrChecksEachMessageByItsType() {
        // An empty list serializes to null, not to an empty string.
        assertThat(service.toReplyMessageStr(List.of())).isNull();
        // One message of each type 1 to 6, 9 and 10. Each carries what its check needs: a URL for
        // types 2 to 6, title and duration 3 for voice, a title for video and file, a card for 9,
        // a robot with room "r" for 10.
        List<AutoReplyMessageDto> all = List.of(text("hi"), msg(2, null, "http://i", null, null), msg(3, null, "http://l", null, null),
                msg(4, null, "http://v.silk", "voice", 3), msg(5, null, "http://m", "video", null), msg(6, null, "http://f", "file", null),
                card("w", null), joinGroupCard("w", "r"));
        String str = service.toReplyMessageStr(all);
        // Parsing without detail gives back every message in the order it was written.
        assertThat(service.parseAutoReplyMessageDtoList(str, false)).extracting(AutoReplyMessageDto::getType)
                .containsExactly(1, 2, 3, 4, 5, 6, 9, 10);

        // Type 99 gets the same empty-text refusal as a blank text, so an unknown type is checked
        // like text.
        refused(text(" "), d -> { }, "文本内容不能为空");
        refused(msg(99, null, null, null, null), d -> { }, "文本内容不能为空");
        refused(msg(2, null, null, null, null), d -> { }, "图片链接不能为空");
        refused(msg(3, null, null, null, null), d -> { }, "链接地址不能为空");
        // Voice needs a duration as well as a URL, video needs a title, and file needs a URL even
        // when its title is set.
        refused(msg(4, null, "http://v", "voice", null), d -> { }, "语音时长不能为空");
        refused(msg(5, null, "http://m", null, null), d -> { }, "视频标题不能为空");
        refused(msg(6, null, null, "file", null), d -> { }, "文件链接不能为空");
        // Cards need a cardType, and a whitespace-only weworkId counts as empty. Join-group cards
        // need a maximum member count and a non-empty robot list.
        refused(card("w", null), d -> d.setCardType(null), "个人名片类型不能为空");
        refused(card("w", null), d -> d.getCards().get(0).setWeworkId(" "), "成员微信id不能为空");
        refused(joinGroupCard("w", "r"), d -> d.setChatRoomMaxMemberCount(null), "群最大人数不能为空");
        refused(joinGroupCard("w", "r"), d -> d.setList(List.of()), "群号不能为空");
    }

    @Test
    void parseWithDetailFillsVoiceCardsAndRoomsAndBadTextGivesNothing() throws Exception {
        // Seeds the accounts, contact m1 and room r1 that this test reads.
        data.create();
        // The voice is a served WAV stored with duration 0. After detail parsing it reports
        // duration 1 and a url2 ending in .mp3.
        AutoReplyMessageDto voice = msg(4, null, serve(wav(), "v.wav"), "voice", 0);
        String str = service.toReplyMessageStr(List.of(voice, card(data.a, data.m1), card(data.b, null), joinGroupCard(data.a, data.r1)));

        // Without detail only stored fields come back, so url2 and card nicknames stay null.
        List<AutoReplyMessageDto> plain = service.parseAutoReplyMessageDtoList(str, false);
        assertThat(plain.get(0).getUrl2()).isNull();
        assertThat(plain.get(1).getCards().get(0).getNickname()).isNull();

        // With detail, the a/m1 card gets "nick-" plus the account, "cn-" plus the contact and
        // isDeleted 0. The card without a contact still gets the account nickname. The join-group
        // robot gets its nickname, and room r1 gets member count 4.
        List<AutoReplyMessageDto> full = service.parseAutoReplyMessageDtoList(str, true);
        assertThat(full.get(0).getUrl2()).endsWith(".mp3");
        assertThat(full.get(0).getDuration()).isEqualTo(1);
        BcardDto card = full.get(1).getCards().get(0);
        assertThat(card.getNickname()).isEqualTo("nick-" + data.a);
        assertThat(card.getContactNickname()).isEqualTo("cn-" + data.m1);
        assertThat(card.getIsDeleted()).isEqualTo(0);
        assertThat(full.get(2).getCards().get(0).getNickname()).isEqualTo("nick-" + data.b);
        assertThat(full.get(3).getList().get(0).getNickname()).isEqualTo("nick-" + data.a);
        assertThat(full.get(3).getList().get(0).getChatRoomList().get(0).getMemberCount()).isEqualTo(4);

        List<BcardDto> cards = List.of(new BcardDto());
        cards.get(0).setWeworkId(data.c);
        // setContactCardInfo fills the given cards in place and leaves the nickname null for
        // data.c.
        impl.setContactCardInfo(data.signIn.bizId, data.signIn.corpId, cards);
        assertThat(cards.get(0).getNickname()).isNull();

        // Text that is not JSON, and blank text, both give an empty list instead of an exception.
        assertThat(service.parseAutoReplyMessageDtoList("not json", true)).isEmpty();
        assertThat(service.parseAutoReplyMessageDtoList(" ", true)).isEmpty();
    }
}
