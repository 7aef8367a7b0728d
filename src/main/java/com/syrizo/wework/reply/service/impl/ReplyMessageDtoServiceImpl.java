/*
 * Validates lists of auto-reply messages before they are stored as JSON, and parses that JSON back
 * into message objects, optionally filling in display details. On the way out, toReplyMessageStr
 * checks each message's required fields by type and then serializes the collection. On the way
 * back, parseAutoReplyMessageDtoList deserializes the string and, when asked, runs setExtraInfo,
 * which sends each message to an audio, contact-card or join-group-card helper based on its type
 * value. The helpers change the parsed objects in place: they batch account, contact and chat-room
 * lookups scoped to the current login's business and corp ids, then join the results back by id
 * keys.
 */
package com.syrizo.wework.reply.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.wework.dal.wework.dto.ChatRoomBasicInfoDto;
import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dal.wework.entity.WeworkContact;
import com.syrizo.wework.dto.common.dto.ChatRoomBasicInfo;
import com.syrizo.wework.dto.common.dto.WeworkAndChatRoomDto;
import com.syrizo.wework.dto.common.dto.WeworkIdAndContactDto;
import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;
import com.syrizo.wework.dto.common.dto.reply.BcardDto;
import com.syrizo.wework.dto.common.dto.reply.RobotToRoomDto;
import com.syrizo.wework.dto.common.enums.AutoReplyMessageType;
import com.syrizo.wework.media.MediaOpService;
import com.syrizo.wework.media.dto.TranscodeMediaInfoDto;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.service.WeworkChatRoomCommonService;
import com.syrizo.wework.msg.common.service.WeworkCommonService;
import com.syrizo.wework.msg.common.service.WeworkContactCommonService;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.reply.service.ReplyMessageDtoService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReplyMessageDtoServiceImpl implements ReplyMessageDtoService {
    private final static Logger log = LoggerFactory.getLogger(ReplyMessageDtoServiceImpl.class);

    @Autowired
    private MediaOpService mediaOpService;
    @Autowired
    private WeworkCommonService weworkCommonService;
    @Autowired
    private WeworkContactCommonService weworkContactCommonService;
    @Autowired
    private WeworkChatRoomCommonService weworkChatRoomCommonService;

    /**
     * 校验回复消息数组并转成json的字符串
     * @param list 回复消息数组
     * @return json的字符串
     */
    @Override
    public String toReplyMessageStr(Collection<AutoReplyMessageDto> list){
        // Null or empty input returns null rather than an empty JSON array, so callers must handle
        // null.
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        List<AutoReplyMessageDto> messageDtos = Lists.newArrayList(list);
        for (AutoReplyMessageDto dto : messageDtos) {
            // getType maps the stored type value to the enum. An unrecognised or null value is
            // validated as plain text, but the dto's own type value is left unchanged and
            // serialized as it is.
            AutoReplyMessageType type = AutoReplyMessageType.getType(dto.getType());
            if (Objects.isNull(type)) {
                type = AutoReplyMessageType.TEXT;
                log.warn("Unknown msg type, msg={}", dto);
            }
            dto.setDelay(dto.getDelay());
            switch (type) {
                case TEXT:
                    // Each failed check throws IllegalArgumentException with the given message, so
                    // the first invalid message aborts the whole conversion and nothing is
                    // serialized.
                    Preconditions.checkArgument(StringUtils.isNotBlank(dto.getMessage()), "文本内容不能为空");
                    break;
                case IMAGE:
                    Preconditions.checkArgument(StringUtils.isNotBlank(dto.getUrl()), "图片链接不能为空");
                    break;
                case VIDEO:
                    Preconditions.checkArgument(StringUtils.isNotBlank(dto.getTitle()), "视频标题不能为空");
                    Preconditions.checkArgument(StringUtils.isNoneBlank(dto.getUrl()), "视频链接不能为空");
                    break;
                case VOICE:
                    Preconditions.checkArgument(StringUtils.isNotBlank(dto.getTitle()), "语音标题不能为空");
                    Preconditions.checkArgument(StringUtils.isNoneBlank(dto.getUrl()), "语音链接不能为空");
                    Preconditions.checkArgument(Objects.nonNull(dto.getDuration()), "语音时长不能为空");
                    break;
                case FILE:
                    Preconditions.checkArgument(StringUtils.isNoneBlank(dto.getTitle()), "文件标题不能为空");
                    Preconditions.checkArgument(StringUtils.isNoneBlank(dto.getUrl()), "文件链接不能为空");
                    break;
                case LINK:
                    Preconditions.checkArgument(StringUtils.isNoneBlank(dto.getUrl()), "链接地址不能为空");
                    break;
                case JOIN_GROUP_CARD:
                    Preconditions.checkArgument(CollectionUtils.isNotEmpty(dto.getList()), "群号不能为空");
                    Preconditions.checkArgument(Objects.nonNull(dto.getChatRoomMaxMemberCount()), "群最大人数不能为空");
                    break;
                case CONTACT_BCARD:
                    Preconditions.checkArgument(CollectionUtils.isNotEmpty(dto.getCards()), "个人名片不能为空");
                    Preconditions.checkArgument(Objects.nonNull(dto.getCardType()), "个人名片类型不能为空");
                    // Every card must carry a member id, because setContactCardInfo later looks
                    // accounts up by that id.
                    dto.getCards().forEach(card -> Preconditions.checkArgument(StringUtils.isNotBlank(card.getWeworkId()), "成员微信id不能为空"));
                    break;
                default:
                    log.warn("Unknown reply type: dto={}", dto);
            }
        }
        // 转成json字符串
        return JacksonUtil.obj2Str(list);
    }


    /**
     * 将回复消息json字符串转成回复消息数组
     * @param replyMessage 回复消息
     * @param showDetail 是否补充详细信息
     * @return 回复消息数组
     */
    @Override
    public List<AutoReplyMessageDto> parseAutoReplyMessageDtoList(String replyMessage, boolean showDetail) {
        log.debug("Convert reply message to AutoReplyMessageDto list, message={}", replyMessage);
        // Blank or null input returns an immutable empty list, so callers must not add to the
        // result.
        if (StringUtils.isBlank(replyMessage)) {
            log.info("ReplyMessage is empty. replyMessage={}", replyMessage);
            return Collections.emptyList();
        }

        List<AutoReplyMessageDto> list = null;
        // An exception from any lookup or transcode during enrichment is logged, and the parsed
        // list is still returned.
        try {
            // A malformed string throws here and is turned into an empty list by the outer catch.
            list = JacksonUtil.str2List(replyMessage, AutoReplyMessageDto.class);

            if (showDetail) {
                try {
                    setExtraInfo(list);
                } catch (Exception e) {
                    log.error("Failed setting extra info, message={}", replyMessage, e);
                }
            }
            return list;
        } catch (Exception e) {
            log.error("Failed parsing replyMessage, message={}", replyMessage, e);
            return Collections.emptyList();
        }
    }

    /**
     * Needs a logged-in user: bizId and corpId come from LoginUtils and scope every lookup made by
     * the helpers. Messages with a null type are skipped before any comparison.
     */
    private void setExtraInfo(List<AutoReplyMessageDto> list) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        if (CollectionUtils.isNotEmpty(list)) {
            for (AutoReplyMessageDto dto : list) {
                if (Objects.isNull(dto.getType())) {
                    continue;
                }
                // Type values are compared with equals, so a message whose value matches none of
                // these three is returned exactly as parsed.
                if (dto.getType().equals(AutoReplyMessageType.VOICE.getValue())) {
                    setAudioInfo(dto);
                }
                if (dto.getType().equals(AutoReplyMessageType.CONTACT_BCARD.getValue())) {
                    setContactCardInfo(bizId, corpId, dto.getCards());
                }
                if (dto.getType().equals(AutoReplyMessageType.JOIN_GROUP_CARD.getValue())) {
                    setJoinGroupCardInfo(bizId, corpId, dto.getList());
                }
            }
        }

    }

    /**
     * Transcoding runs only when the second URL is blank or the duration is missing or zero, so
     * already enriched voice messages are not downloaded again. On a non-null result the extra URL
     * and the duration, converted to int, are written back. A null result leaves the message
     * untouched.
     */
    private void setAudioInfo(AutoReplyMessageDto dto) {
        if (StringUtils.isBlank(dto.getUrl2()) || Objects.isNull(dto.getDuration()) || dto.getDuration() == 0) {
            TranscodeMediaInfoDto trans = mediaOpService.downloadAndTransToSilkAndMp3(dto.getUrl());
            if (Objects.nonNull(trans)) {
                dto.setUrl2(trans.getExtraUrl());
                dto.setDuration(trans.getDuration().intValue());
            }
        }
    }

    /**
     * Enriches business cards in two passes. The first fills each card's own account nickname,
     * alias and avatar from one batched account lookup. The second runs only for cards that name a
     * contact, and fills that contact's details as seen from the card's account. Cards with no
     * match keep their fields as parsed.
     */
    public void setContactCardInfo(Long bizId, String corpId, List<BcardDto> cards) {
        // Cards that share an account id collapse into one entry here, so each account is
        // requested once.
        Set<String> weworkIds = cards.stream().map(BcardDto::getWeworkId).collect(Collectors.toSet());
        if (CollectionUtils.isNotEmpty(weworkIds)) {
            List<WeworkAccount> weworkAccounts = weworkCommonService.list(bizId, weworkIds);
            Map<String, WeworkAccount> accountMap = weworkAccounts.stream().collect(Collectors.toMap(WeworkAccount::getWeworkId,
                    Function.identity()));

            cards.forEach(card -> {
                String weworkId = card.getWeworkId();
                // Accounts the lookup did not return simply leave their cards without account
                // details.
                if (Objects.nonNull(accountMap.get(weworkId))) {
                    WeworkAccount weworkAccount = accountMap.get(weworkId);
                    card.setNickname(weworkAccount.getNickname());
                    card.setAlias(weworkAccount.getAlias());
                    card.setAvatar(weworkAccount.getAvatar());
                }
            });
        }

        // Only cards with a non-blank contact id take part in the contact pass.
        List<BcardDto> bcardDtos = cards.stream()
                .filter(c -> StringUtils.isNotBlank(c.getContactId()))
                .collect(Collectors.toList());

        if (CollectionUtils.isNotEmpty(bcardDtos)) {
            List<WeworkIdAndContactDto> list = bcardDtos.stream().map(c -> {
                WeworkIdAndContactDto contactDto = new WeworkIdAndContactDto();
                contactDto.setOwnerWeworkId(c.getWeworkId());
                contactDto.setContactWeworkId(c.getContactId());
                return contactDto;
            }).collect(Collectors.toList());

            List<WeworkContact> weworkContacts = weworkContactCommonService.queryContactBatch(list, corpId, bizId);

            // The key is the owner id followed by the contact id; for example, owner w1 and
            // contact c9 give w1c9, the same key built for each card below. If two rows share a
            // key, the later one is kept.
            Map<String, WeworkContact> contactMap = weworkContacts.stream()
                    .collect(Collectors.toMap(wc -> wc.getWeworkId() + wc.getContactId(), Function.identity(), (v1, v2) -> v2));

            bcardDtos.forEach(card -> {
                String weworkId = card.getWeworkId();
                String contactId = card.getContactId();
                if (Objects.nonNull(contactMap.get(weworkId + contactId))) {
                    WeworkContact weworkContact = contactMap.get(weworkId + contactId);
                    card.setContactNickname(weworkContact.getNickname());
                    card.setContactAlias(weworkContact.getAlias());
                    card.setContactAvatar(weworkContact.getAvatar());
                    // The contact's deleted flag is copied onto the card along with its display
                    // fields.
                    card.setIsDeleted(weworkContact.getIsDeleted());
                }
            });

        }
    }

    /**
     * Runs the same account pass as for contact cards, then expands each card's chat room ids into
     * robot and room pairs for one batched room lookup.
     */
    private void setJoinGroupCardInfo(Long bizId, String corpId, List<RobotToRoomDto> cards) {
        // Repeated robot ids across cards collapse in this set, so each account is requested only
        // once.
        Set<String> weworkIds = cards.stream().map(RobotToRoomDto::getWeworkId).collect(Collectors.toSet());
        if (CollectionUtils.isNotEmpty(weworkIds)) {
            List<WeworkAccount> weworkAccounts = weworkCommonService.list(bizId, weworkIds);
            Map<String, WeworkAccount> accountMap = weworkAccounts.stream().collect(Collectors.toMap(WeworkAccount::getWeworkId,
                    Function.identity()));

            cards.forEach(card -> {
                String weworkId = card.getWeworkId();
                if (Objects.nonNull(accountMap.get(weworkId))) {
                    WeworkAccount weworkAccount = accountMap.get(weworkId);
                    card.setNickname(weworkAccount.getNickname());
                    card.setAlias(weworkAccount.getAlias());
                    card.setAvatar(weworkAccount.getAvatar());
                }
            });
        }

        List<RobotToRoomDto> dtos = cards.stream()
                .filter(c -> CollectionUtils.isNotEmpty(c.getChatRoomIds()))
                .collect(Collectors.toList());

        // For example, a card for robot r1 with rooms c1 and c2 yields the pairs (r1, c1) and (r1,
        // c2), which are later matched under the keys r1c1 and r1c2.
        List<WeworkAndChatRoomDto> list = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(dtos)) {
            dtos.forEach(d -> d.getChatRoomIds().forEach(c -> {
                WeworkAndChatRoomDto chatRoomDto = new WeworkAndChatRoomDto();
                chatRoomDto.setRobotWeworkId(d.getWeworkId());
                chatRoomDto.setChatRoomId(c);
                list.add(chatRoomDto);
            }));
        }

        // This lookup runs even when no card lists a room; in that case an empty pair list is
        // passed.
        List<ChatRoomBasicInfoDto> infoDtos = weworkChatRoomCommonService.queryChatRoomBatch(list, corpId, bizId);

        // Keys use the same robot-id-plus-room-id concatenation as the pairs above, and the later
        // row wins when two rows share a key.
        Map<String, ChatRoomBasicInfoDto> chatRoomInfoMap = infoDtos.stream()
                .collect(Collectors.toMap(wc -> wc.getRobotWeworkId() + wc.getChatRoomId(), Function.identity(), (v1, v2) -> v2));

        // Only cards with room ids get a chatRoomList. Each listed id produces one entry, in the
        // same order.
        dtos.forEach(dto -> {
            List<String> chatRoomIds = dto.getChatRoomIds();
            List<ChatRoomBasicInfo> chatRoomBasicInfoList = Lists.newArrayListWithExpectedSize(chatRoomIds.size());
            chatRoomIds.forEach(c -> {
                ChatRoomBasicInfo basicInfo = new ChatRoomBasicInfo();
                basicInfo.setChatRoomId(c);
                ChatRoomBasicInfoDto info = chatRoomInfoMap.get(dto.getWeworkId() + c);
                // A room with no lookup result keeps only its chat room id; the robot id and the
                // display fields stay unset.
                if (Objects.nonNull(info)) {
                    basicInfo.setWeworkId(dto.getWeworkId());
                    basicInfo.setNickname(info.getNickname());
                    basicInfo.setAvatar(info.getAvatar());
                    basicInfo.setMemberCount(info.getMemberCount());
                    // The room's wasDeleted value is exposed to callers as isDeleted.
                    basicInfo.setIsDeleted(info.getWasDeleted());
                }
                chatRoomBasicInfoList.add(basicInfo);
            });
            dto.setChatRoomList(chatRoomBasicInfoList);
        });
    }

}
