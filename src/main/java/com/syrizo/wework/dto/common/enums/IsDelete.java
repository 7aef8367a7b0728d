package com.syrizo.wework.dto.common.enums;

/**
 * 逻辑删除标记（is_deleted 列）。
 * getDelStatus returns int, so comparisons with an Integer is_deleted field unbox instead of
 * comparing references.
 */
public enum IsDelete {

    /**
     * 0:未删除
     */
    not_deleted(0),

    /**
     * 1:已删除
     */
    deleted(1);

    /**
     * 0 and 1 are the is_deleted column values; renumbering misreads existing rows.
     */
    private final int delStatus;

    IsDelete(int delStatus) {
        this.delStatus = delStatus;
    }

    public int getDelStatus() {
        return delStatus;
    }
}
