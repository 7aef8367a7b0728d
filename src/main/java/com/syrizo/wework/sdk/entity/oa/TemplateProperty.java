/*
 * Describes one template form control: its control type, id, localized title and placeholder
 * lists, and two integers read from the require and un_print keys.
 */
package com.syrizo.wework.sdk.entity.oa;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class TemplateProperty {
    private String control;
    private String id;
    private List<TextLang> title;
    private List<TextLang> placeholder;
    private Integer require;
    @JsonProperty("un_print")
    private Integer unPrint;
}
