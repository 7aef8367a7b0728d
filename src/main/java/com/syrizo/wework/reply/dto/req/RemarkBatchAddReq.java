/*
 * Batch form of the remark request, applying one template to a set of member IDs under the same
 * placeholder-stripped length rule; the Set holds no duplicate IDs.
 */
package com.syrizo.wework.reply.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 批量设置好友备注
 * </p >
 */
@Data
public class RemarkBatchAddReq implements Serializable {
    private static final long serialVersionUID = -3235527380964238356L;
    /**
     * 要设置备注的成员微信ID列表
     */
    private Set<String> weworkIds;

    /**
     * 统一备注模板，字符长度不超过20
     */
    private String format;

    public void validate() {
        // A null or empty set fails here with IllegalArgumentException before the template is
        // checked.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(weworkIds), "成员微信ID列表不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(format), "备注模板不能为空");
        // 去掉模板占位符后再计算长度
        String regex = format.replaceAll("\\$\\{content\\}","").replaceAll("\\$\\{date\\}","").replaceAll("\\$\\{nickname\\}","");
        int length = regex.length();
        // Example: "${date}${content}" strips to an empty string, length 0, and passes.
        Preconditions.checkArgument(length <= 20, "备注长度不能超过20");
    }
}
