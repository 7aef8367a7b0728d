/*
 * Builds WHERE conditions for wework_chat_room_relation as a list of Criteria groups, each holding
 * Criterion entries made of a column expression and an optional value. Callers call
 * createCriteria, chain and* methods on the returned group, then hand this object to the query.
 * The query reads oredCriteria, distinct and orderByClause through Lombok getters. Each Criterion
 * works out its noValue, singleValue and listValue flags once, in the constructor, so the
 * statement can tell how to render the value.
 */
package com.syrizo.wework.dal.wework.entity;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * wework_chat_room_relation 的查询条件（MyBatis Generator 的 Example 形式，tk.mybatis 的 selectByExample 可直接使用）：
 * 同一 Criteria 内的条件为 AND, 多个 Criteria 之间为 OR。
 */
@Getter
@Setter
public class WeworkChatRoomRelationCriteria {

    /**
     * Holds raw SQL ordering text, such as "id desc".
     */
    private String orderByClause;

    /**
     * When true, the query asks for distinct rows.
     */
    private boolean distinct;

    /**
     * Holds the groups that are OR-ed together; it starts empty, so an object with no groups
     * carries no conditions.
     */
    private List<Criteria> oredCriteria = new ArrayList<>();

    /** 新建一组条件；第一组同时加入 oredCriteria。 */
    public Criteria createCriteria() {
        Criteria criteria = new Criteria();
        // Only the first group is added to oredCriteria automatically. For example, a second
        // createCriteria call leaves the list at size 1, so conditions on that second group reach
        // no query unless the caller adds it to the list.
        if (oredCriteria.isEmpty()) {
            oredCriteria.add(criteria);
        }
        return criteria;
    }

    /** 一组 AND 条件 */
    @Getter
    public static class Criteria {
        private final List<Criterion> criteria = new ArrayList<>();

        /**
         * Returns false until at least one and* method has added a condition.
         */
        public boolean isValid() {
            return !criteria.isEmpty();
        }

        private Criteria add(String condition, Object value) {
            // Rejects null at once with IllegalArgumentException, so andMemberIdEqualTo(null)
            // fails with "Value for member_id = cannot be null". A condition that needs no value
            // goes through andMemberIdIsNotNull instead.
            if (value == null) {
                throw new IllegalArgumentException("Value for " + condition + " cannot be null");
            }
            criteria.add(new Criterion(condition, value));
            // Returning this lets calls chain, as in
            // createCriteria().andChatRoomIdEqualTo(r).andIsDeletedEqualTo(0).
            return this;
        }

        public Criteria andIsDeletedEqualTo(Integer value) {
            return add("is_deleted =", value);
        }

        public Criteria andChatRoomIdEqualTo(String value) {
            return add("chat_room_id =", value);
        }

        public Criteria andMemberIdIsNotNull() {
            // Adds the condition directly and skips add, because its null value is what marks it
            // as a no-value condition.
            criteria.add(new Criterion("member_id is not null", null));
            return this;
        }

        public Criteria andMemberIdEqualTo(String value) {
            return add("member_id =", value);
        }

        public Criteria andMemberIdIn(List<String> values) {
            // A List value makes the Criterion a list condition; an empty list passes the null
            // check and is still added.
            return add("member_id in", values);
        }
    }

    /** 单个条件：无值（is not null）、单值或列表值 */
    @Getter
    public static class Criterion {
        private final String condition;
        private final Object value;
        /**
         * Always null or false here, because no constructor path sets these fields.
         */
        private final Object secondValue = null;
        private final String typeHandler = null;
        private final boolean noValue;
        private final boolean singleValue;
        private final boolean betweenValue = false;
        private final boolean listValue;

        Criterion(String condition, Object value) {
            this.condition = condition;
            this.value = value;
            // Classifies the value once: a List is a list value, null is no value, and anything
            // else is a single value. For example, "r1" is single, ["a","b"] is a list and null is
            // no value; a Set is not a List, so it would be classed as single.
            this.listValue = value instanceof List;
            this.noValue = value == null;
            this.singleValue = !noValue && !listValue;
        }
    }
}
