/*
 * Request to set one member's unified remark template; validate() rejects an empty member ID or a
 * blank template, and a template longer than 20 characters once placeholders are stripped.
 */
package com.syrizo.wework.reply.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 统一设置好友备注（新增和编辑）
 * </p >
 */
@Data
public class RemarkAddOrModReq implements Serializable {
    private static final long serialVersionUID = -804460934907523862L;
    /**
     * 要设置备注的成员微信ID
     */
    private String weworkId;

    /**
     * 统一备注模板
     */
    private String format;


    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotEmpty(weworkId), "成员微信ID不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(format), "备注模板不能为空");
        // 去掉模板占位符后再计算长度
        String regex = format.replaceAll("\\$\\{content\\}","").replaceAll("\\$\\{date\\}","").replaceAll("\\$\\{nickname\\}","");
        // Only literal text counts: "${nickname}-VIP" reduces to "-VIP", length 4, so placeholders
        // never count toward the 20 limit.
        int length = regex.length();
        Preconditions.checkArgument(length <= 20, "备注长度不能超过20");
    }
}
