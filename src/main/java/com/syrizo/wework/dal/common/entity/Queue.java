/*
 * Maps rows of the queue table through tk.mybatis; each message carries a type, a two-level key
 * and a text body. Lombok @Data generates accessors for every field except the m-prefixed ones,
 * which have the hand-written accessors below.
 */
package com.syrizo.wework.dal.common.entity;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

/**
 * 数据库队列（queue 表）。m 开头的字段沿用 MBG 风格的访问器名（getmKey / setmKey），调用方按此名调用；
 * create_time / update_time 由库维护，不在实体中（updateByPrimaryKey 不会覆盖它们）。
 */
@Data
@Table(name = "queue")
public class Queue implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns id on insert and it is written back, so a freshly inserted Queue can
     * then be updated or deleted by primary key.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 消息类型，QueueType.getType() */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private Integer mType;

    /** 一级 key */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private String mKey;

    /** 二级 key */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private String mKey2;

    /** 消息内容（JSON） */
    private String body;

    /** 0 正常, 1 已删除 */
    private Integer isDeleted;

    public Integer getmType() {
        return mType;
    }

    public void setmType(Integer mType) {
        this.mType = mType;
    }

    public String getmKey() {
        return mKey;
    }

    public void setmKey(String mKey) {
        this.mKey = mKey;
    }

    public String getmKey2() {
        return mKey2;
    }

    public void setmKey2(String mKey2) {
        this.mKey2 = mKey2;
    }
}
