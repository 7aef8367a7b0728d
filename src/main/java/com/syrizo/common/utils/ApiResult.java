package com.syrizo.common.utils;

import lombok.AllArgsConstructor;
import lombok.Data;

/** Uniform JSON body of an API answer: code, message and data. */
@Data
@AllArgsConstructor
public class ApiResult {

    /**
     * long, so the value from getUniverseErrorCode fits without a cast.
     */
    private long code;

    private String msg;

    private Object data;
}
