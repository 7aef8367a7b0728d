/*
 * One member's link to an external contact: remark, description, the add time, the remark company
 * name and mobiles, and the tags that member applied.
 */
package com.syrizo.wework.sdk.entity.external.contact;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 添加了此外部联系人的企业成员, 及其备注和所打的企业标签
 */
@Data
public class FollowUser implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userid;
    private String remark;
    private String description;
    /** 添加时间(秒) */
    @JsonProperty("createtime")
    private Long createTime;
    @JsonProperty("remark_corp_name")
    private String remarkCorpName;
    @JsonProperty("remark_mobiles")
    private List<String> remarkMobiles;
    /**
     * Each Tag entry names its group and tag under group_name and tag_name, keeps tag_id as a
     * string rather than a number, and carries an integer type.
     */
    private List<Tag> tags;

    @Data
    public static class Tag implements Serializable {
        private static final long serialVersionUID = 1L;
        @JsonProperty("group_name")
        private String groupName;
        @JsonProperty("tag_name")
        private String tagName;
        @JsonProperty("tag_id")
        private String tagId;
        /** 1 企业标签 */
        private Integer type;
    }
}
