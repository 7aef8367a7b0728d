/*
 * Integer codes stored in material.source; getCode returns the number written to and compared
 * against that column.
 */
package com.syrizo.wework.dto.common.enums;

/**
 * 素材来源（material.source）：普通素材库，或 SOP（SOP 本身及其子素材）。
 */
public enum MaterialSource {

    /**
     * 0:普通素材
     */
    OTHER(0),

    /**
     * 1:SOP
     */
    SOP(1);

    private final int code;

    MaterialSource(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
