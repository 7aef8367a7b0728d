/*
 * Typed tk.mybatis Example for the subtask table. createCriteria is overridden to return this
 * file's Criteria, which createCriteriaInternal builds, and andIdIn adds an id IN condition that
 * can be chained.
 */
package com.syrizo.wework.dal.groupsend.entity;

import java.util.List;

import tk.mybatis.mapper.entity.Example;

/**
 * message_group_send_subtask 的查询条件（tk.mybatis Example，供 selectByExample）
 */
public class MessageGroupSendSubtaskCriteria extends Example {

    public MessageGroupSendSubtaskCriteria() {
        super(MessageGroupSendSubtask.class);
    }

    @Override
    public Criteria createCriteria() {
        // The cast holds because createCriteriaInternal below returns this Criteria subclass.
        return (Criteria) super.createCriteria();
    }

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria(this);
    }

    /** 一组 AND 条件 */
    public static class Criteria extends Example.Criteria {

        Criteria(MessageGroupSendSubtaskCriteria example) {
            // Takes over the example's property map and flags so that the property name "id"
            // resolves to its column.
            super(example.propertyMap, example.exists, example.notNull);
        }

        public Criteria andIdIn(List<Long> ids) {
            andIn("id", ids);
            return this;
        }
    }
}
