/*
 * Empty subclass that gives the inherited log fields a type in this package for this program's
 * mapper to return.
 */
package com.syrizo.wework.dal.link.entity;

/**
 * 终端操作日志（link_op_log 表，与链接服务共用）；字段同链接服务的 LinkOpLog。
 */
public class LinkOpLog extends com.syrizo.wework.link.dal.mysql.entity.LinkOpLog {
    private static final long serialVersionUID = 1L;
}
