/*
 * One custom attribute: type selects which nested part applies, Text holding a single value and
 * Web holding a url with a title.
 */
package com.syrizo.wework.sdk.entity.contact.user.attr;

import lombok.Data;

import java.io.Serializable;

/**
 * 自定义属性; type 0 为文本, 1 为网页
 */
@Data
public class Attr implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer type;
    private String name;
    /**
     * text and web are both plain fields; nothing in this class enforces that only the one
     * matching type is set.
     */
    private Text text;
    private Web web;

    @Data
    public static class Text implements Serializable {
        private static final long serialVersionUID = 1L;
        private String value;
    }

    @Data
    public static class Web implements Serializable {
        private static final long serialVersionUID = 1L;
        private String url;
        private String title;
    }
}
