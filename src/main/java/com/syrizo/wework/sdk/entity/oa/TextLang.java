/*
 * Pairs a text string with its language code string.
 */
package com.syrizo.wework.sdk.entity.oa;

import lombok.Data;

/**
 * 某种语言(如 zh_CN)的文字
 */
@Data
public class TextLang {
    private String text;
    private String lang;
}
