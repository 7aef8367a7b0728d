package com.syrizo.common.sqlbuilder.dto;

import java.io.Serializable;

import lombok.Data;

/** Paging request (page number from 1 and page size) and the totals written back by the query. */
@Data
public class PageDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer pageNum = 1;

    private Integer pageSize = 10;

    /**
     * Total matching rows and the size of the current page, both set by the service after the
     * query runs.
     */
    private int count;

    private int curPageCount;
}
