package com.syrizo.wework.marketing.dto;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.syrizo.wework.dto.common.enums.MarketRemarkConfigType;
import com.syrizo.wework.dto.common.enums.MarketReplyConfigType;
import com.syrizo.wework.dto.common.enums.MarketingPlanType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class MarketingGroupDto implements Serializable {
    private static final long serialVersionUID = 2214767244796618446L;
    private Long id;

    /**
     * logic deletion
     */
    private Integer isDeleted;

    /**
     * group name
     */
    private String name;

    /**
     * labels
     */
    private List<String> labels;

    /**
     * wework ids
     */
    private List<String> weworkIds;

    /**
     * add friend remark
     */
    private String addFriendRemark;

    /**
     * add friend welcome
     */
    private AddFriendConfigDto addFriendWelcome;

    /**
     * is config chat room card
     */
    private Boolean isConfigChatRoomCard;

    /**
     * is use select chat room
     */
    private Boolean isUseSelectChatRoom;

    /**
     * select chat room
     */
    private List<SelectChatRoomGroupDto> selectChatRoom;

    /**
     * is use create chat room
     */
    private Boolean isUseCreateChatRoom;

    /**
     * create chat room config
     */
    private CreateChatRoomConfigDto createChatRoomConfig;

    /**
     * join chat room welcome
     */
    private JoinChatRoomWelcomeDto joinChatRoomWelcome;

    /**
     * check params
     */
    public void checkParams(Integer type, Integer remarkType, Integer replyType) {
        // These defaults run before the deleted shortcut, so even a group that skips validation
        // leaves with isDeleted and isConfigChatRoomCard non-null.
        if (isDeleted == null) {
            isDeleted = 0;
        }

        if (isConfigChatRoomCard == null) {
            isConfigChatRoomCard = false;
        }
        // Only a group that already has an id and is flagged deleted (1) skips the checks; a new
        // group (id null) is validated even when flagged deleted.
        if (id != null && isDeleted == 1)
            return;
        // Copies the card flag into a supplied create config before any check; a later branch may
        // replace this config.
        if (createChatRoomConfig != null) {
            createChatRoomConfig.setIsConfigChatRoomCard(isConfigChatRoomCard);
        }
        // The name must be non-empty and at most 20 UTF-16 chars as counted by String.length, so a
        // 21-char name is rejected.
        Preconditions.checkArgument(StringUtils.isNotEmpty(name), "\u5206\u7ec4\u540d\u4e0d\u80fd\u4e3a\u7a7a");
        Preconditions.checkArgument(name.length() <= 20, "\u5206\u7ec4\u540d\u8fc7\u957f");

        // A null label list becomes empty so later code can iterate it; otherwise each label must
        // be non-blank (not null, empty or whitespace).
        if (labels == null) {
            labels = new ArrayList<>();
        } else {
            labels.forEach(item -> Preconditions.checkArgument(StringUtils.isNotBlank(item), "\u6807\u7b7e\u7ec4\u4e2d\u7684id\u53c2\u6570\u4e0d\u80fd\u662fnull"));
        }

        if (type == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue()) {
            // A null or empty weworkIds list is rejected here.
            Preconditions.checkArgument(weworkIds != null && weworkIds.size() > 0, "\u6210\u5458\u5fc5\u9009");
            // Each member id must also be non-blank.
            weworkIds.forEach(item -> Preconditions.checkArgument(StringUtils.isNotBlank(item), "\u6210\u5458\u7ec4\u4e2dweworkId \u4e0d\u80fd\u662fnull"));
        }

        // The friend remark is required only when the plan is the member QR type and remarks are
        // enabled.
        if (type == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue() && remarkType == MarketRemarkConfigType.ENABLE.getValue()) {
            Preconditions.checkArgument(StringUtils.isNotEmpty(addFriendRemark), "\u597d\u53cb\u5907\u6ce8\u914d\u7f6e\u5fc5\u586b");
        }

        // With replies enabled on the member QR plan, the welcome config must exist and pass its
        // own checks.
        if (type == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue() && replyType == MarketReplyConfigType.ENABLE.getValue()) {
            Preconditions.checkArgument(addFriendWelcome != null, "\u597d\u53cb\u6b22\u8fce\u8bed\u914d\u7f6e\u5fc5\u586b");
            addFriendWelcome.checkParams();
        }

        // Without a chat room card, any supplied create config is discarded and replaced by an
        // empty one carrying false.
        if (type == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue() && !isConfigChatRoomCard) {
            createChatRoomConfig = new CreateChatRoomConfigDto();
            createChatRoomConfig.setIsConfigChatRoomCard(isConfigChatRoomCard);
        }

        if (type == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue() && isConfigChatRoomCard) {
            // Both use-flags must be non-null and at least one must be true, otherwise unboxing
            // below would fail or no room source would be set.
            Preconditions.checkArgument(isUseCreateChatRoom != null && isUseSelectChatRoom != null, "\u662f\u5426\u4f7f\u7528\u9009\u62e9\u7fa4\u548c\u521b\u5efa\u7fa4\u914d\u7f6e\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");

            Preconditions.checkArgument(isUseSelectChatRoom || isUseCreateChatRoom, "\u9009\u62e9\u73b0\u6709\u7fa4\u548c\u521b\u5efa\u65b0\u7fa4\u5fc5\u987b\u6709\u9009\u4e00\u4e2a");

            // Here each selected item is checked before the duplicate check across items.
            if (isUseSelectChatRoom) {
                Preconditions.checkArgument(selectChatRoom != null && selectChatRoom.size() > 0, "\u4f7f\u7528\u9009\u62e9\u7fa4\u914d\u7f6e\u65f6\uff0c\u9009\u62e9\u7684\u7fa4\u4e0d\u80fd\u4e3a\u7a7a");
                selectChatRoom.forEach(item -> {
                    item.checkParams();
                });

                checkSelectChatRoomReSelect(selectChatRoom);
            }

            if (isUseCreateChatRoom) {
                Preconditions.checkArgument(createChatRoomConfig != null, "\u4f7f\u7528\u521b\u5efa\u7fa4\u914d\u7f6e\u65f6\uff0c\u914d\u7f6e\u4e0d\u80fd\u4e3a\u7a7a");
                createChatRoomConfig.checkParams();
            }

            // In this branch the join welcome is optional and only checked when present.
            if (joinChatRoomWelcome != null) {
                joinChatRoomWelcome.checkParams();
            }
        }

        // Same select/create rules as the card branch, but duplicates are checked before each
        // item's own checks.
        if (type == MarketingPlanType.CHAT_ROOM_DYNAMIC_QRCODE.getValue()) {
            Preconditions.checkArgument(isUseCreateChatRoom != null && isUseSelectChatRoom != null, "\u662f\u5426\u4f7f\u7528\u9009\u62e9\u7fa4\u548c\u521b\u5efa\u7fa4\u914d\u7f6e\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
            Preconditions.checkArgument(isUseSelectChatRoom || isUseCreateChatRoom, "\u9009\u62e9\u73b0\u6709\u7684\u7fa4\u548c\u521b\u5efa\u65b0\u7fa4\u7684\u5fc5\u987b\u8981\u6709\u4e00\u4e2a");

            if (isUseSelectChatRoom) {
                Preconditions.checkArgument(selectChatRoom != null && selectChatRoom.size() > 0, "\u4f7f\u7528\u9009\u62e9\u7fa4\u914d\u7f6e\u65f6\uff0c\u9009\u62e9\u7684\u7fa4\u4e0d\u80fd\u4e3a\u7a7a");
                checkSelectChatRoomReSelect(selectChatRoom);
                selectChatRoom.forEach(item -> {
                    item.checkParams();
                });
            }

            if (isUseCreateChatRoom) {
                Preconditions.checkArgument(createChatRoomConfig != null, "\u4f7f\u7528\u521b\u5efa\u7fa4\u914d\u7f6e\u65f6\uff0c\u914d\u7f6e\u4e0d\u80fd\u4e3a\u7a7a");
                // The card flag is forced false for this plan type regardless of
                // isConfigChatRoomCard.
                createChatRoomConfig.setIsConfigChatRoomCard(false);
                createChatRoomConfig.checkParams();
            }
        }

        // With replies enabled, the chat room QR plan requires a join welcome, unlike the member
        // QR branch where it is optional.
        if (type == MarketingPlanType.CHAT_ROOM_DYNAMIC_QRCODE.getValue() && replyType == MarketReplyConfigType.ENABLE.getValue()) {
            Preconditions.checkArgument(joinChatRoomWelcome != null, "\u5165\u7fa4\u56de\u590d\u914d\u7f6e\u5fc5\u586b");
            joinChatRoomWelcome.checkParams();
        }
    }

    /**
     * 检查选择的群不能重复
     */
    private void checkSelectChatRoomReSelect(List<SelectChatRoomGroupDto> selectChatRoom) {
        // Counts every id across all items and compares with the distinct set: items [a, b] and
        // [b] give 3 against 2 and are rejected; all-empty id lists give 0 against 0 and pass.
        int num = 0;
        Set<String> chatRoomSet = Sets.newHashSet();
        for (SelectChatRoomGroupDto chatRoomGroup : selectChatRoom) {
            List<String> chatRoomIds = chatRoomGroup.getChatRoomIds();
            for (String chatRoomId : chatRoomIds) {
                ++num;
                chatRoomSet.add(chatRoomId);
            }
        }
        Preconditions.checkArgument(num == chatRoomSet.size(), "\u9009\u62e9\u7684\u7fa4\u4e0d\u80fd\u91cd\u590d");
    }
}
