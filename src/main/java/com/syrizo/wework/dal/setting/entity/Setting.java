/*
 * Adds no fields; every column and accessor comes from the inherited link-service Setting.
 */
package com.syrizo.wework.dal.setting.entity;

/**
 * 商户业务参数（setting 表，与链接服务共用，UNIQUE(biz_id, param_name)）；字段同链接服务的 Setting。
 */
public class Setting extends com.syrizo.wework.link.dal.mysql.entity.Setting {
    private static final long serialVersionUID = 1L;
}
