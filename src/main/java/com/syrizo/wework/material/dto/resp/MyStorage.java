/*
 * Extends the shared upload Storage result with two more URLs, a duration and a size, so one
 * upload call can return them together.
 */
package com.syrizo.wework.material.dto.resp;

import com.syrizo.common.upload.Storage;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class MyStorage extends Storage {

    private static final long serialVersionUID = 1L;

    private String url2;
    private String url3;

    private Long duration;
    private Integer size;
}
