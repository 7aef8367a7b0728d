/*
 * Unit-tests UniformMsgDto without Spring. msg builds a DTO for a numeric type code and fills its
 * fields through a lambda, then send converts it with convert2BaseSendReq and checks the request
 * keeps that type. Each case casts the result to the request class expected for its code. The
 * second test calls validate on incomplete or out-of-range DTOs and matches on the exception
 * message.
 */
package com.syrizo.wework.msg.common.dto;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.syrizo.wework.dto.common.dto.reply.BcardDto;
import com.syrizo.wework.link.service.push.request.BaseSendReq;
import com.syrizo.wework.link.service.push.request.SendChatRoomCardReq;
import com.syrizo.wework.link.service.push.request.SendFileReq;
import com.syrizo.wework.link.service.push.request.SendImgReq;
import com.syrizo.wework.link.service.push.request.SendLinkCardReq;
import com.syrizo.wework.link.service.push.request.SendPersonCardReq;
import com.syrizo.wework.link.service.push.request.SendTextReq;
import com.syrizo.wework.link.service.push.request.SendVideoReq;
import com.syrizo.wework.link.service.push.request.SendVoiceReq;

import java.util.List;

import org.junit.jupiter.api.Test;

class UniformMsgDtoTest {

    @Test
    void eachBasicTypeBecomesItsSendRequest() {
        // Codes 1 to 8 become text, image, link card, voice, video, file, person card and chat
        // room card requests, each copying the matching fields.
        assertThat(((SendTextReq) send(msg(1, m -> m.setMessage("hi")))).getTextContent()).isEqualTo("hi");
        assertThat(((SendImgReq) send(msg(2, m -> m.setUrl("a.png")))).getImgUrl()).isEqualTo("a.png");
        SendLinkCardReq link = (SendLinkCardReq) send(msg(3, m -> {
            m.setUrl("http://x");
            m.setTitle("t");
            m.setDesc("d");
            m.setThumbUrl("i.png");
        }));
        // A link's thumbUrl arrives as the request's iconUrl.
        assertThat(List.of(link.getUrl(), link.getTitle(), link.getDesc(), link.getIconUrl())).containsExactly("http://x", "t", "d", "i.png");
        SendVoiceReq voice = (SendVoiceReq) send(msg(4, m -> {
            m.setUrl("v.silk");
            m.setTitle("v");
            m.setDuration(60);
        }));
        // Concatenation checks both fields at once: url v.silk and voiceTime 60 from the duration.
        assertThat(voice.getVoiceUrl() + voice.getVoiceTime()).isEqualTo("v.silk60");
        assertThat(((SendVideoReq) send(msg(5, m -> {
            m.setUrl("v.mp4");
            m.setTitle("v");
        }))).getVideoUrl()).isEqualTo("v.mp4");
        SendFileReq file = (SendFileReq) send(msg(6, m -> {
            m.setUrl("f.pdf");
            m.setTitle("f");
        }));
        assertThat(file.getFileUrl() + file.getTitle()).isEqualTo("f.pdff");
        assertThat(((SendPersonCardReq) send(msg(7, m -> m.setPersonId("p1")))).getWwId()).isEqualTo("p1");
        assertThat(((SendChatRoomCardReq) send(msg(8, m -> m.setChatRoomId("r1")))).getChatRoomId()).isEqualTo("r1");
        // Code 9 with cardType 1 sends a person card of the wwId passed to convert2BaseSendReq,
        // here w1.
        assertThat(((SendPersonCardReq) send(msg(9, m -> m.setCardType(1)))).getWwId()).isEqualTo("w1");
        // With cardType 2 the card whose weworkId equals the given wwId w1 is chosen. That card
        // sits second in the list, so its contactId c1 is sent even though the third argument is
        // 0.
        UniformMsgDto team = msg(9, m -> {
            m.setCardType(2);
            m.setCards(List.of(card("w0", "c0"), card("w1", "c1")));
        });
        BaseSendReq req = team.convert2BaseSendReq(9, "w1", 0);
        assertThat(((SendPersonCardReq) req).getWwId()).isEqualTo("c1");
        assertThat(req.getType()).isEqualTo(9);
    }

    @Test
    void validateRefusesMissingOrWrongFieldsPerType() {
        // Code 99 is unknown and code 10 is not a basic type; each is refused with its own
        // message.
        assertThatThrownBy(msg(99, m -> { })::validate).hasMessage("不存在的素材类型");
        assertThatThrownBy(msg(10, m -> { })::validate).hasMessage("不是基础素材类型");
        // A blank text message, a link without a title, a voice URL that is not silk, and a
        // 61-second voice are all refused.
        assertThatThrownBy(msg(1, m -> m.setMessage(" "))::validate).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(msg(3, m -> m.setUrl("http://x"))::validate).hasMessageContaining("title");
        assertThatThrownBy(msg(4, m -> m.setUrl("v.mp3"))::validate).hasMessageContaining("silk");
        assertThatThrownBy(msg(4, m -> {
            m.setUrl("v.silk");
            m.setTitle("v");
            m.setDuration(61);
        })::validate).hasMessageContaining("时长");
        // For code 9, cardType 3 is refused, as are cardType 2 with no cards and a card with an
        // empty contactId.
        assertThatThrownBy(msg(9, m -> m.setCardType(3))::validate).hasMessageContaining("cardType");
        assertThatThrownBy(msg(9, m -> m.setCardType(2))::validate).hasMessageContaining("cards");
        assertThatThrownBy(msg(9, m -> {
            m.setCardType(2);
            m.setCards(List.of(card("w1", "")));
        })::validate).hasMessageContaining("contactId");
    }

    private static BaseSendReq send(UniformMsgDto dto) {
        // Always converts with wwId w1 and 0 as the third argument.
        BaseSendReq req = dto.convert2BaseSendReq(dto.getType(), "w1", 0);
        assertThat(req.getType()).isEqualTo(dto.getType());
        return req;
    }

    private static UniformMsgDto msg(int type, java.util.function.Consumer<UniformMsgDto> fill) {
        UniformMsgDto dto = new UniformMsgDto();
        dto.setType(type);
        fill.accept(dto);
        return dto;
    }

    private static BcardDto card(String weworkId, String contactId) {
        BcardDto card = new BcardDto();
        card.setWeworkId(weworkId);
        card.setContactId(contactId);
        return card;
    }
}
