/*
 * Holds the settings of one marketing plan's group-creation setup and decides, from a group's
 * current member count, when a new group should be created and when to move on to the next group.
 * shouldCreate fires at limit*percent/100 and shouldRefresh fires at the full limit, and both fall
 * back to the defaults below when a limit or percent is null. printContext lays out a list of
 * contexts as a fixed-width text table.
 */
package com.syrizo.wework.marketing.dto;

import com.syrizo.wework.dto.common.enums.MarketingPlanType;

import java.util.List;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 建群上下文
 */
@Data
public class CreateRoomContext {

    private static final Logger log = LoggerFactory.getLogger(CreateRoomContext.class);

    /**
     * Member limit used whenever groupNumberLimit is null.
     */
    public static final int MAX_GROUP_MEMBER = 200;
    /**
     * Percent used whenever groupNumberPercent is null.
     */
    public static final int GROUP_MEMBER_PERCENT = 80;

    private Long id;
    // 业务id
    private Long bizId;
    // 所属企业id
    private String corpId;

    // 营销计划id
    private Long planId;
    // 营销计划类型
    private MarketingPlanType planType;
    // 营销计划组id
    private Long planGroupId;

    // 标签id列表
    private List<String> labelIds;
    // 指定的微信列表
    private List<String> weworkIds;

    // 是否使用选定的群
    private Boolean isUseSelectChatRoom;
    // 是否自动建群
    private Boolean isUseCreateChatRoom;
    // 是否配置群卡片
    private Boolean isConfigChatRoomCard;

    // 群成员限制
    private Integer groupNumberLimit;
    // 群成员占比
    private Integer groupNumberPercent;

    // 群名前缀
    private String prefix;
    // 群起始编号
    private Integer startNum;
    // 群名后缀
    private String suffix;

    // 群主
    private String ownerId;

    /**
     * 是否应该建群
     * 阈值是 limit*percent/100
     */
    public boolean shouldCreate(int memberCount) {
        // A null flag counts as off, so no threshold is computed and nothing is logged.
        if (isUseCreateChatRoom == null || !isUseCreateChatRoom) {
            return false;
        }
        final int limit = getMemberCountLimit();
        final int percent = getMemberCountPercent();
        // Integer division truncates: the defaults give 200*80/100 = 160, while limit 199 with
        // percent 80 gives 159 (159.2 truncated).
        int threshold = limit * percent / 100;
        if (memberCount >= threshold) {
            log.info("群人数达到阈值，应当建群。memberCount={}, threshold={}, limit={}, percent={}%",
                    memberCount, threshold, limit, percent);
            return true;
        }
        return false;
    }

    /**
     * Unlike shouldCreate, this ignores isUseCreateChatRoom and uses the full limit (200 by
     * default), so with a percent below 100 it fires after shouldCreate does.
     */
    public boolean shouldRefresh(int memberCount) {
        final int threshold = getMemberCountLimit();
        if (memberCount >= threshold) {
            log.info("群人数达到阈值，需要切换到下一个群。memberCount={}, threshold={}", memberCount, threshold);
            return true;
        }
        return false;
    }

    /**
     * @return 群成员上限
     */
    public int getMemberCountLimit() {
        return groupNumberLimit == null ? MAX_GROUP_MEMBER : groupNumberLimit;
    }

    /**
     * @return 群成员占比
     */
    public int getMemberCountPercent() {
        return groupNumberPercent == null ? GROUP_MEMBER_PERCENT : groupNumberPercent;
    }

    public static String printContext(List<CreateRoomContext> contexts) {
        // The widths are minimums, so longer values widen a row instead of being cut off.
        final String format = "%4s %5s %4s %16s %6s %6s %5s %4s %s";

        StringBuilder sb = new StringBuilder();
        String header =
                String.format(format, "Plan", "Group", "Biz", "Corp", "Select", "Create", "Limit", "Pct%", "Prefix_Num_Suffix");
        sb.append(header).append("\n");

        int size = contexts.size();
        for (int i = 0; i < size; i++) {
            CreateRoomContext context = contexts.get(i);
            String name = String.format("%s_%s_%s", context.getPrefix(), context.getStartNum(), context.getSuffix());
            // Uses the raw limit and percent fields, not the defaulting getters, so unset values
            // print as "null".
            String row =
                    String.format(format, context.getPlanId(), context.getPlanGroupId(), context.getBizId(), context.getCorpId(),
                            context.getIsUseSelectChatRoom(), context.getIsUseCreateChatRoom(), context.getGroupNumberLimit(),
                            context.getGroupNumberPercent(), name);
            sb.append(row);
            // No newline follows the last row, and an empty list yields just the header and its
            // newline.
            if (i != size - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
