/*
 * Wraps one TemplateProperty object under the field property.
 */
package com.syrizo.wework.sdk.entity.oa;

import lombok.Data;

/**
 * 模板中的一个控件
 */
@Data
public class Control {
    private TemplateProperty property;
}
