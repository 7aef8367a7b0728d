package com.syrizo.wework.link.dal.mysql.entity;

/**
 * 企业微信终端过滤条件（deleteByFilter 的参数）
 */
public class WeworkDeviceCriteria extends BaseCriteria {
}
