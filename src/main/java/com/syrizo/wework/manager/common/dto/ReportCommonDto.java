/*
 * Static helpers that turn reported group member profile data into wework_alias_info rows. build
 * creates a new row for an account, while fromMemberInfo copies the six profile fields onto an
 * existing row and reports whether any of them changed, so a caller can skip the write when
 * nothing differs.
 */
package com.syrizo.wework.manager.common.dto;

import com.syrizo.wework.dal.wework.entity.WeworkAliasInfo;
import com.syrizo.wework.dto.common.dto.GroupMemberInfo;

import java.util.Objects;

/**
 * 上报的群成员资料与 wework_alias_info 行之间的转换
 */
public class ReportCommonDto {

    /**
     * A private constructor prevents instantiation of this holder of static methods.
     */
    private ReportCommonDto() {
    }

    /** 新的资料行：weworkId 及上报的昵称、头像、别名、省市、性别。 */
    public static WeworkAliasInfo build(GroupMemberInfo memberInfo, String weworkId) {
        WeworkAliasInfo aliasInfo = new WeworkAliasInfo();
        aliasInfo.setWeworkId(weworkId);
        // The returned change flag is dropped here because a new row has no earlier values to
        // compare against.
        fromMemberInfo(aliasInfo, memberInfo);
        return aliasInfo;
    }

    /** 把上报的资料写到已有的行上；有字段变了时返回 true。 */
    public static boolean fromMemberInfo(WeworkAliasInfo aliasInfo, GroupMemberInfo memberInfo) {
        // Computed before the setters run, which overwrite the old values; Objects.equals treats
        // two nulls as equal, so null against null is unchanged while null against an empty string
        // counts as a change.
        boolean changed = !Objects.equals(aliasInfo.getNickname(), memberInfo.getNickname())
                || !Objects.equals(aliasInfo.getAvatar(), memberInfo.getAvatar())
                || !Objects.equals(aliasInfo.getAlias(), memberInfo.getAlias())
                || !Objects.equals(aliasInfo.getProvince(), memberInfo.getProvince())
                || !Objects.equals(aliasInfo.getCity(), memberInfo.getCity())
                || !Objects.equals(aliasInfo.getSex(), memberInfo.getSex());
        // Fields are copied unconditionally, including nulls, so a reported null clears the stored
        // value.
        aliasInfo.setNickname(memberInfo.getNickname());
        aliasInfo.setAvatar(memberInfo.getAvatar());
        aliasInfo.setAlias(memberInfo.getAlias());
        aliasInfo.setProvince(memberInfo.getProvince());
        aliasInfo.setCity(memberInfo.getCity());
        aliasInfo.setSex(memberInfo.getSex());
        return changed;
    }
}
