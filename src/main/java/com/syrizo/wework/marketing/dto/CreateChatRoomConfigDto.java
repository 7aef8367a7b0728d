/*
 * Holds the rules for creating new chat rooms and validates them. checkParams bounds the member
 * limit, the usage percent, the name prefix, the start number and the suffix, and requires an
 * owner unless isConfigChatRoomCard is true. A missing percent is filled with 80, so the object is
 * changed by a passing check. ownerName and ownerAvatar are carried but never checked. equals,
 * hashCode and toString cover all nine fields.
 */
package com.syrizo.wework.marketing.dto;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class CreateChatRoomConfigDto implements Serializable {

    private static final long serialVersionUID = 2214767244796618446L;

    /**
     * Null counts as not true, so the owner requirement applies unless this is exactly
     * Boolean.TRUE.
     */
    private Boolean isConfigChatRoomCard;


    /**
     * Must be 1 to 200 inclusive: 200 passes, 201 and 0 fail.
     */
    private Integer groupNumberLimit;

    /**
     * Null becomes 80; a supplied value must lie strictly between 0 and 100, so 1 and 99 pass
     * while 0 and 100 fail.
     */
    private Integer groupNumberPercent;

    /**
     * Must be non-null with at most 40 UTF-16 chars; an empty prefix passes.
     */
    private String prefix;

    /**
     * Range 0 to 999999: 999999 passes, 1_000_000 fails.
     */
    private Integer startNum;

    /**
     * Optional; the length limit applies only when it has visible text.
     */
    private String suffix;

    /**
     * Required non-blank unless isConfigChatRoomCard is Boolean.TRUE.
     */
    private String ownerId;

    private String ownerName;

    private String ownerAvatar;

    /**
     * Rules run in field order and the first failure throws IllegalArgumentException through
     * Guava, so later fields are left unchecked. The only mutation is the default for
     * groupNumberPercent.
     */
    public void checkParams() {
        // The null test comes first so the comparisons never unbox null.
        Preconditions.checkArgument((groupNumberLimit != null && groupNumberLimit > 0 && groupNumberLimit <= 200), "群达到指定人数新建参数应该大于0小于等于200");
        if (groupNumberPercent == null) {
            // The default is assigned without passing through the range check below; 80 sits
            // inside it anyway.
            groupNumberPercent = 80;
        } else {
            Preconditions.checkArgument((groupNumberPercent > 0 && groupNumberPercent < 100), "群使用比例建新群参数应该大于0小于100");
        }
        // String.length counts UTF-16 units, so characters outside the BMP use two of the 40.
        Preconditions.checkArgument((prefix != null && prefix.length() <= 40), "群前缀名参数过长， 最长40个字符");
        Preconditions.checkArgument((startNum != null && startNum >= 0 && startNum < 1_000_000), "建群配置初始编号应该大于等于0小于1000000");
        // A whitespace-only suffix of any length skips the check, because isNotBlank is false for
        // it.
        if (StringUtils.isNotBlank(suffix)) {
            Preconditions.checkArgument((suffix.length() <= 4), "群后缀最长是4个字符");
        }
        // Example: isConfigChatRoomCard null with ownerId "  " fails; isConfigChatRoomCard true
        // with ownerId null passes.
        if (!Boolean.TRUE.equals(isConfigChatRoomCard)) {
            Preconditions.checkArgument(StringUtils.isNotBlank(ownerId), "群主必须配置");
        }
    }

    public Boolean getIsConfigChatRoomCard() {
        return this.isConfigChatRoomCard;
    }

    public Integer getGroupNumberLimit() {
        return this.groupNumberLimit;
    }

    public Integer getGroupNumberPercent() {
        return this.groupNumberPercent;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public Integer getStartNum() {
        return this.startNum;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    public String getOwnerAvatar() {
        return this.ownerAvatar;
    }

    public void setIsConfigChatRoomCard(final Boolean isConfigChatRoomCard) {
        this.isConfigChatRoomCard = isConfigChatRoomCard;
    }

    public void setGroupNumberLimit(final Integer groupNumberLimit) {
        this.groupNumberLimit = groupNumberLimit;
    }

    public void setGroupNumberPercent(final Integer groupNumberPercent) {
        this.groupNumberPercent = groupNumberPercent;
    }

    public void setPrefix(final String prefix) {
        this.prefix = prefix;
    }

    public void setStartNum(final Integer startNum) {
        this.startNum = startNum;
    }

    public void setSuffix(final String suffix) {
        this.suffix = suffix;
    }

    public void setOwnerId(final String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(final String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerAvatar(final String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CreateChatRoomConfigDto)) return false;
        final CreateChatRoomConfigDto other = (CreateChatRoomConfigDto) o;
        // Calling canEqual on the other object keeps equality symmetric when a subclass narrows
        // canEqual.
        if (!other.canEqual((Object) this)) return false;
        final Object this$isConfigChatRoomCard = this.getIsConfigChatRoomCard();
        final Object other$isConfigChatRoomCard = other.getIsConfigChatRoomCard();
        if (this$isConfigChatRoomCard == null ? other$isConfigChatRoomCard != null : !this$isConfigChatRoomCard.equals(other$isConfigChatRoomCard))
            return false;
        final Object this$groupNumberLimit = this.getGroupNumberLimit();
        final Object other$groupNumberLimit = other.getGroupNumberLimit();
        if (this$groupNumberLimit == null ? other$groupNumberLimit != null : !this$groupNumberLimit.equals(other$groupNumberLimit))
            return false;
        final Object this$groupNumberPercent = this.getGroupNumberPercent();
        final Object other$groupNumberPercent = other.getGroupNumberPercent();
        if (this$groupNumberPercent == null ? other$groupNumberPercent != null : !this$groupNumberPercent.equals(other$groupNumberPercent))
            return false;
        final Object this$prefix = this.getPrefix();
        final Object other$prefix = other.getPrefix();
        if (this$prefix == null ? other$prefix != null : !this$prefix.equals(other$prefix)) return false;
        final Object this$startNum = this.getStartNum();
        final Object other$startNum = other.getStartNum();
        if (this$startNum == null ? other$startNum != null : !this$startNum.equals(other$startNum)) return false;
        final Object this$suffix = this.getSuffix();
        final Object other$suffix = other.getSuffix();
        if (this$suffix == null ? other$suffix != null : !this$suffix.equals(other$suffix)) return false;
        final Object this$ownerId = this.getOwnerId();
        final Object other$ownerId = other.getOwnerId();
        if (this$ownerId == null ? other$ownerId != null : !this$ownerId.equals(other$ownerId)) return false;
        final Object this$ownerName = this.getOwnerName();
        final Object other$ownerName = other.getOwnerName();
        if (this$ownerName == null ? other$ownerName != null : !this$ownerName.equals(other$ownerName)) return false;
        final Object this$ownerAvatar = this.getOwnerAvatar();
        final Object other$ownerAvatar = other.getOwnerAvatar();
        if (this$ownerAvatar == null ? other$ownerAvatar != null : !this$ownerAvatar.equals(other$ownerAvatar))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CreateChatRoomConfigDto;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $isConfigChatRoomCard = this.getIsConfigChatRoomCard();
        // Same 59-multiplier scheme as the sibling DTOs, with 43 standing in for each null field,
        // so equal objects by equals always hash alike.
        result = result * PRIME + ($isConfigChatRoomCard == null ? 43 : $isConfigChatRoomCard.hashCode());
        final Object $groupNumberLimit = this.getGroupNumberLimit();
        result = result * PRIME + ($groupNumberLimit == null ? 43 : $groupNumberLimit.hashCode());
        final Object $groupNumberPercent = this.getGroupNumberPercent();
        result = result * PRIME + ($groupNumberPercent == null ? 43 : $groupNumberPercent.hashCode());
        final Object $prefix = this.getPrefix();
        result = result * PRIME + ($prefix == null ? 43 : $prefix.hashCode());
        final Object $startNum = this.getStartNum();
        result = result * PRIME + ($startNum == null ? 43 : $startNum.hashCode());
        final Object $suffix = this.getSuffix();
        result = result * PRIME + ($suffix == null ? 43 : $suffix.hashCode());
        final Object $ownerId = this.getOwnerId();
        result = result * PRIME + ($ownerId == null ? 43 : $ownerId.hashCode());
        final Object $ownerName = this.getOwnerName();
        result = result * PRIME + ($ownerName == null ? 43 : $ownerName.hashCode());
        final Object $ownerAvatar = this.getOwnerAvatar();
        result = result * PRIME + ($ownerAvatar == null ? 43 : $ownerAvatar.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "CreateChatRoomConfigDto(isConfigChatRoomCard=" + this.getIsConfigChatRoomCard() + ", groupNumberLimit=" + this.getGroupNumberLimit() + ", groupNumberPercent=" + this.getGroupNumberPercent() + ", prefix=" + this.getPrefix() + ", startNum=" + this.getStartNum() + ", suffix=" + this.getSuffix() + ", ownerId=" + this.getOwnerId() + ", ownerName=" + this.getOwnerName() + ", ownerAvatar=" + this.getOwnerAvatar() + ")";
    }
}
