package com.syrizo.wework.link.dal.mysql.entity;

/**
 * 终端操作日志过滤条件（deleteByFilter 的参数）
 */
public class LinkOpLogCriteria extends BaseCriteria {
}
