package com.syrizo.wework.link.dal.mysql.entity;

/**
 * 配置过滤条件（deleteByFilter 的参数）
 */
public class SettingCriteria extends BaseCriteria {
}
