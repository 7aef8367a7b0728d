/*
 * Mutable holder of one group member's profile and membership details, filled through setters.
 * Identity rests on weworkId alone: equals and hashCode ignore every other field. So two entries
 * with the same id but different nicknames are equal, and they collapse into one in a HashSet.
 * validate() both assigns the uuid and enforces a non-blank id.
 */
package com.syrizo.wework.dto.common.dto;

import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class GroupMemberInfo {
    /** 头像 */
    private String avatar;
    /** 昵称 */
    private String nickname;
    /** 群内id */
    private String weworkId;
    /** 别名 */
    private String alias;
    /** 省 */
    private String province;
    /** 市 */
    private String city;
    /** 性别 */
    private Integer sex;
    /** uuid */
    private String uuid;
    /** 群备注 */
    private String memberRemark;
    /** 群成员角色 */
    private Integer role;
    /** 入群方式 */
    private Integer joinScene;
    /** 入群时间 */
    private Long joinTime;
    /** 企微名称 */
    private String name;
    /** 操作人远程id */
    private String operatorRemoteId;
    /** 企业名称 */
    private String corpName;
    /** 企业id */
    private String corpId;

    /**
     * The check uses instanceof rather than getClass, so a subclass instance can equal a base
     * instance with the same id. Two members whose ids are both null are also equal, because
     * Objects.equals treats null as equal to null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GroupMemberInfo)) {
            return false;
        }
        GroupMemberInfo that = (GroupMemberInfo) o;
        return Objects.equals(weworkId, that.weworkId);
    }

    /**
     * Objects.hash with a single null id yields 31, the hash of a one-element array holding null,
     * so id-less members share one bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(weworkId);
    }

    /**
     * The uuid is replaced before the id check, so each call, even one that throws, leaves a new
     * 32-character hex uuid with the hyphens of the 36-character form removed. A null, empty or
     * whitespace-only id then raises IllegalArgumentException with the message "wechatId not
     * null".
     */
    public void validate() {
        this.uuid = UUID.randomUUID().toString().replaceAll("-", "");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.weworkId), "wechatId not null");
    }
    public String getAvatar() {
        return this.avatar;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getWeworkId() {
        return this.weworkId;
    }

    public String getAlias() {
        return this.alias;
    }

    public String getProvince() {
        return this.province;
    }

    public String getCity() {
        return this.city;
    }

    public Integer getSex() {
        return this.sex;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getMemberRemark() {
        return this.memberRemark;
    }

    public Integer getRole() {
        return this.role;
    }

    public Integer getJoinScene() {
        return this.joinScene;
    }

    public Long getJoinTime() {
        return this.joinTime;
    }

    public String getName() {
        return this.name;
    }

    public String getOperatorRemoteId() {
        return this.operatorRemoteId;
    }

    public String getCorpName() {
        return this.corpName;
    }

    public String getCorpId() {
        return this.corpId;
    }

    public void setAvatar(final String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    public void setWeworkId(final String weworkId) {
        this.weworkId = weworkId;
    }

    public void setAlias(final String alias) {
        this.alias = alias;
    }

    public void setProvince(final String province) {
        this.province = province;
    }

    public void setCity(final String city) {
        this.city = city;
    }

    public void setSex(final Integer sex) {
        this.sex = sex;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public void setMemberRemark(final String memberRemark) {
        this.memberRemark = memberRemark;
    }

    public void setRole(final Integer role) {
        this.role = role;
    }

    public void setJoinScene(final Integer joinScene) {
        this.joinScene = joinScene;
    }

    public void setJoinTime(final Long joinTime) {
        this.joinTime = joinTime;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setOperatorRemoteId(final String operatorRemoteId) {
        this.operatorRemoteId = operatorRemoteId;
    }

    public void setCorpName(final String corpName) {
        this.corpName = corpName;
    }

    public void setCorpId(final String corpId) {
        this.corpId = corpId;
    }

    /**
     * Prints every field in declaration order; unset fields appear as "null".
     */
    @Override
    public String toString() {
        return "GroupMemberInfo(avatar=" + this.getAvatar() + ", nickname=" + this.getNickname() + ", weworkId=" + this.getWeworkId() + ", alias=" + this.getAlias() + ", province=" + this.getProvince() + ", city=" + this.getCity() + ", sex=" + this.getSex() + ", uuid=" + this.getUuid() + ", memberRemark=" + this.getMemberRemark() + ", role=" + this.getRole() + ", joinScene=" + this.getJoinScene() + ", joinTime=" + this.getJoinTime() + ", name=" + this.getName() + ", operatorRemoteId=" + this.getOperatorRemoteId() + ", corpName=" + this.getCorpName() + ", corpId=" + this.getCorpId() + ")";
    }
}
