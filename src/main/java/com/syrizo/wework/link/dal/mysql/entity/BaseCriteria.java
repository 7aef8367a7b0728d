/*
 * Builds a filter of OR-ed groups of AND-ed conditions for SQL mappers: callers start a group with
 * createCriteria or or() and chain and(...) calls on it. Every condition string is checked against
 * CONDITION when its Criterion is constructed, so a bad condition fails at build time rather than
 * at query time. The four is...Value flags on Criterion tell a renderer whether a condition
 * carries no value, one value, a range or a list.
 */
package com.syrizo.wework.link.dal.mysql.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * MBG 风格的过滤条件：多组条件之间 OR，组内 AND。
 * 条件写成 "列名 操作符"（如 "status =", "id in", "wework_id is null"），值一律以 #{} 参数渲染。
 */
public abstract class BaseCriteria {
    /** 只允许 "列名 操作符"，列名和操作符会以 ${} 拼入 SQL */
    private static final Pattern CONDITION = Pattern.compile(
            "(?i)[a-z_][a-z0-9_]*\\s+(=|<>|!=|<|<=|>|>=|like|not like|in|not in|between|not between|is null|is not null)");

    protected final List<Criteria> oredCriteria = new ArrayList<>();

    public List<Criteria> getOredCriteria() {
        return oredCriteria;
    }

    /** 第一次调用时加入条件组列表；之后只新建不加入（与 MBG 相同） */
    public Criteria createCriteria() {
        Criteria criteria = new Criteria();
        // Only the first group is registered; for example createCriteria().and("status =", 0)
        // followed by createCriteria().and("id in", ids) filters by status alone, because the
        // second group is returned but never added.
        if (oredCriteria.isEmpty()) {
            oredCriteria.add(criteria);
        }
        return criteria;
    }

    public Criteria or() {
        Criteria criteria = new Criteria();
        // Always appends, so createCriteria() followed by or() yields two groups rendered as
        // (first) OR (second).
        oredCriteria.add(criteria);
        return criteria;
    }

    /**
     * Removes all groups so the same filter object can be reused to build a new query.
     */
    public void clear() {
        oredCriteria.clear();
    }

    public static class Criteria {
        private final List<Criterion> criteria = new ArrayList<>();

        public boolean isValid() {
            // A group with no conditions reports itself invalid, so callers can skip it instead of
            // producing an empty AND clause.
            return !criteria.isEmpty();
        }

        public List<Criterion> getCriteria() {
            return criteria;
        }

        /** 无值条件，如 "imei is null" */
        public Criteria and(String condition) {
            criteria.add(new Criterion(condition, null, null));
            return this;
        }

        /** 单值或列表条件，如 ("status =", 0)、("id in", ids) */
        public Criteria and(String condition, Object value) {
            // Null is rejected because it would make the Criterion look like a no-value condition;
            // an empty collection is rejected because it would produce an invalid empty in ()
            // list.
            if (value == null || value instanceof Collection && ((Collection<?>) value).isEmpty()) {
                throw new IllegalArgumentException("Value for " + condition + " cannot be null or empty");
            }
            criteria.add(new Criterion(condition, value, null));
            return this;
        }

        /** 区间条件，如 ("create_time between", from, to) */
        public Criteria and(String condition, Object value, Object secondValue) {
            // Both bounds are required; a null second bound would make isBetweenValue false, and
            // the range would be treated as a single value.
            if (value == null || secondValue == null) {
                throw new IllegalArgumentException("Between values for " + condition + " cannot be null");
            }
            criteria.add(new Criterion(condition, value, secondValue));
            return this;
        }
    }

    public static class Criterion {
        private final String condition;
        private final Object value;
        private final Object secondValue;

        Criterion(String condition, Object value, Object secondValue) {
            // The condition is trimmed before matching, so " status = " passes, while a bare
            // column name or anything beyond column plus operator throws.
            if (condition == null || !CONDITION.matcher(condition.trim()).matches()) {
                throw new IllegalArgumentException("Bad condition: " + condition);
            }
            this.condition = condition.trim();
            this.value = value;
            this.secondValue = secondValue;
        }

        public String getCondition() {
            return condition;
        }

        public Object getValue() {
            return value;
        }

        public Object getSecondValue() {
            return secondValue;
        }

        public boolean isNoValue() {
            return value == null;
        }

        public boolean isSingleValue() {
            // A collection counts as a list even without a second value, so single means exactly
            // one value that is not a collection.
            return value != null && secondValue == null && !(value instanceof Collection);
        }

        public boolean isBetweenValue() {
            // Only secondValue is checked, because the three-argument and() is the one path that
            // sets it, and it also requires value.
            return secondValue != null;
        }

        public boolean isListValue() {
            return value instanceof Collection;
        }
    }
}
