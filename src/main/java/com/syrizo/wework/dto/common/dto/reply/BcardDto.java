/*
 * Carries a business card linking one member to one contact, each with id, names and avatar, plus
 * a deletion flag; validate() enforces both ids.
 */
package com.syrizo.wework.dto.common.dto.reply;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Preconditions;

import lombok.Data;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Lombok generates the accessors; Jackson omits null fields from the JSON, so unset values never
 * appear.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BcardDto implements Serializable {

    private static final long serialVersionUID = 6860437731503230132L;

    /**
     *员工微信id
     */
    private String weworkId;
    /**
     *员工姓名
     */
    private String nickname;
    /**
     *员工别名、昵称
     */
    private String alias;
    /**
     *员工头像
     */
    private String avatar;
    /**
     *联系人ID
     */
    private String contactId;
    /**
     *联系人姓名
     */
    private String contactNickname;
    /**
     *联系人别名、昵称
     */
    private String contactAlias;
    /**
     *联系人头像
     */
    private String contactAvatar;
    /**
     *是否删除
     */
    private Integer isDeleted;

    /**
     * 名片须有成员和联系人
     */
    public void validate() {
        // A null, empty or whitespace-only id fails with IllegalArgumentException carrying this
        // message; the member is checked first, so it is reported when both are blank.
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "名片成员weworkId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(contactId), "名片联系人contactId不能为空");
    }
}
