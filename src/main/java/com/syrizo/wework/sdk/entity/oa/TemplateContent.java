/*
 * Wraps the list of form controls that make up a template.
 */
package com.syrizo.wework.sdk.entity.oa;

import lombok.Data;

import java.util.List;

@Data
public class TemplateContent {
    private List<Control> controls;
}
